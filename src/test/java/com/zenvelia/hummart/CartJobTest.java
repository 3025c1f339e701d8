package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.adminLogin;
import static com.zenvelia.hummart.CheckoutJobTest.api;
import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.serverCart;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** J6 cart: guest and customer carts, the cart screen with its totals, last-minute buy and checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")  // a tall phone: the cart's rows all fit on screen
public class CartJobTest extends AppDriver {

    @Before
    public void emptyCart() throws IOException {
        CartManager.getInstance().removeAllCartItems();
        CartManager.getInstance().addCartItemsAddRemoveListener(null);
        adminLogin();
    }

    @Test
    public void guestCartWithLastMinuteBuyIsMergedAtLoginAndGoesToCheckout() {
        guestAdds("FRT001", 2);
        guestAdds("FRT002", 1);
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class, new Intent()).setup();
        CartActivity cart = controller.get();
        RecyclerView rows = cart.findViewById(R.id.rview);
        assertTrue(texts(cart).toString(), texts(cart).containsAll(List.of("Banana", "Apple Kala Kulu", "Rs. 520", " Rs. 100", "Rs. 40 (7%)", "3 Items")));
        assertEquals("Rs. 620", text(cart, R.id.checkout_price));

        click(rows.getChildAt(1), "+");
        assertEquals("Rs. 740", text(cart, R.id.checkout_price));

        click(cart, "Last minute buy");
        View panel = cart.findViewById(R.id.productListContainer);
        waitFor("last-minute products", () -> texts(cart).contains("Chocolate Bar"));
        click(panel, "Add");
        assertEquals("Rs. 800", text(cart, R.id.checkout_price));
        assertEquals(5, CartManager.getInstance().getCartQuantity());

        click(cart, "Checkout");
        LoginActivity login = (LoginActivity) follow(cart);
        ((EditText) login.findViewById(R.id.txt_number)).setText("3001234567");
        click(login, "Next");
        waitFor("code sent", () -> shadowOf(login).peekNextStartedActivity() != null);
        VerifyActivity verify = (VerifyActivity) follow(login);
        ((EditText) verify.findViewById(R.id.txt_number)).setText(server.lastCode("03001234567"));
        click(verify, "Verify");
        waitFor("cart merged", verify::isFinishing);
        assertEquals(Map.of("FRT001", 3, "FRT002", 1, "LMB001", 1), serverCart());

        controller.pause().stop().restart().resume();
        waitFor("customer cart", () -> rows.getChildCount() == 4);
        click(cart, "Checkout");
        assertEquals(CheckOutFirstStepActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds a product as a guest taps its add button: one unit per tap. */
    static void guestAdds(String sku, int taps) {
        try {
            Product p = api().getProductDetail("https://shop.example/rest/V1/products/" + sku, AppSharedPref.read("ADMIN_AUTH_TOKEN", "")).execute().body();
            for (int i = 0; i < taps; i++) CartManager.getInstance().addUpdateCart(p, p.getCartQty() + 1, false);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
