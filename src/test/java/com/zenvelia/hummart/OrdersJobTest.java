/*
 * Drives the order screens against the test server: a customer's order list, the detail of one
 * order, and the Reorder action that fills the server cart and opens the cart screen. Most tests
 * sign in and log the admin in, then open OrderListActivity and wait for its RecyclerView rows to
 * bind before reading every text on screen. firstOrderDetailWithFiveBananasInTheCart leaves five
 * FRT001 in the cart and returns the intent that the first row's "View details" starts, so several
 * tests begin on the same detail screen. orderWithCouponCancelled adds a second order over REST,
 * so it must run after signIn and before the list opens.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.cart;
import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.http;
import static com.zenvelia.hummart.CheckoutJobTest.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvelia.hummart.model.CustomerOrdersModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

/** J10 orders: my orders, order detail, re-order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest extends AppDriver {

    @Test
    public void ordersNewestFirstThenDetailAndReorder() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        server.setClock(Clock.fixed(Instant.parse("2024-06-01T12:15:00Z"), ZoneOffset.UTC));  // placed in the noon hour
        orderWithCouponCancelled();
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.rvOrders);
        // Two rows are expected: the order placed just above and the one the server already holds
        // for this customer.
        waitFor("orders", () -> rows.getChildCount() == 2);
        rows.getAdapter().notifyItemRangeChanged(0, 2);  // rows bound again keep their placed times
        // Once no layout is pending, the texts read next come from the second binding, not the
        // first.
        waitFor("rebound", () -> !rows.isLayoutRequested());
        List<String> shown = texts(list);
        // indexOf answers -1 for a missing text, and -1 would pass the ordering check below. This
        // first check makes sure the newer order 100000002 is found before the check that it sits
        // above 100000001.
        assertTrue(shown.indexOf("Order ID: 100000002") >= 0);
        assertTrue(shown.indexOf("Order ID: 100000002") < shown.indexOf("Order ID: 100000001"));
        assertTrue(shown.contains("This order was canceled"));
        // These texts belong to the older order the server already held, and its amounts agree:
        // 430 plus 100 is 530.
        for (String s : new String[]{"Placed 2024-05-02 11:30:00 AM", "Scheduled for 2024-05-03 9 AM - 11 AM", "PKR 430", "PKR 100", "PKR 530"})
            assertTrue(s, shown.contains(s));

        // Row 0 is the newest order, the cancelled coupon order, so the detail opens on 100000002.
        click(rows.getChildAt(0), "View details");
        OrderDetailActivity detail = (OrderDetailActivity) follow(list);
        RecyclerView items = detail.findViewById(R.id.rvOrders);
        waitFor("items", () -> items.getChildCount() == 2);
        shown = texts(detail);
        // The fixed clock's 12:15 UTC shows as 05:15:00 PM, five hours ahead. The amounts agree:
        // 10% of 480 is 48, 480 less 48 is 432, and 432 plus 100 is 532. "6 Item(s)" is the 4
        // VEG001 plus the 2 LMB001 ordered.
        for (String s : new String[]{"Order ID: 100000002", "Placed 2024-06-01 05:15:00 PM", "Scheduled for 2030-01-02 9 AM - 11 AM", "Ayesha", "House 12", "Tomato",
                "Chocolate Bar", "4 Unit", "90 x 4", "PKR 100", "PKR 48 ( 10.0% )", "PKR 432", "PKR 532", "6 Item(s) Amount : ( PKR 532 ) "})
            assertTrue(s, shown.contains(s));

        click(detail, "Reorder");
        waitFor("cart screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(), shadowOf(detail).peekNextStartedActivity().getComponent().getClassName());
        // Reorder put each ordered SKU into the server cart with the quantity from the order.
        assertEquals(Map.of("LMB001", 2, "VEG001", 4), serverCart());
    }

    @Test
    public void reorderAddsOnlyWhatTheCartLacksAndRefusesWhenItHasAll() throws IOException {
        OrderDetailActivity detail = launch(OrderDetailActivity.class, firstOrderDetailWithFiveBananasInTheCart());
        click(detail, "Reorder");
        // getNextStartedActivity takes the cart intent off the queue, so the peek after the second
        // Reorder sees only what that tap started.
        waitFor("cart screen", () -> shadowOf(detail).getNextStartedActivity() != null);
        // The five bananas already in the cart stay at five, and only DRY001, which the cart
        // lacked, is added, as 1.
        assertEquals(Map.of("FRT001", 5, "DRY001", 1), serverCart());
        click(detail, "Reorder");
        assertEquals("All items of this order are already in your cart", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void aReorderWhoseCartAnswerBreaksOffShowsTheFailureAndOpensNoCart() throws IOException {
        OrderDetailActivity detail = launch(OrderDetailActivity.class, firstOrderDetailWithFiveBananasInTheCart());
        server.cut.add("carts/mine");  // with an error that has no message
        click(detail, "Reorder");
        // The failure carries no message, and the toast shows that null as the text "null", so
        // this string confirms the error path ran.
        waitFor("the failure shown", () -> "null".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void customerWithoutOrdersFoundThroughCustomerInfoSeesEmptyView() throws IOException {
        signIn("03111111111");
        CheckoutJobTest.adminLogin();
        // An empty customer id is stored before the list opens.
        AppSharedPref.write("CUSTOMER_ID", "");
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        waitFor("empty view", () -> list.findViewById(R.id.tvNoOrders).getVisibility() == View.VISIBLE);
        assertTrue(texts(list).contains("You have no orders yet"));
    }

    @Test
    public void leavingTheDetailBeforeItsReorderIsSyncedOpensNoCart() throws IOException {
        // The controller is kept so the activity can be paused, stopped and destroyed right after
        // the tap, before its delayed move to the cart runs.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, firstOrderDetailWithFiveBananasInTheCart()).setup();
        click(controller.get(), "Reorder");
        controller.pause().stop().destroy();
        waitFor("reordered", () -> serverCart().containsKey("DRY001"));
        // Runs the main looper past DELAY_MILLIS so that any task posted with that delay has had
        // its chance to start the cart screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderDetailActivity.DELAY_MILLIS));
        // The current first cart line is kept by reference. A sync that replaces the list yields a
        // different object, which is what the wait below looks for.
        Product line = CartManager.getInstance().getCartProducts().get(0);
        CartManager.getInstance().syncLocalCartFromServer();
        waitFor("cart synced", () -> CartManager.getInstance().getCartProducts().get(0) != line);
        // Even with the delay run and the cart synced, the destroyed screen started nothing.
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void anOrderWithoutItemsOrNoneAtAllOpensAndTheListWithoutANetworkAsksToConnect() throws IOException {
        // A deep copy leaves the server's stored order intact while its "items" key is dropped.
        JsonObject seeded = server.orders().get(0).deepCopy();
        seeded.remove("items");
        OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent().putExtra("customerOrderModel", new Gson().fromJson(seeded, CustomerOrdersModel.class)));
        assertTrue(texts(detail).contains("No items found in this order"));
        // A null order extra must still let the screen open.
        launch(OrderDetailActivity.class, new Intent().putExtra("customerOrderModel", (Parcelable) null));

        signIn("03001234567");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list shows the no-connection dialog and never its progress
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(OrderListActivity.class, new Intent());
        assertTrue(CheckoutJobTest.dialogWith("No Internet Connection") != null);
        assertNull(CheckoutJobTest.dialogWith("Please wait…"));
    }

    /** The customer's cart holds five bananas; the order list's first "View details" gives the detail screen's intent. */
    private Intent firstOrderDetailWithFiveBananasInTheCart() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        cart("FRT001", 5);
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.rvOrders);
        // Without orderWithCouponCancelled this customer has only the order the server already
        // holds, so one row is expected.
        waitFor("orders", () -> rows.getChildCount() == 1);
        click(rows.getChildAt(0), "View details");
        // The intent is taken off the queue and returned, so callers launch the detail themselves
        // and later checks of started activities begin empty.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Places an Easypaisa order with a coupon as the customer over REST, then cancels it on the payment page. */
    private void orderWithCouponCancelled() throws IOException {
        // The calls run in checkout order on the customer's own cart: create the cart, add items,
        // apply the coupon, set shipping, then place the order with payment-information.
        String rest = server.url() + "rest/V1/carts/mine";
        http("POST", rest, null);
        http("POST", rest + "/items", "{\"cartItem\":{\"sku\":\"VEG001\",\"qty\":4}}");
        http("POST", rest + "/items", "{\"cartItem\":{\"sku\":\"LMB001\",\"qty\":2}}");
        http("PUT", rest + "/coupons/WELCOME10", null);
        // The arrival date and slot in extension_attributes are what the detail screen shows after
        // "Scheduled for".
        http("POST", rest + "/shipping-information", "{\"addressInformation\":{\"shipping_carrier_code\":\"flatrate\","
                + "\"shipping_method_code\":\"flatrate\",\"shipping_address\":{\"firstname\":\"Ayesha\",\"lastname\":\"Khan\","
                + "\"street\":[\"House 12\"],\"city\":\"Karachi\",\"telephone\":\"03001234567\"},"
                + "\"extension_attributes\":{\"shipping_arrival_date\":\"2030-01-02\",\"shipping_arrival_slot\":\"9 AM - 11 AM\"}}}");
        // payment-information answers the order id as a JSON string, so its quotes are stripped
        // before the id goes into the cancel URL.
        String id = http("POST", rest + "/payment-information", "{\"paymentMethod\":{\"method\":\"easypay\"}}").replace("\"", "");
        // Cancelling through the easypay cancel URL gives the order the state the list reports as
        // "This order was canceled".
        http("GET", server.url() + "easypay/Index/Cancel/id/" + id + "/type/easypay", null);
    }
}
