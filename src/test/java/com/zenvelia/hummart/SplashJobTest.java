/*
 * Launches the splash with a given intent and checks which screen it routes to once its category
 * and attribute caches are loaded. Push launches carry a notification model whose type and
 * reference choose the target screen and its extras. route waits for the splash's next started
 * activity, and push builds the launch intent that route expects.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.NotificationPOJO;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 legacy splash: loads the caches, then opens home or the screen a push message names. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest extends AppDriver {

    /** Starts the splash and returns the intent it starts once its caches have loaded. */
    private static Intent route(Intent launch) {
        // The assert comes after the wait, since the splash only moves on once both caches are
        // filled.
        Activity splash = launch(SplashActivity.class, launch);
        waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(App.getInstance().getCategories() != null && App.getInstance().getProductAttributes() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Only the image, reference and type vary; the title and description are fixed, and the last
     * two model fields are null.
     */
    private static Intent push(String type, String reference, String image) {
        return new Intent().putExtra("isPushNotification", true)
                .putExtra(AppConstant.PARAM_NOTIFICATION_MODEL, new NotificationPOJO("t", "d", image, reference, type, null, null));
    }

    @Test
    public void signedInCustomerWaitsForTheCartThenOpensHome() throws Exception {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
        // The server cart holds three items in total. The local cart is emptied, so the count of 3
        // after the splash must come from the server.
        cart("FRT001", 2);
        cart("VEG001", 1);
        CartManager.getInstance().removeAllCartItems();
        Intent next = route(new Intent());
        assertEquals(3, CartManager.getInstance().getCartQuantity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // a cart answer that breaks off, with an error that has no message, still lets home open
        server.cut.add("carts/mine");
        // The same splash still routes to home after the cart request is cut.
        assertEquals(MainActivity.class.getName(), route(new Intent()).getComponent().getClassName());
    }

    @Test
    public void pushLaunchesOpenTheScreenOfTheirType() {
        // Category 105 is found in the loaded categories, so the list screen gets the whole
        // category, here Fresh Fruits.
        Intent category = route(push("category", "105", null));
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Fresh Fruits", ((CategoryModel) category.getParcelableExtra("category")).getName());

        // For an unknown category id no category is passed, only the numeric id from the
        // reference.
        Intent unknownCategory = route(push("category", "999", null));
        assertNull(unknownCategory.getParcelableExtra("category"));
        assertEquals(999, unknownCategory.getIntExtra("categoryID", 0));

        // A bundle SKU opens the product detail with the bundle flag set.
        Intent product = route(push("product", "BND001", null));
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("BND001", product.getStringExtra("productSku"));
        assertTrue(product.getBooleanExtra("isBanner", false));

        // A landing push passes a banner model whose URL is the image path made absolute against
        // the shop's base address.
        Intent banner = route(push("landing", "summer", "media/summer.jpg"));
        HomePageBannerModel model = (HomePageBannerModel) banner.getSerializableExtra("bannerModel");
        assertEquals("https://shop.example/media/summer.jpg", model.getUrl());
        assertEquals("summer", model.getReferenceId());

        // A push model without the push flag is ignored, and home opens without product extras.
        Intent notPush = route(push("product", "BND001", null).putExtra("isPushNotification", false));
        assertEquals(MainActivity.class.getName(), notPush.getComponent().getClassName());
        assertFalse(notPush.hasExtra("productSku"));
    }
}
