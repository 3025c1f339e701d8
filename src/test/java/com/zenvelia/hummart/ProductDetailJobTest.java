package com.zenvelia.hummart;

import static com.zenvelia.hummart.BrowseJobTest.home;
import static com.zenvelia.hummart.BrowseJobTest.shown;
import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
        CartManager.getInstance().removeAllCartItems();
        CartManager.getInstance().addCartItemsAddRemoveListener(null);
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
        assertEquals("<p>Sweet ripe bananas, sold by the dozen.</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);
        click(detail, "More information");
        RecyclerView moreInfo = detail.findViewById(R.id.rvMoreInfo);
        waitFor("more information", () -> moreInfo.getChildCount() == 2);
        assertEquals(List.of("Brand", "Orchard Farms", "Option", "1 Dozen"), shown(moreInfo));
        assertEquals(View.GONE, description.getVisibility());

        ViewPager images = detail.findViewById(R.id.img_pager);
        images.findViewWithTag(0).performClick();
        images.findViewWithTag(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
        viewer.dismiss();

        click(detail, "Add to cart");
        click(detail, "+");
        assertEquals("2", text(detail, R.id.txt_cart_qty));
        click(detail, "−");
        assertEquals("1", text(detail, R.id.txt_cart_qty));
        assertEquals(1, CartManager.getInstance().getCartQuantity());
        click(detail, "−");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add_big).getVisibility());
        assertEquals(0, CartManager.getInstance().getCartQuantity());
    }
}
