/*
 * Launches the launcher splash, lets a second pass on the main looper and follows it to home, then
 * checks what home shows from the server. restartWith copies one of the server's files with a
 * change, restarts the server on a free port and points the app at the new address. This is how
 * the refused admin login, the empty catalogue and the home block without a shipping limit are set
 * up. One test instead removes the active network and expects a connection dialog.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.cart;
import static com.zenvelia.hummart.CheckoutJobTest.dialogWith;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.UnaryOperator;

import standin.server.ShopServer;

/** J1 start: the launcher splash opens home, which fills from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends AppDriver {

    /** Starts the launcher activity and the home screen it opens after its second. */
    static MainActivity start() {
        // The splash moves on only after its delay, so the main looper is idled for one second
        // before following the next activity.
        Activity splash = launch(SplashUpdatedActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (MainActivity) follow(splash);
    }

    @Test
    public void launcherOpensHomeFilledFromTheServerForASignedInCustomer() throws Exception {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        // The server cart holds 3 bananas. The local cart is cleared, so the badge count of 3
        // checked below comes from the server.
        cart("FRT001", 3);
        CartManager.getInstance().removeAllCartItems();
        MainActivity home = start();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        // the banners, a slider for each of the three showcase categories, a list for each of the four parent categories
        waitFor("home", () -> rows.getAdapter() != null);
        // 1 + 3 + 4 = 8 rows: the banners, three showcase sliders and four parent-category lists.
        assertEquals(1 + 3 + 4, rows.getAdapter().getItemCount());
        waitFor("first slider", () -> texts(home).contains("Banana"));
        List<String> shown = texts(home);
        assertTrue(shown.containsAll(List.of("Fresh Fruits", "See all", "Apple Kala Kulu", "Rs. 280", "Rs. 320")));
        assertEquals("3", text(home, R.id.tvCartNum));

        // The drawer shows the signed-in number with the order and logout entries only once its
        // slide has finished.
        home.findViewById(R.id.drawerIcon).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        waitFor("drawer", () -> {
            drawer.computeScroll(); // the slide steps as the screen is drawn
            return drawer.isDrawerOpen(Gravity.START);
        });
        shown = texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("03001234567", "My Orders", "Logout")));
    }

    /** Restarts the server with one of its files (named by the system property) changed as given. */
    private void restartWith(String property, String file, UnaryOperator<String> change) throws IOException {
        // The temp file keeps the source file's extension, e.g. ".json" for the seed, in case the
        // server reads by extension.
        Path changed = Files.createTempFile("standin", file.substring(file.lastIndexOf('.')));
        Files.writeString(changed, change.apply(Files.readString(Path.of(file))));
        server.stop();
        // The property is cleared in finally, so later restarts read the default files even if
        // starting fails.
        System.setProperty(property, changed.toString());
        try {
            server = ShopServer.start(0);
        } finally {
            System.clearProperty(property);
        }
        // Port 0 lets the server pick a free port, so the app is given the new URL after each
        // restart.
        System.setProperty("hummart.server", server.url());
    }

    @Test
    public void refusedAdminLoginOrAnEmptyCatalogueLeaveHomeUnfilled() throws IOException {
        // A prefix on the admin password in the server's settings makes the app's admin login
        // fail.
        restartWith("standin.settings", "stubs/stand-ins.properties", s -> s.replace("admin.password=", "admin.password=changed-"));
        MainActivity home = start();
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The account sign-in was incorrect"));
        // After the refusal home gets no adapter, so it stays unfilled.
        assertNull(((RecyclerView) home.findViewById(R.id.main_recycler_view)).getAdapter());

        restartWith("standin.seed", "stubs/server/seed.json", s -> {
            JsonObject seed = JsonParser.parseString(s).getAsJsonObject();
            seed.add("categories", new JsonArray());
            return seed.toString();
        });
        MainActivity empty = start();
        // Attributes still load. The idle second lets the categories request finish, and an empty
        // catalogue leaves categories null.
        waitFor("attributes", () -> App.getInstance().getProductAttributes() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(App.getInstance().getCategories());
        assertNull(((RecyclerView) empty.findViewById(R.id.main_recycler_view)).getAdapter());
    }

    @Test
    public void aHomeBlockWithoutAShippingLimitStillFillsHomeAndAPushedLandingPage() throws IOException {
        // The shipping limit is removed from the home block of the seed, yet home still fills all
        // eight rows.
        restartWith("standin.seed", "stubs/server/seed.json", s -> s.replace("\"shippingLimit\": \"1500\",", ""));
        MainActivity home = start();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        waitFor("home", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 + 3 + 4);
        LandingPageActivity landing = launch(LandingPageActivity.class, new Intent().putExtra("isPushNotification", true)
                .putExtra("bannerModel", new HomePageBannerModel("https://shop.example/media/banners/summer.jpg", "summer", "landing")));
        RecyclerView banners = landing.findViewById(R.id.rvLandingBanners);
        waitFor("landing banners", () -> banners.getAdapter() != null);
        // The landing page for the "summer" reference shows two banners.
        assertEquals(2, banners.getAdapter().getItemCount());
    }

    @Test
    public void withoutANetworkHomeAsksToConnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, home shows the connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = start();
        assertNotNull(dialogWith(home.getString(R.string.connection)));
    }
}
