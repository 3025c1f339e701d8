/*
 * Tests browsing under Robolectric. Each test starts home against a fresh server, then follows
 * taps through category rows, product-list tabs, banners and the landing page, and checks the
 * texts shown. Child-count waits count only laid-out rows, so they depend on the fixed screen size
 * set in Config. The static helpers home, tapBanner, products and shown are shared with other
 * tests.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J3 browse: categories, product lists with sub-category tabs and paging, banners and their landing pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BrowseJobTest extends AppDriver {

    @Test
    public void categoryRowToSubCategoryTabsPagedToTheEndThenAProduct() {
        // The test adds 31 products to category 22 with prices of 100 + i, so "Atta Pack 1" costs
        // Rs. 101. That is one more than a first page of 30, so a second page of one loads.
        // Newest-first order is expected, which puts pack 31 on page one and pack 1 last.
        for (int i = 1; i <= 31; i++)
            server.addProduct(String.format("{\"id\":%d,\"sku\":\"ATA%03d\",\"name\":\"Atta Pack %d\",\"price\":%d,\"qty\":10,"
                    + "\"categories\":[22],\"option\":\"102\",\"created_at\":\"2024-02-01 08:%02d:00\"}", 100 + i, i, i, 100 + i, i));
        MainActivity home = home();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        // Rows off screen are not laid out, so home is scrolled to its end for the category rows
        // to appear.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor("category rows", () -> texts(home).contains("Grocery"));
        click(rows, "Grocery");
        waitFor("sub-categories", () -> texts(home).contains("Rice & Flour"));
        click(rows, "Rice & Flour");
        // The list is built through a controller kept in shown, so the test can drive its
        // lifecycle later.
        ActivityController<ProductListActivity> shown = Robolectric.buildActivity(ProductListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ProductListActivity list = shown.get();
        assertTrue(texts(list).contains("Rice & Flour"));
        RecyclerView rice = products(list, 0);
        waitFor("first tab", () -> rice.getChildCount() == 1);
        assertTrue(shown(rice).containsAll(List.of("Basmati Rice", "5 KG", "Rs. 1450")));

        click(list, "Atta");
        RecyclerView atta = products(list, 1);
        waitFor("first page", () -> atta.getAdapter().getItemCount() == 30);
        assertTrue(shown(atta).contains("Atta Pack 31"));
        // Reaching the last of the 30 rows asks for the next page.
        atta.smoothScrollToPosition(29);
        waitFor("second page", () -> atta.getAdapter().getItemCount() == 31);
        // The new 31st row has to be scrolled into view before its text can be found.
        atta.smoothScrollToPosition(30);
        waitFor("last product", () -> shown(atta).contains("Atta Pack 1"));
        click(atta, "Atta Pack 1");
        ProductDetailActivity detail = (ProductDetailActivity) follow(list);
        // The price Rs. 101 is 100 + 1.
        waitFor("product", () -> texts(detail).contains("Rs. 101"));
        assertTrue(texts(detail).contains("Atta Pack 1"));
        // back from the product, the tab keeps both pages and its one divider
        shown.pause().stop().restart().start().resume();
        // Returning to the list keeps both pages rather than reloading.
        assertEquals(31, atta.getAdapter().getItemCount());
        // Exactly one divider is expected, so returning to the list must not add another.
        assertEquals(1, atta.getItemDecorationCount());
    }

    @Test
    public void homeBannersAndSliderOpenTheirTargetsAndTheLandingPageItsBanners() {
        MainActivity home = home();
        ViewPager banners = home.findViewById(R.id.mPager);
        Intent category = tapBanner(home, banners, 0);
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        ProductListActivity fruits = launch(ProductListActivity.class, category);
        RecyclerView fruitRows = products(fruits, 0);
        waitFor("fruits", () -> fruitRows.getChildCount() == 2);
        // The 13% is (320 − 280) / 320 = 12.5 percent, shown rounded up.
        assertTrue(shown(fruitRows).containsAll(List.of("Apple Kala Kulu", "Rs. 280", "Rs. 320", "13% OFF", "Banana", "Rs. 120")));
        Intent product = tapBanner(home, banners, 1);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("BND001", product.getStringExtra("productSku"));
        assertTrue(product.getBooleanExtra("isBanner", false));
        // Tapping the banner at index 4 starts nothing, so tapBanner returns null.
        assertNull(tapBanner(home, banners, 4));

        // The banner at index 2 opens the landing page, which lists two banners under a shown top
        // banner.
        LandingPageActivity landing = launch(LandingPageActivity.class, tapBanner(home, banners, 2));
        RecyclerView landingRows = landing.findViewById(R.id.rvLandingBanners);
        waitFor("landing banners", () -> landingRows.getChildCount() > 0);
        assertEquals(2, landingRows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.imTopBanner).getVisibility());
        assertTrue(texts(landing).contains("Summer Sale"));
        landingRows.getChildAt(0).findViewById(R.id.imLandingBanner).performClick();
        ProductListActivity brand = (ProductListActivity) follow(landing);
        RecyclerView brandRows = products(brand, 0);
        waitFor("brand products", () -> brandRows.getChildCount() == 2);
        assertTrue(shown(brandRows).containsAll(List.of("Fresh Milk", "Brown Bread")));
        assertTrue(texts(brand).contains("Meadow Dairy"));
        assertEquals(View.VISIBLE, brand.findViewById(R.id.bannerPager).getVisibility());
        // The recipe shows its title and text joined by a newline.
        click(brand, "Show recipe");
        assertTrue(texts(brand).contains("Milkshake\nBlend two glasses of milk with a banana."));

        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        // "See all" on the second home row opens that row's category list.
        click(rows.getChildAt(1), "See all");
        ProductListActivity seeAll = (ProductListActivity) follow(home);
        assertTrue(texts(seeAll).contains("Fresh Fruits"));

        // bound again, as home does after each load, the banner row still advances one page each period
        banners.setCurrentItem(0, false);
        // This rebinds every home row, as home does after each load.
        rows.getAdapter().notifyDataSetChanged();
        waitFor("rebound", () -> !rows.isLayoutRequested());
        long period = System.currentTimeMillis() + AppConstant.HOME_BANNER_DELAY + 500;
        waitFor("a period", () -> System.currentTimeMillis() > period);
        // After one period plus margin the pager is expected on page 1, not further, so rebinding
        // must not speed up the advance.
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void categoryScreenShowsTheActiveTreeWithDiscountsAndOpensAChild() {
        // Home is started first so the category tree is in App's cache.
        home();
        CategoryActivity categories = launch(CategoryActivity.class, new Intent());
        RecyclerView rows = categories.findViewById(R.id.rview);
        List<String> shown = texts(categories);
        assertTrue(shown.containsAll(List.of("All Categories", "Fruits & Vegetables", "Up to 15 % OFF", "Grocery", "Dairy & Bakery")));
        // This category is not expected to appear, because the screen shows only the active tree.
        assertFalse(shown.contains("Winter Specials"));
        // each category with a discount shows its label, whatever its row showed before
        click(rows, "Grocery");
        // Opening a category shows its children under it.
        waitFor("Grocery open", () -> texts(categories).contains("Rice & Flour"));
        click(rows, "Bundle Offers");
        waitFor("Bundle Offers open", () -> texts(categories).contains("Weekly Bundles"));
        click(rows, "Dairy & Bakery");
        waitFor("Dairy & Bakery open", () -> texts(categories).contains("Bread"));
        // The three discounted categories each show their label, even in reused rows.
        assertEquals(3, texts(categories).stream().filter(t -> t.startsWith("Up to")).count());
        // Tapping an open category again closes it; the next tap opens "Fruits & Vegetables".
        click(rows, "Grocery");
        click(rows, "Fruits & Vegetables");
        waitFor("children", () -> texts(categories).contains("Fresh Vegetables"));
        assertTrue(texts(categories).containsAll(List.of("Fresh Fruits", "Up to 15 % OFF")));
        // "Seasonal Picks" must stay hidden while its parent is open.
        assertFalse(texts(categories).contains("Seasonal Picks"));
        assertFalse(texts(categories).contains("Rice & Flour"));
        click(rows, "Fresh Vegetables");
        ProductListActivity vegetables = (ProductListActivity) follow(categories);
        RecyclerView list = products(vegetables, 0);
        waitFor("vegetables", () -> list.getChildCount() == 2);
        assertTrue(shown(list).containsAll(List.of("Tomato", "Rs. 90", "Potato", "Rs. 70")));
    }

    @Test
    public void listOpenedByIdAloneLoadsTheTreeWhileAZeroIdOrAWrongLandingBannerIsRefused() throws java.io.IOException {
        CheckoutJobTest.adminLogin();
        // a link with no path loads the tree for category 1, which the shop does not have
        ProductListActivity linked = launch(ProductListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example")));
        // A link with no path still loads the tree into App's cache.
        waitFor("tree", () -> App.getInstance().getCategories() != null);
        // The shop has no category 1, so no tabs are set up.
        assertNull(((ViewPager) linked.findViewById(R.id.viewPager)).getAdapter());
        // Given only an id, the list waits for the tree and builds tabs from that category's
        // children.
        ProductListActivity byId = launch(ProductListActivity.class, new Intent().putExtra("categoryID", 3));
        waitFor("tree and tabs", () -> texts(byId).contains("Fresh Vegetables"));
        assertTrue(texts(byId).containsAll(List.of("Fruits & Vegetables", "Fresh Fruits")));
        assertFalse(texts(byId).contains("Seasonal Picks"));
        RecyclerView fruits = products(byId, 0);
        waitFor("fruits", () -> fruits.getChildCount() == 2);

        // With an id of 0, no tabs are set up.
        ProductListActivity zero = launch(ProductListActivity.class, new Intent().putExtra("categoryID", 0));
        assertNull(((ViewPager) zero.findViewById(R.id.viewPager)).getAdapter());

        // The landing page refuses this banner: it shows a toast, starts home and finishes.
        LandingPageActivity wrong = launch(LandingPageActivity.class,
                new Intent().putExtra("bannerModel", new HomePageBannerModel("https://shop.example/media/banners/x.jpg", "105", "category")));
        assertEquals("No banner available", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wrong.isFinishing());
    }

    /** Shows the banner page at the index, taps it and answers the intent it started (null if none). */
    static Intent tapBanner(Activity home, ViewPager banners, int index) {
        banners.setCurrentItem(index, false);
        // Pages carry their position as a tag, so the wait holds until the page is created.
        waitFor("banner " + index, () -> banners.findViewWithTag(index) != null);
        banners.findViewWithTag(index).performClick();
        // The started intent is taken, so a later call does not see it again.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The product list of the tab at the index. */
    static RecyclerView products(ProductListActivity list, int tab) {
        ViewPager pager = list.findViewById(R.id.viewPager);
        PagerAdapter adapter = pager.getAdapter();
        // Instantiating the tab and finishing the update creates its fragment even if the tab was
        // never shown.
        Fragment page = (Fragment) adapter.instantiateItem(pager, tab);
        adapter.finishUpdate(pager);
        waitFor("tab " + tab, () -> page.getView() != null);
        return page.getView().findViewById(R.id.rview);
    }

    /** Starts home and waits for its rows and sliders. */
    static MainActivity home() {
        MainActivity home = launch(MainActivity.class, new Intent());
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        // Home counts as ready once it has more than three rows and "Banana" is shown.
        waitFor("home", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3 && texts(home).contains("Banana"));
        while (shadowOf(home).getNextStartedActivity() != null) ; // the location permission request
        return home;
    }

    /** The shown texts under a view. */
    static List<String> shown(View root) {
        // Unlike AppDriver.texts, this works from any view and leaves out the express badge's
        // description.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
