/*
 * Walks a signed-in customer from a filled cart through the checkout steps to a placed or failed
 * order, checking screen totals and the orders the test server records. Tests build the cart with
 * cart, open the first step, and move on with proceed or orderScreen. They finish with placeOrder
 * or payOnPage, each waiting for the next started activity before follow takes it. settle waits on
 * the order screen's progress dialog, so taps never land while its requests are running.
 * CartJobTest also uses the static helpers for requests, server cart reads and text-based taps, so
 * both classes depend on how they behave.
 */
package com.zenvelia.hummart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvelia.hummart.model.AddToCartResponseModel;
import com.zenvelia.hummart.model.LoginCredentialModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.network.ApiClient;
import com.zenvelia.hummart.network.ApiInterface;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J9 checkout: address and slot, payment method, promo code, store credit, free sample, stock check, order, payment page. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobTest extends AppDriver {

    @Before
    public void customerWithEmptyCart() throws IOException {
        // 08:00 today: every express slot of today is still open
        server.setClock(Clock.fixed(LocalDate.now().atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        signIn("03001234567");
        // The admin token is taken after sign-in; cart() sends it for its product lookups.
        adminLogin();
    }

    @Test
    public void cashOnDeliveryOrderFromAddressAndSlotToSuccess() {
        cart("FRT001", 3);
        cart("DRY001", 2);
        CheckOutFirstStepActivity first = launch(CheckOutFirstStepActivity.class, new Intent());
        waitFor("address and slot", () -> texts(first).contains("Mrs Ayesha") && texts(first).contains("Tomorrow 09:00 AM - 11:00 AM"));
        // The item count is the sum of the quantities: 3 + 2 = 5.
        assertTrue(texts(first).contains("View 5 item"));
        click(first, "Proceed to payment");
        waitFor("shipping information", () -> shadowOf(first).peekNextStartedActivity() != null);
        // Building the controller by hand from the started intent lets the test stop between
        // create and start.
        ActivityController<PlaceOrderActivity> placing = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(first).getNextStartedActivity()).create();
        // the totals the shipping step got show at once, before the screen's own refresh answers
        assertEquals("PKR 840", text(placing.get(), R.id.tvAmountPayable));
        // The rest of the lifecycle runs only after the early amount has been read.
        PlaceOrderActivity order = placing.start().postCreate(null).resume().visible().get();
        List<String> shown = texts(order);
        for (String tab : new String[]{"Cash On Delivery", "Easypaisa Mobile Account", "JazzCash Mobile Account", "Debit / Credit Card"})
            assertTrue(tab, shown.contains(tab));
        // Sun Bank Card is not shown when the screen opens; it appears once the card tab is
        // picked, as a later test checks.
        assertFalse(shown.contains("Sun Bank Card"));
        // Not now declines the store-credit offer.
        click(order, "Not now");
        placeOrder(order);
        Activity success = follow(order);
        assertEquals(OrderSuccessActivity.class, success.getClass());
        assertTrue(texts(success).contains("Order ID: 2"));
        assertTrue(texts(success).contains("Yay! Your order has been placed successfully."));
        JsonObject placed = server.orders().get(1);
        assertEquals("cashondelivery", placed.getAsJsonObject("payment").get("method").getAsString());
        assertEquals(840, placed.get("grand_total").getAsInt());
        assertEquals(2, placed.getAsJsonArray("items").size());
        // The Tomorrow slot goes to the server as tomorrow's date at midnight plus a short slot
        // label.
        assertEquals(LocalDate.now().plusDays(1) + " 00:00:00", placed.getAsJsonObject("extension_attributes").get("shipping_arrival_date").getAsString());
        assertEquals("9 AM - 11 AM", placed.getAsJsonObject("extension_attributes").get("shipping_arrival_slot").getAsString());
        // Placing the order leaves the local cart empty.
        assertTrue(CartManager.getInstance().getCartProducts().isEmpty());

        // no app store on the device: rating opens the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvelia.hummart"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(success.getPackageManager()).addResolveInfoForIntent(page, browser);
        click(success, "Continue shopping");
        click(success, "Rate now");
        // The intent started by Rate now carries the store's web page address.
        assertEquals(page.getData(), shadowOf(success).getNextStartedActivity().getData());
    }

    @Test
    public void aDayWhoseSlotsAreAllTakenIsNotOffered() {
        // With no capacity in the slots, the first step settles on today's express slot rather
        // than a Tomorrow one.
        server.setSlotCapacity(0);
        cart("FRT001", 2);
        CheckOutFirstStepActivity first = launch(CheckOutFirstStepActivity.class, new Intent());
        waitFor("today's slot", () -> "Today Express 11:00 AM - 01:00 PM".equals(text(first, R.id.tvDeliverySlot)));
    }

    @Test
    public void expressSlotOfTodayAddsItsChargeAndNoAddressIsRefused() throws IOException {
        cart("FRT001", 3);
        cart("DRY001", 2);
        CheckOutFirstStepActivity first = launch(CheckOutFirstStepActivity.class, new Intent());
        waitFor("address and slot", () -> texts(first).contains("Mrs Ayesha") && texts(first).contains("Tomorrow 09:00 AM - 11:00 AM"));
        // Tapping the shown slot opens the slot picker, where Today followed by Done picks today's
        // express slot.
        click(first, "Tomorrow 09:00 AM - 11:00 AM");
        click(first, "Today");
        click(first, "Done");
        assertEquals("Today Express 11:00 AM - 01:00 PM", text(first, R.id.tvDeliverySlot));
        assertEquals("Additional Rs. 150 will be charged for express delivery", text(first, R.id.tvAdditionalCharges));
        PlaceOrderActivity order = orderScreen(first);
        // The express charge is added to the 840 of the same cart: 840 + 150 = 990.
        assertEquals("PKR 990", text(order, R.id.tvAmountPayable));

        // A second customer, one with no saved address.
        signIn("03111111111");
        CheckOutFirstStepActivity none = launch(CheckOutFirstStepActivity.class, new Intent());
        waitFor("no address", () -> texts(none).contains("+ Add new address"));
        click(none, "Proceed to payment");
        assertEquals("Please add a delivery address first", ShadowToast.getTextOfLatestToast());
        // peek leaves any started intent in place; here there must be none.
        assertNull(shadowOf(none).peekNextStartedActivity());
    }

    @Test
    public void pickedAddressStaysOverTheRefreshOnResumeAndIsTheOneShipped() throws IOException {
        // The default customer gets a second address: the profile is read, and the address list is
        // written back with the new entry appended.
        JsonObject me = JsonParser.parseString(http("GET", server.url() + "rest/V1/customers/me", null)).getAsJsonObject();
        me.getAsJsonArray("addresses").add(JsonParser.parseString("{\"prefix\":\"Mr\",\"firstname\":\"Bilal\",\"lastname\":\"Khan\","
                + "\"street\":[\"Office 7\",\"Shahrah-e-Faisal\"],\"city\":\"Karachi\",\"telephone\":\"03001234567\"}"));
        http("PUT", server.url() + "rest/V1/customers/me", "{\"customer\":{\"addresses\":" + me.get("addresses") + "}}");
        cart("FRT001", 2);
        ActivityController<CheckOutFirstStepActivity> controller = Robolectric.buildActivity(CheckOutFirstStepActivity.class, new Intent()).setup();
        CheckOutFirstStepActivity first = controller.get();
        RecyclerView shown = first.findViewById(R.id.rvAddresses);
        // At first the first step shows only the default address.
        waitFor("default address", () -> shown.getChildCount() == 1 && texts(first).contains("Mrs Ayesha"));
        // The edit icon opens the list of saved addresses.
        shown.getChildAt(0).findViewById(R.id.imEdit).performClick();
        GetAllAddressActivity all = (GetAllAddressActivity) follow(first);
        RecyclerView list = all.findViewById(R.id.rvAddressList);
        waitFor("saved addresses", () -> list.getChildCount() == 2);
        click(list.getChildAt(1), "Mr Bilal");
        // Pausing before the result arrives and clearing the saved customer info before resume
        // makes resume fetch the profile again, and that fetch must not undo the pick.
        controller.pause();
        returnResult(all, first);
        AppSharedPref.write("CUSTOMER_INFO_MODEL", (String) null);
        controller.resume();
        waitFor("refresh on resume", () -> AppSharedPref.getCustomerInfoModel() != null);
        assertTrue(texts(first).contains("Mr Bilal"));
        assertFalse(texts(first).contains("Mrs Ayesha"));
        PlaceOrderActivity order = orderScreen(first);
        placeOrder(order);
        // The order's billing address is the picked one, not the default.
        JsonObject billing = server.orders().get(1).getAsJsonObject("billing_address");
        assertEquals("Bilal", billing.get("firstname").getAsString());
        assertEquals("Office 7", billing.getAsJsonArray("street").get(0).getAsString());
    }

    @Test
    public void promoCodeTooShortOrRefusedThenAppliedCode() {
        cart("FRT001", 5);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        click(order, "Apply promo code");
        PromoCodeActivity promo = (PromoCodeActivity) follow(order);
        EditText code = promo.findViewById(R.id.etPromo);
        code.setText("W1");
        // A two-letter code leaves Apply disabled.
        assertFalse(promo.findViewById(R.id.btnApply).isEnabled());
        code.setText("WINTER20");
        click(promo, "Apply");
        // A refused code shows the server's message in a dialog, and the promo screen stays open.
        waitFor("refusal", () -> dialogWith("The coupon code isn't valid. Verify the code and try again.") != null);
        dialogWith("The coupon code isn't valid. Verify the code and try again.").dismiss();
        assertFalse(promo.isFinishing());
        code.setText("WELCOME10");
        click(promo, "Apply");
        // An accepted code finishes the promo screen, and its result is then handed to the order
        // screen.
        waitFor("applied", promo::isFinishing);
        returnResult(promo, order);
        // Five Bananas total 700, as the Easypaisa test shows; WELCOME10 takes 60 off: 700 - 60 =
        // 640.
        waitFor("discount", () -> "PKR 640".equals(text(order, R.id.tvAmountPayable)));
        assertEquals("PKR -60", text(order, R.id.tvDiscount));
        assertEquals("(WELCOME10)", text(order, R.id.tvCodeLabel));
    }

    @Test
    public void storeCreditUsedAndFreeSampleAddedToBigOrder() {
        cart("GRC001", 2);
        // Without Not now, the store-credit offer stays up for Use store credit.
        PlaceOrderActivity order = proceed(toFirstStep());
        settle(order);
        assertEquals("PKR 2900", text(order, R.id.tvAmountPayable));
        click(order, "Use store credit");
        // 2900 - 250 = 2650, and the discount line shows the credit as a negative amount.
        waitFor("credit", () -> "PKR 2650".equals(text(order, R.id.tvAmountPayable)));
        assertEquals("PKR -250", text(order, R.id.tvDiscount));
        placeOrder(order);
        JsonObject placed = server.orders().get(1);
        assertEquals(2650, placed.get("grand_total").getAsInt());
        // The free sample SMP001 is sent as the order's second item, after the single GRC001 line.
        assertEquals("SMP001", placed.getAsJsonArray("items").get(1).getAsJsonObject().get("sku").getAsString());
    }

    @Test
    public void shortAndSoldOutItemsAreListedAndCartCutBeforeTheOrder() {
        cart("FRT001", 3);
        cart("DRY001", 2);
        cart("VEG001", 1);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        // Stock is cut only after the order screen is open, so the shortage is found only when the
        // order is placed.
        server.setStock("FRT001", 1);
        server.setStock("DRY001", 0);
        placeOrder(order);
        OutofStockItemsActivity shortItems = (OutofStockItemsActivity) follow(order);
        waitFor("short items", () -> texts(shortItems).contains("Banana") && texts(shortItems).contains("Fresh Milk"));
        assertFalse(texts(shortItems).contains("Tomato"));
        click(shortItems, "Update cart");
        // FRT001 is cut to the 1 left in stock, and DRY001, with none left, is dropped.
        waitFor("cart cut", () -> Map.of("FRT001", 1, "VEG001", 1).equals(serverCart()));
        assertTrue(shortItems.isFinishing());
        returnResult(shortItems, order);
        // The totals refresh once the cut cart is handed back to the order screen.
        waitFor("new totals", () -> "PKR 310".equals(text(order, R.id.tvAmountPayable)));
        placeOrder(order);
        assertEquals(OrderSuccessActivity.class.getName(), shadowOf(order).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.orders().get(1).getAsJsonArray("items").size());
        // The order took the one FRT001 that was left.
        assertEquals(0, server.stock("FRT001"));
    }

    @Test
    public void bankFeeShownThenEasypaisaPaidOnItsPage() throws IOException {
        cart("FRT001", 5);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        click(order, "Debit / Credit Card");
        // Picking the card method lowers the amount from 700 to 670, and the discount is labelled
        // as a payment discount.
        waitFor("bank fee", () -> "PKR 670".equals(text(order, R.id.tvAmountPayable)));
        assertEquals("Discount (Payment Discount)", text(order, R.id.tvDiscountLabel));
        assertTrue(texts(order).contains("Sun Bank Card"));
        click(order, "Easypaisa Mobile Account");
        // Switching back to Easypaisa drops that discount, and the amount returns to 700.
        waitFor("no fee", () -> "PKR 700".equals(text(order, R.id.tvAmountPayable)));
        Activity success = payOnPage(order, "pay");
        assertTrue(texts(success).contains("Yay! Your order has been placed successfully."));
        // Paying on the page leaves the order in processing.
        assertEquals("processing", server.orders().get(1).get("status").getAsString());
    }

    @Test
    public void jazzCashPaymentCancelledShowsFailure() throws IOException {
        cart("FRT001", 5);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        click(order, "JazzCash Mobile Account");
        Activity failed = payOnPage(order, "cancel");
        assertTrue(texts(failed).contains("Sorry! Your order could not be placed."));
        assertEquals("canceled", server.orders().get(1).get("status").getAsString());
        // The cancelled order is marked canceled, and the FRT001 stock reads 50 afterwards.
        assertEquals(50, server.stock("FRT001"));
    }

    @Test
    public void theFirstTabIsTheMethodPaidOnlineAndACertificateErrorIsNotPassed() {
        // The server lists these methods first, and the order placed with no tab tapped goes
        // through easypay.
        server.listPaymentMethodFirst("easypay");
        server.listPaymentMethodFirst("visa_sunbank");
        cart("FRT001", 5);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        placeOrder(order);
        PaymentWebViewActivity payment = (PaymentWebViewActivity) follow(order);
        assertEquals("easypay", server.orders().get(1).getAsJsonObject("payment").get("method").getAsString());
        WebView web = payment.findViewById(R.id.webViewPayment);
        // An array lets the anonymous handler record a call to proceed.
        boolean[] proceeded = {false};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://shop.example/"));
        click(payment, "Continue");
        waitFor("result screen", () -> shadowOf(payment).peekNextStartedActivity() != null);
        // The web view client never called proceed for the certificate error.
        assertFalse(proceeded[0]);
        assertTrue(texts(follow(payment)).contains("Sorry! Your order could not be placed."));
    }

    @Test
    public void aLostFreeSampleCheckLetsTheOrderBePlacedAgain() {
        cart("FRT001", 5);
        PlaceOrderActivity order = orderScreen(toFirstStep());
        server.cut.add("minicartvalidate/sidebar/SampleFree");  // its answer breaks off, with an error that has no message
        click(order, "Place Order");
        // With the check lost, the progress dialog is hidden and no next screen is started.
        waitFor("the check lost", () -> !order.progressDialog.isShowing());
        assertNull(shadowOf(order).peekNextStartedActivity());
        server.cut.clear();
        // Once the cut is lifted, the same screen can place the order.
        placeOrder(order);
        assertEquals(OrderSuccessActivity.class.getName(), shadowOf(order).peekNextStartedActivity().getComponent().getClassName());
    }

    /** Places the order, opens the payment page the web view loads and follows its Pay or Cancel link. */
    private Activity payOnPage(PlaceOrderActivity order, String link) throws IOException {
        placeOrder(order);
        PaymentWebViewActivity payment = (PaymentWebViewActivity) follow(order);
        WebView web = payment.findViewById(R.id.webViewPayment);
        // The page is fetched from the test server by swapping the shop host in the loaded address
        // for the server's address.
        String page = http("GET", shadowOf(web).getLastLoadedUrl().replace("https://shop.example/", server.url()), null);
        // The link's href is a path from the server root, captured without its leading slash.
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"/([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        // http does not follow redirects, so this returns the Location the link answers with,
        // which is then handed to the web view client.
        String redirect = http("GET", server.url() + m.group(1), null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        Activity result = follow(payment);
        // Success and failure both open OrderSuccessActivity; the caller checks which text it
        // shows.
        assertEquals(OrderSuccessActivity.class, result.getClass());
        return result;
    }

    /** The order screen after the shipping step, its store-credit offer declined and its first requests answered. */
    private static PlaceOrderActivity orderScreen(CheckOutFirstStepActivity first) {
        PlaceOrderActivity order = proceed(first);
        click(order, "Not now");
        settle(order);
        return order;
    }

    private static void placeOrder(PlaceOrderActivity order) {
        // Settling first keeps the tap off a screen that is still waiting on its totals.
        settle(order);
        click(order, "Place Order");
        // Returns only once a next screen is started, so follow can take it.
        waitFor("next screen", () -> shadowOf(order).peekNextStartedActivity() != null);
    }

    /** Hands the result of a finished screen to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The finished screen's own intent stands in as the request; the result code and data are
        // the ones that screen set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private CheckOutFirstStepActivity toFirstStep() {
        CheckOutFirstStepActivity first = launch(CheckOutFirstStepActivity.class, new Intent());
        // Waits for the default address and a Tomorrow slot, the first step's state before
        // anything is picked.
        waitFor("address and slot", () -> texts(first).contains("Mrs Ayesha") && text(first, R.id.tvDeliverySlot).startsWith("Tomorrow"));
        return first;
    }

    private static PlaceOrderActivity proceed(CheckOutFirstStepActivity first) {
        click(first, "Proceed to payment");
        // Waits for the started intent before follow builds the order screen from it.
        waitFor("shipping information", () -> shadowOf(first).peekNextStartedActivity() != null);
        return (PlaceOrderActivity) follow(first);
    }

    /** Waits until the screen's requests are answered (its progress HUD is gone). */
    private static void settle(PlaceOrderActivity order) {
        // A screen that never made a progress dialog counts as settled.
        waitFor("totals", () -> order.progressDialog == null || !order.progressDialog.isShowing());
    }

    /** Puts a product into the signed-in customer's cart as the app's add buttons do. */
    static void cart(String sku, int qty) {
        try {
            Product p = api().getProductDetail("https://shop.example/rest/V1/products/" + sku, AppSharedPref.read("ADMIN_AUTH_TOKEN", "")).execute().body();
            // The quantity is set in one call rather than one tap at a time.
            CartManager.getInstance().addUpdateCart(p, qty, false);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A quote id and no pending requests mark the line as having reached the server.
        waitFor("cart " + sku, () -> CartManager.getInstance().getQuoteId() != null && CartManager.getInstance().getNumOfRequestsPending() == 0);
    }

    /** The admin token, taken as the home screen takes it at start. */
    static void adminLogin() throws IOException {
        // Uses the same credentials as the home screen and stores the token with the Bearer prefix
        // that the other requests send.
        String token = api().adminAuthorize(new LoginCredentialModel(MainActivity.getUsername(), MainActivity.getPassword())).execute().body();
        AppSharedPref.write("ADMIN_AUTH_TOKEN", "Bearer " + token);
    }

    static ApiInterface api() {
        // Each call creates a new ApiInterface over ApiClient.getClient().
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** One request as the signed-in customer; a redirect answers its Location. */
    static String http(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller gets the Location header instead.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        // Sends the customer's token as read from the app's preferences.
        c.setRequestProperty("Authorization", AppSharedPref.read("AUTH_TOKEN", ""));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any 3xx answer returns its Location; any other answer returns its body, and an error
        // status makes getInputStream throw an IOException.
        if (c.getResponseCode() / 100 == 3) return c.getHeaderField("Location");
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The server's cart of the signed-in customer: sku to qty. */
    static Map<String, Integer> serverCart() {
        // A TreeMap keeps the skus sorted, and equals against Map.of compares contents only.
        Map<String, Integer> out = new TreeMap<>();
        try {
            // If one sku came back on two lines, the later quantity would replace the earlier one.
            for (AddToCartResponseModel i : api().getCart(AppSharedPref.read("AUTH_TOKEN", ""), "application/json").execute().body().getItems())
                out.put(i.getSku(), i.getQty());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks, as a user taps it, the shown view with the text on the activity or one of its dialogs. */
    static void click(Activity a, String text) {
        // A showing dialog with the text is preferred over the activity, so a dialog's OK wins
        // over a view with the same text beneath it.
        Dialog d = dialogWith(text);
        click(d == null ? a.getWindow().getDecorView() : d.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        // Each match is walked up to its first clickable ancestor, as a tap on plain text would
        // reach its row; the first match with one is clicked and must report the click as handled.
        for (View v : found) {
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                assertTrue(v.performClick());
                return;
            }
        }
        // Fails the test when no match has a clickable ancestor.
        throw new AssertionError("nothing to tap shows " + text);
    }

    static Dialog dialogWith(String text) {
        // Dismissed dialogs are skipped, and the first showing dialog with an exact match is
        // returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                List<View> found = new ArrayList<>();
                find(d.getWindow().getDecorView(), text, found);
                if (!found.isEmpty()) return d;
            }
        return null;
    }

    private static void find(View v, String text, List<View> out) {
        // Invisible subtrees are not searched, and a match needs the whole text, not just part of
        // it.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }
}
