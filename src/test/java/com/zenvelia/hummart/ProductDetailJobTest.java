/*
 * Checks the product detail screen against the test server. It covers the image pager and its
 * full-screen viewer, prices for guests, customer groups and bundles, the HTML description and the
 * More information table, and the add, + and − controls tied to CartManager. The screen loads
 * asynchronously, so tests wait for mScroller to become visible before reading texts. The detail
 * helper also waits for the progress dialog to close. The last test needs no screen: it
 * round-trips three models through a Parcel.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.BrowseJobTest.home;
import static com.zenvelia.hummart.BrowseJobTest.shown;
import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.ExtensionAttributeModel;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.model.SearchCriteriaModel;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

/** J4 product detail: images and viewer, prices, description, more information, add and remove with the count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProductDetailJobTest extends AppDriver {

    @Before
    public void guestWithEmptyCart() {
        // isBanner is a static field, so it keeps its value across tests in the same run unless it
        // is reset here.
        ProductDetailActivity.isBanner = false;
    }

    @Test
    public void sliderProductShowsItsDetailAndIsAddedTwiceThenOnceRemoved() {
        MainActivity home = home();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        click(rows.getChildAt(1), "Banana");
        ProductDetailActivity detail = (ProductDetailActivity) follow(home);
        waitFor("product", () -> detail.findViewById(R.id.mScroller).getVisibility() == View.VISIBLE);
        assertTrue(texts(detail).containsAll(List.of("Banana", "1 Dozen", "Rs. 120", "Express delivery")));
        WebView description = detail.findViewById(R.id.webViewDescription);
        // The description goes into the WebView as HTML through loadDataWithBaseURL, and the data
        // of that last call is compared exactly.
        assertEquals("<p>Sweet ripe bananas, sold by the dozen.</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);
        click(detail, "More information");
        RecyclerView moreInfo = detail.findViewById(R.id.rvMoreInfo);
        // Two rows, each a label and a value, give the four texts below in order. Opening More
        // information also hides the description.
        waitFor("more information", () -> moreInfo.getChildCount() == 2);
        assertEquals(List.of("Brand", "Orchard Farms", "Option", "1 Dozen"), shown(moreInfo));
        assertEquals(View.GONE, description.getVisibility());

        ViewPager images = detail.findViewById(R.id.img_pager);
        images.findViewWithTag(0).performClick();
        images.findViewWithTag(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The viewer's content root holds a ViewPager whose adapter has exactly one page.
        assertEquals(1, ((ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
        viewer.dismiss();

        click(detail, "Add to cart");
        // Add to cart sets the count to 1, so + raises it to 2.
        click(detail, "+");
        assertEquals("2", text(detail, R.id.txt_cart_qty));
        // The label is the Unicode minus sign, not a hyphen, so click must be given that exact
        // character.
        click(detail, "−");
        assertEquals("1", text(detail, R.id.txt_cart_qty));
        assertEquals(1, CartManager.getInstance().getCartQuantity());
        click(detail, "−");
        // Going from 1 to 0 removes the line and brings back the big add button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_big).getVisibility());
        assertEquals(0, CartManager.getInstance().getCartQuantity());
    }

    @Test
    public void aProductAlreadyInAGuestsCartShowsItsCountAndIsRaisedOnItsDetailAndItsListRow() throws IOException {
        CheckoutJobTest.adminLogin();
        // The guest's cart already holds two FRT001 before the detail opens, so the screen must
        // take its count from the cart.
        CartJobTest.guestAdds("FRT001", 2);
        ProductDetailActivity detail = launch(ProductDetailActivity.class, new Intent().putExtra("productSku", "FRT001"));
        waitFor("product", () -> detail.findViewById(R.id.mScroller).getVisibility() == View.VISIBLE);
        assertEquals("2", text(detail, R.id.txt_cart_qty));
        click(detail, "+");
        assertEquals("3", text(detail, R.id.txt_cart_qty));

        // The same cart is seen from the category list. The Banana row shows the 3 set on the
        // detail, and its + raises the shared count to 4.
        ProductListActivity list = launch(ProductListActivity.class, new Intent().putExtra("categoryID", 3));
        waitFor("tabs", () -> texts(list).contains("Fresh Vegetables"));
        RecyclerView fruits = BrowseJobTest.products(list, 0);
        waitFor("fruits", () -> fruits.getChildCount() == 2);
        assertTrue(shown(CartJobTest.row(fruits, "Banana")).contains("3"));
        click(CartJobTest.row(fruits, "Banana"), "+");
        assertTrue(shown(CartJobTest.row(fruits, "Banana")).contains("4"));
        // getCartQuantity counts units across the cart, here four bananas in one line.
        assertEquals(4, CartManager.getInstance().getCartQuantity());
    }

    @Test
    public void specialPriceGroupRulePriceAndABannerBundleRange() throws IOException {
        // Added for this test only: price 500, special price 450, and a rule price of 400 under
        // key 1.
        server.addProduct("{\"id\":50,\"sku\":\"DAT001\",\"name\":\"Dates\",\"price\":500,\"special_price\":450,\"rule_prices\":{\"1\":400},"
                + "\"qty\":5,\"categories\":[4],\"created_at\":\"2024-03-01 08:00:00\"}");
        CheckoutJobTest.adminLogin();
        // As a guest, 280 against 320 is a cut of 40, which is 12.5%, shown rounded as 13% OFF.
        assertTrue(detail(new Intent().putExtra("productSku", "FRT002")).containsAll(List.of("Apple Kala Kulu", "Rs. 280", "Rs. 320", "13% OFF")));
        signIn("03001234567");
        // The customer record fetched over REST is stored as CUSTOMER_INFO_MODEL, so the next
        // detail is shown for this customer.
        AppSharedPref.write("CUSTOMER_INFO_MODEL", CheckoutJobTest.http("GET", server.url() + "rest/V1/customers/me", null));
        // the customer's group has a catalogue price below the special price: the lower one shows
        assertTrue(detail(new Intent().putExtra("productSku", "DAT001")).containsAll(List.of("Dates", "Rs. 400", "Rs. 500", "20% OFF")));
        // For Dates, 400 against 500 is 20% OFF. The bundle shows 477 against 530, a cut of 53,
        // which is 10% OFF.
        assertTrue(detail(new Intent().putExtra("productSku", "BND001").putExtra("isBanner", true))
                .containsAll(List.of("Breakfast Bundle", "Rs. 477", "Rs. 530", "10% OFF")));
    }

    @Test
    public void unknownProductLeavesTheScreenHiddenAndAPushLaunchGoesBackHome() throws IOException {
        CheckoutJobTest.adminLogin();
        ProductDetailActivity unknown = launch(ProductDetailActivity.class, new Intent().putExtra("productSku", "NOPE01"));
        // An unknown SKU still ends its load, so the wait is for a dialog that has shown and since
        // been dismissed.
        waitFor("answer", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // mScroller stays INVISIBLE, so no product content becomes visible.
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.mScroller).getVisibility());

        Intent push = new Intent().putExtra("productSku", "FRT001").putExtra("isPushNotification", true);
        ProductDetailActivity pushed = launch(ProductDetailActivity.class, push);
        waitFor("product", () -> pushed.findViewById(R.id.mScroller).getVisibility() == View.VISIBLE);
        // Back on a detail launched with isPushNotification starts MainActivity and finishes the
        // detail.
        pushed.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pushed.isFinishing());
    }

    @Test
    public void bundleOptionsAttributeOptionsAndSearchCriteriaSurviveAParcel() {
        Gson gson = new Gson();
        // Each JSON holds nested lists (bundle product links, attribute options, sort orders, and
        // filter groups with an empty filter), so the round trip goes through those lists too.
        survivesAParcel(gson.fromJson("{\"bundle_min_price\":\"477\",\"bundle_product_options\":[{\"option_id\":1,"
                + "\"product_links\":[{\"id\":\"7\",\"qty\":2}]}]}", ExtensionAttributeModel.class), ExtensionAttributeModel.CREATOR);
        survivesAParcel(gson.fromJson("{\"attribute_code\":\"brand\",\"options\":[{\"label\":\"Orchard Farms\",\"value\":\"203\"}]}",
                ProductAttributeModel.class), ProductAttributeModel.CREATOR);
        survivesAParcel(gson.fromJson("{\"page_size\":20,\"sort_orders\":[{\"field\":\"created_at\",\"direction\":\"DESC\"}],"
                + "\"filter_groups\":[{\"filters\":[{}]}]}", SearchCriteriaModel.class), SearchCriteriaModel.CREATOR);
    }

    /** Writes the model, reads it back through its creator and writes that again: the same bytes. */
    private static <T extends Parcelable> void survivesAParcel(T model, Parcelable.Creator<T> creator) {
        // After the first write the position is reset to 0 so createFromParcel reads from the
        // start instead of past the written data.
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Parcel again = Parcel.obtain();
        creator.createFromParcel(parcel).writeToParcel(again, 0);
        // Equal bytes mean the creator read back every field writeToParcel wrote, so rewriting
        // gives the same output.
        assertArrayEquals(parcel.marshall(), again.marshall());
    }

    /** Opens the detail screen and answers what it shows once loaded. */
    private static List<String> detail(Intent intent) {
        ProductDetailActivity detail = launch(ProductDetailActivity.class, intent);
        // Waiting for the progress dialog to close, as well as for mScroller, lets the texts come
        // from the finished load.
        waitFor("product", () -> detail.findViewById(R.id.mScroller).getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return texts(detail);
    }
}
