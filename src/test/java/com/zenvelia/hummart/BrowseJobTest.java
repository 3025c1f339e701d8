package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.LandingPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J3 browse: categories, product lists with sub-category tabs and paging, banners and their landing pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest extends AppDriver {

    @Before
    public void guestWithEmptyCart() {
        CartManager.getInstance().removeAllCartItems();
        CartManager.getInstance().addCartItemsAddRemoveListener(null);
    }

    @Test
    public void categoryRowToSubCategoryTabsPagedToTheEndThenAProduct() {
        for (int i = 1; i <= 31; i++)
            server.addProduct(String.format("{\"id\":%d,\"sku\":\"ATA%03d\",\"name\":\"Atta Pack %d\",\"price\":%d,\"qty\":10,"
                    + "\"categories\":[22],\"option\":\"102\",\"created_at\":\"2024-02-01 08:%02d:00\"}", 100 + i, i, i, 100 + i, i));
        MainActivity home = home();
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor("category rows", () -> texts(home).contains("Grocery"));
        click(rows, "Grocery");
        waitFor("sub-categories", () -> texts(home).contains("Rice & Flour"));
        click(rows, "Rice & Flour");
        ProductListActivity list = (ProductListActivity) follow(home);
        assertTrue(texts(list).contains("Rice & Flour"));
        RecyclerView rice = products(list, 0);
        waitFor("first tab", () -> rice.getChildCount() == 1);
        assertTrue(shown(rice).containsAll(List.of("Basmati Rice", "5 KG", "Rs. 1450")));

        click(list, "Atta");
        RecyclerView atta = products(list, 1);
        waitFor("first page", () -> atta.getAdapter().getItemCount() == 30);
        assertTrue(shown(atta).contains("Atta Pack 31"));
        atta.smoothScrollToPosition(29);
        waitFor("second page", () -> atta.getAdapter().getItemCount() == 31);
        atta.smoothScrollToPosition(30);
        waitFor("last product", () -> shown(atta).contains("Atta Pack 1"));
        click(atta, "Atta Pack 1");
        ProductDetailActivity detail = (ProductDetailActivity) follow(list);
        waitFor("product", () -> texts(detail).contains("Rs. 101"));
        assertTrue(texts(detail).contains("Atta Pack 1"));
    }

    /** The product list of the tab at the index. */
    static RecyclerView products(ProductListActivity list, int tab) {
        ViewPager pager = list.findViewById(R.id.viewPager);
        PagerAdapter adapter = pager.getAdapter();
        Fragment page = (Fragment) adapter.instantiateItem(pager, tab);
        adapter.finishUpdate(pager);
        waitFor("tab " + tab, () -> page.getView() != null);
        return page.getView().findViewById(R.id.rview);
    }

    /** Starts home and waits for its rows and sliders. */
    static MainActivity home() {
        MainActivity home = launch(MainActivity.class, new Intent());
        RecyclerView rows = home.findViewById(R.id.main_recycler_view);
        waitFor("home", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3 && texts(home).contains("Banana"));
        return home;
    }

    /** The shown texts under a view. */
    static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
