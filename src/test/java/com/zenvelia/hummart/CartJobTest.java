/*
 * Drives the cart screen and the cart state in CartManager against the test server, both as a
 * guest and as a signed-in customer. Guest items go in through guestAdds and customer items
 * through CheckoutJobTest.cart. Each test then checks the screen's texts and totals, the local
 * quantity, and the server's own cart as read back by serverCart. The before step takes the admin
 * token first, because the product lookups in both add helpers send it. Views are found and tapped
 * by their shown text, so row, shown and click see only visible, laid-out views.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.adminLogin;
import static com.zenvelia.hummart.CheckoutJobTest.api;
import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.serverCart;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J6 cart: guest and customer carts, the cart screen with its totals, last-minute buy and checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")  // a tall phone: the cart's rows all fit on screen
public class CartJobTest extends AppDriver {

    @Before
    public void emptyCart() throws IOException {
        // The admin token written here is what guestAdds and CheckoutJobTest.cart read to look
        // products up.
        adminLogin();
    }

    @Test
    public void guestCartWithLastMinuteBuyIsMergedAtLoginAndGoesToCheckout() {
        // Two taps of FRT001 give a quantity of 2; with one FRT002 and one bundle the count reads
        // 4 Items.
        guestAdds("FRT001", 2);
        guestAdds("FRT002", 1);
        guestAdds("BND001", 1);
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class, new Intent()).setup();
        CartActivity cart = controller.get();
        RecyclerView rows = cart.findViewById(R.id.rview);
        assertTrue(texts(cart).toString(), texts(cart).containsAll(List.of("Banana", "Apple Kala Kulu", "Breakfast Bundle", "Rs. 997", " Rs. 100", "Rs. 93 (9%)", "4 Items")));
        // The checkout price is the subtotal plus delivery: 997 + 100 = 1097.
        assertEquals("Rs. 1097", text(cart, R.id.checkout_price));

        // One more Banana raises the price by 120 to 1217, so a Banana costs 120 in this cart.
        click(row(rows, "Banana"), "+");
        assertEquals("Rs. 1217", text(cart, R.id.checkout_price));

        click(cart, "Last minute buy");
        View panel = cart.findViewById(R.id.productListContainer);
        waitFor("last-minute products", () -> texts(cart).contains("Chocolate Bar"));
        // The last-minute item adds 60: 1217 + 60 = 1277, and the quantity becomes 3 + 1 + 1 + 1 =
        // 6.
        click(panel, "Add");
        assertEquals("Rs. 1277", text(cart, R.id.checkout_price));
        assertEquals(6, CartManager.getInstance().getCartQuantity());

        click(cart, "Checkout");
        // Checkout as a guest leads to the login screen, and logging in moves the guest lines into
        // the customer's server cart.
        logIn((LoginActivity) follow(cart));
        // The bundle reaches the server under its own sku joined by hyphens with the skus of its
        // options.
        assertEquals(Map.of("FRT001", 3, "FRT002", 1, "LMB001", 1, "BND001-DRY001-DRY002", 1), serverCart());

        // Keeping the guest adapter lets the wait below tell when the restarted screen has swapped
        // in the adapter of the customer cart.
        RecyclerView.Adapter<?> guestRows = rows.getAdapter();
        controller.pause().stop().restart().resume();
        waitFor("customer cart", () -> rows.getAdapter() != guestRows && rows.getAdapter().getItemCount() == 5);
        click(cart, "Checkout");
        // Once signed in, Checkout opens the first checkout step rather than login.
        assertEquals(CheckOutFirstStepActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerChangesReachTheServerAndABundleCarriesItsOptions() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.cart("FRT001", 2);
        CheckoutJobTest.cart("BND001", 1);
        // A bundle added as a customer also carries its options in the server sku.
        assertEquals(Map.of("FRT001", 2, "BND001-DRY001-DRY002", 1), serverCart());
        CartManager.getInstance().removeAllCartItems();  // a fresh start: the cart screen loads it from the server
        // With the local cart emptied, the lines shown can come only from the server's answer.
        CartActivity cart = launch(CartActivity.class, new Intent());
        RecyclerView rows = cart.findViewById(R.id.rview);
        waitFor("server cart", () -> rows.getChildCount() == 3);
        assertTrue(texts(cart).containsAll(List.of("Banana", "Breakfast Bundle", "3 Items")));

        click(row(rows, "Banana"), "+");
        waitFor("updated", () -> Map.of("FRT001", 3, "BND001-DRY001-DRY002", 1).equals(serverCart()));
        // The tap text is the Unicode minus sign, not a hyphen; taking the single bundle down to
        // zero drops its line from the server cart.
        click(row(rows, "Breakfast Bundle"), "\u2212");
        waitFor("bundle removed", () -> Map.of("FRT001", 3).equals(serverCart()));
        // Remove asks for confirmation, and the line is deleted only after Yes is tapped in the
        // dialog.
        click(row(rows, "Banana"), "Remove");
        click(cart, "Yes");
        waitFor("deleted", () -> serverCart().isEmpty());
        assertTrue(texts(cart).contains("Your cart is empty"));
        assertEquals(0, CartManager.getInstance().getCartQuantity());
    }

    @Test
    public void aProductAlreadyInTheCustomersCartIsRaisedOnItsOwnLineFromItsDetailAndItsListRow() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.cart("FRT002", 2);
        ProductDetailActivity detail = launch(ProductDetailActivity.class, new Intent().putExtra("productSku", "FRT002"));
        waitFor("product", () -> detail.findViewById(R.id.mScroller).getVisibility() == View.VISIBLE);
        assertEquals("2", text(detail, R.id.txt_cart_qty));
        click(detail, "+");
        waitFor("line raised", () -> Map.of("FRT002", 3).equals(serverCart()));
        assertEquals("3", text(detail, R.id.txt_cart_qty));

        ProductListActivity list = launch(ProductListActivity.class, new Intent().putExtra("categoryID", 3));
        waitFor("tabs", () -> texts(list).contains("Fresh Vegetables"));
        RecyclerView fruits = BrowseJobTest.products(list, 0);
        waitFor("fruits", () -> fruits.getChildCount() == 2);
        click(row(fruits, "Apple Kala Kulu"), "+");
        waitFor("line raised again", () -> Map.of("FRT002", 4).equals(serverCart()));
        assertTrue(shown(row(fruits, "Apple Kala Kulu")).contains("4"));
        assertEquals(4, CartManager.getInstance().getCartQuantity());
    }

    @Test
    public void exceedingOrSoldOutStockIsUndoneWithOneAlertPerMessage() throws IOException {
        signIn("03001234567");
        // The cart is then filled to the FRT001 stock of 2, so both + taps ask for more than is in
        // stock.
        server.setStock("FRT001", 2);
        server.setStock("LMB001", 0);
        CheckoutJobTest.cart("FRT001", 2);
        CartActivity cart = launch(CartActivity.class, new Intent());
        RecyclerView rows = cart.findViewById(R.id.rview);
        waitFor("server cart", () -> rows.getChildCount() == 2);
        click(row(rows, "Banana"), "+");
        click(row(rows, "Banana"), "+");
        click(cart, "Checkout");  // held back while the changes are on their way
        // Both refusals carry the same message, yet only one dialog may be showing, and the wait
        // also needs every pending request finished.
        waitFor("refusals", () -> CartManager.getInstance().getNumOfRequestsPending() == 0 && shownDialogs() == 1);
        assertNull(shadowOf(cart).getNextStartedActivity());
        // The refused taps are undone locally, so the quantity is back to 2.
        assertEquals(2, CartManager.getInstance().getCartQuantity());
        click(cart, "OK");

        click(cart, "Last minute buy");
        waitFor("last-minute products", () -> texts(cart).contains("Chocolate Bar"));
        click(cart.findViewById(R.id.productListContainer), "Add");
        // LMB001 has a stock of 0, so the last-minute add is refused with this message.
        waitFor("sold out", () -> CheckoutJobTest.dialogWith("Product that you are trying to add is not available.") != null);
        assertEquals(1, shownDialogs());
        assertEquals(2, CartManager.getInstance().getCartQuantity());
        assertEquals(Map.of("FRT001", 2), serverCart());
        click(cart, "OK");
        // With the refusals dismissed and nothing pending, Checkout now goes through.
        click(cart, "Checkout");
        assertEquals(CheckOutFirstStepActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesLostOnTheWayDoNotHoldCheckoutBack() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.cart("FRT001", 2);
        CheckoutJobTest.cart("DRY001", 1);
        CartActivity cart = launch(CartActivity.class, new Intent());
        RecyclerView rows = cart.findViewById(R.id.rview);
        waitFor("server cart", () -> rows.getChildCount() == 3);
        System.setProperty("hummart.server", "http://127.0.0.1:1/");  // the network is down
        click(row(rows, "Banana"), "+");
        click(row(rows, "Fresh Milk"), "Remove");
        click(cart, "Yes");
        // Both changes fail against the closed port; the wait ends once they no longer count as
        // pending.
        waitFor("failures", () -> CartManager.getInstance().getNumOfRequestsPending() == 0);
        // The test server is restored before Checkout, which does not wait on the lost changes.
        System.setProperty("hummart.server", server.url());
        // OK dismisses the dialog left by the failures, so that Checkout is then tapped on the
        // activity itself.
        click(cart, "OK");
        click(cart, "Checkout");
        assertEquals(CheckOutFirstStepActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedCartScreenIsNoLongerUpdated() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.cart("FRT001", 2);
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class, new Intent()).setup();
        RecyclerView rows = controller.get().findViewById(R.id.rview);
        waitFor("server cart", () -> rows.getChildCount() == 2);
        // The adapter and the first product object are kept so the test can tell, after the sync,
        // whether the screen or the cart changed.
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        Product line = CartManager.getInstance().getCartProducts().get(0);
        controller.pause().stop().destroy();
        // The sync runs after destroy; the wait for a new first product object shows that it
        // replaced the cart's lines.
        CartManager.getInstance().syncLocalCartFromServer();
        waitFor("cart synced", () -> CartManager.getInstance().getCartProducts().get(0) != line);
        // The destroyed screen's list still holds its old adapter, so the sync did not reach it.
        assertSame(shown, rows.getAdapter());
    }

    @Test
    public void aCustomersProductWhoseSkuHasAHyphenGoesToTheServerUnderItsWholeSku() throws IOException {
        // A product whose own sku contains a hyphen is added to the test server for this test
        // only.
        server.addProduct("{\"id\":60,\"sku\":\"OIL-5L\",\"name\":\"Canola Oil 5 L\",\"price\":2900,\"qty\":10,\"categories\":[23]}");
        signIn("03001234567");
        CheckoutJobTest.cart("OIL-5L", 1);
        // Unlike the composed sku of a bundle, this sku is kept whole on the server and is found
        // whole locally.
        assertEquals(Map.of("OIL-5L", 1), serverCart());
        assertTrue(CartManager.getInstance().isItemAvailableInCart("OIL-5L"));
    }

    @Test
    public void aSoldOutGuestItemIsLeftOutOfTheMergeAndTheRestIsMerged() {
        // VEG002 is the item refused at login, as the toast and the server cart below show.
        guestAdds("VEG002", 1);
        guestAdds("FRT001", 2);
        guestAdds("DRY001", 1);
        logIn(launch(LoginActivity.class, new Intent()));
        assertEquals("Product that you are trying to add is not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("FRT001", 2, "DRY001", 1), serverCart());
        // Only the merged lines count: 2 + 1 = 3.
        assertEquals(3, CartManager.getInstance().getCartQuantity());
    }

    @Test
    public void aGuestItemWhoseRequestFailsIsPassedOverAtLoginAndAFailingCartRefreshStillEndsIt() {
        guestAdds("FRT001", 2);
        guestAdds("DRY001", 1);
        server.refuse("POST carts/mine", 1);  // the quote asked for the first item
        server.refuse("GET products", Integer.MAX_VALUE);  // the products of the refreshed cart
        logIn(launch(LoginActivity.class, new Intent()));
        // The quote request for the first item was refused, so only DRY001 reached the server, and
        // logIn still returned despite the failing refresh.
        assertEquals(Map.of("DRY001", 1), serverCart());
    }

    @Test
    public void deliveryIsFreeFromTheMinimumAndAnEmptiedGuestCartCannotCheckOut() {
        guestAdds("GRC001", 1);
        guestAdds("FRT001", 1);
        CartActivity cart = launch(CartActivity.class, new Intent());
        RecyclerView rows = cart.findViewById(R.id.rview);
        // With GRC001 and one Banana the subtotal is 1570 and delivery is FREE, so the checkout
        // price equals the subtotal.
        assertTrue(texts(cart).containsAll(List.of("Rs. 1570", " FREE")));
        assertEquals("Rs. 1570", text(cart, R.id.checkout_price));
        assertEquals("You are eligible for free delivery", note(cart));

        click(row(rows, "Banana"), "\u2212");
        // One Banana less leaves 1570 - 120 = 1450, below the minimum, so delivery is charged:
        // 1450 + 100 = 1550.
        waitFor("delivery charged", () -> texts(cart).contains(" Rs. 100"));
        assertEquals("Rs. 1550", text(cart, R.id.checkout_price));
        // The note gives the gap to the minimum, so 1450 + 50 = 1500 is the free-delivery
        // threshold here.
        assertEquals("Shop for Rs. 50 more for free delivery", note(cart));

        click(row(rows, "Basmati Rice"), "Remove");
        click(cart, "Yes");
        waitFor("empty cart", () -> texts(cart).contains("Your cart is empty"));
        // An emptied guest cart is refused with a toast, and no activity is started.
        click(cart, "Checkout");
        assertEquals("Please add an item to your cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    /** Logs the seeded customer in with the code the server sent, until the code screen is done. */
    private void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.txt_number)).setText("3001234567");
        // The number is typed without its leading zero.
        click(login, "Next");
        // Waits for the code screen to be started before follow takes it.
        waitFor("code sent", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The verify field gets the last code the server sent, looked up under the full number
        // with its leading zero.
        VerifyActivity verify = (VerifyActivity) follow(login);
        ((EditText) verify.findViewById(R.id.txt_number)).setText(server.lastCode("03001234567"));
        click(verify, "Verify");
        // The code screen finishing is what marks the login as done.
        waitFor("login done", verify::isFinishing);
    }

    /** The shown row of a product list with the product name. */
    static View row(RecyclerView rows, String name) {
        // Idling the main looper first lets pending list updates lay out, since only laid-out
        // children are searched; the first child whose texts contain the name is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (shown(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        // Fails the test if no shown row contains the name, rather than returning null.
        throw new AssertionError("no row shows " + name);
    }

    /** Taps the delivery note of the summary and reads its tooltip. */
    private static String note(CartActivity cart) {
        // Idling lets the summary lay out before its note icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        cart.findViewById(R.id.iconNote).performClick();
        // The tooltip is the latest popup window of the app; its first shown text is returned, and
        // a popup with no text makes get(0) throw.
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return shown(tip).get(0);
    }

    /** The texts shown under a view, in layout order. */
    private static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, including the view it was called on.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped, so the list holds only texts a user could read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static int shownDialogs() {
        int n = 0;
        // The list can still hold dialogs that were dismissed, so each one counts only while it is
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) n++;
        return n;
    }

    /** Adds a product as a guest taps its add button: one unit per tap. */
    static void guestAdds(String sku, int taps) {
        try {
            // Looks the product up with the admin token; the returned product is the one each tap
            // is made on.
            Product p = api().getProductDetail("https://shop.example/rest/V1/products/" + sku, AppSharedPref.read("ADMIN_AUTH_TOKEN", "")).execute().body();
            // Each tap asks for one more than the product's cart quantity, which is read again on
            // every pass.
            for (int i = 0; i < taps; i++) CartManager.getInstance().addUpdateCart(p, p.getCartQty() + 1, false);
        } catch (IOException e) {
            // A failed request fails the test instead of being declared by callers.
            throw new AssertionError(e);
        }
    }
}
