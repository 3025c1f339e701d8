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

import com.zenvelia.hummart.util.CartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.ShopServer;

/** J1 start: the launcher splash opens home, which fills from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends AppDriver {

    /** Starts the launcher activity and the home screen it opens after its second. */
    static MainActivity start() {
        Activity splash = launch(SplashUpdatedActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (MainActivity) follow(splash);
    }

    @Test
    public void launcherOpensHomeFilledFromTheServerForASignedInCustomer() throws Exception {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        cart("FRT001", 3);
        CartManager.getInstance().removeAllCartItems();
        MainActivity home = start();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        // the banners, a slider for each of the three showcase categories, a list for each of the four parent categories
        waitFor("home", () -> rows.getAdapter() != null);
        assertEquals(1 + 3 + 4, rows.getAdapter().getItemCount());
        waitFor("first slider", () -> texts(home).contains("Banana"));
        List<String> shown = texts(home);
        assertTrue(shown.containsAll(List.of("Fresh Fruits", "See all", "Apple Kala Kulu", "Rs. 280", "Rs. 320")));
        assertEquals("3", text(home, R.id.tvCartNum));

        home.findViewById(R.id.drawerIcon).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        waitFor("drawer", () -> {
            drawer.computeScroll(); // the slide steps as the screen is drawn
            return drawer.isDrawerOpen(Gravity.START);
        });
        shown = texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("03001234567", "My Orders", "Logout")));
    }

    @Test
    public void refusedAdminLoginShowsTheServersMessageAndNoHome() throws Exception {
        java.nio.file.Path settings = java.nio.file.Files.createTempFile("standins", ".properties");
        java.nio.file.Files.writeString(settings, java.nio.file.Files.readString(java.nio.file.Path.of("stubs/stand-ins.properties"))
                .replace("admin.password=", "admin.password=changed-"));
        server.stop();
        System.setProperty("standin.settings", settings.toString());
        try {
            server = ShopServer.start(0);
        } finally {
            System.clearProperty("standin.settings");
        }
        System.setProperty("hummart.server", server.url());
        MainActivity home = start();
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The account sign-in was incorrect"));
        assertNull(((RecyclerView) home.findViewById(R.id.main_recycler_view)).getAdapter());
    }

    @Test
    public void withoutANetworkHomeAsksToConnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = start();
        assertNotNull(dialogWith(home.getString(R.string.connection)));
    }
}
