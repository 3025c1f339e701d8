/*
 * Static helpers that send named analytics events, each with an attribute map built by Maps from
 * the given models, through the analytics object held by WebEngageClient. Every method first reads
 * the IS_CUSTOMER_LOGIN flag from AppSharedPref, defaulting to false, and does nothing unless it
 * is true, so events raised while it is false are dropped rather than queued. The class cannot be
 * instantiated.
 */
package com.zenvelia.hummart.webengage;

import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.CheckOutCompletedModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ShippingTotalModel;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.Maps;

import org.json.JSONObject;

public final class WebEngageEventsCall {

    /**
     * The private constructor leaves only the static methods usable.
     */
    private WebEngageEventsCall() {
    }

    public static void TrackProductViewed(Product product) {
        // The attribute map is built only after the login check passes, so no Maps call happens
        // for a logged-out user.
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Product Viewed", Maps.getProductViewedAttributes(product));
    }

    public static void TrackCartViewed() {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Cart Viewed", Maps.getCartViewedAttributes());
    }


    public static void TrackAddToCart(Product product) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Add To Cart", Maps.getAddToCartAttributes(product));
    }

    /**
     * The event sent is 'Removed From Cart'.
     */
    public static void TrackRemovedToCart(Product product) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Removed From Cart", Maps.getRemovedFromCartAttributes(product));
    }

    public static void TrackCartUpdated(Product product) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Cart Updated", Maps.getCartUpdatedAttributes(product));
    }

    /**
     * isExpress and the shipping totals are passed unchanged to Maps, which builds the 'Checkout
     * Started' attributes.
     */
    public static void TrackCheckOutStartedAttributes(boolean isExpress, ShippingTotalModel shippingTotal) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Checkout Started", Maps.getCheckOutStartedAttributes(isExpress, shippingTotal));
    }

    public static void TrackCheckOutCompletedAttributes(CheckOutCompletedModel checkOutCompletedModel) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Checkout Completed", Maps.getCheckOutCompletedAttributes(checkOutCompletedModel));
    }

    public static void TrackCategoryViewedAttributes(CategoryModel categoryModel) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Category Viewed", Maps.getCategoryViewedAttributes(categoryModel));
    }

    /**
     * Both the parent and the sub category go into the attribute map for 'Sub-Category Viewed'.
     */
    public static void TrackSubCategoryViewedAttributes(CategoryModel parentCategory, CategoryModel subCategory) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Sub-Category Viewed", Maps.getSubCategoryViewedAttributes(parentCategory, subCategory));
    }

    /**
     * The raw JSONObject is handed to Maps for conversion; nothing here reads it.
     */
    public static void TrackProductSearchedAttributes(JSONObject jobject) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Product Searched", Maps.getProductSearchedAttributes(jobject));
    }

    /**
     * The 'Coupon Code Applied' attributes come from the shipping totals alone.
     */
    public static void TrackCouponCodeAppliedAttributes(ShippingTotalModel shippingTotal) {
        if (AppSharedPref.read("IS_CUSTOMER_LOGIN", false))
            WebEngageClient.getWeAnalytics().track("Coupon Code Applied", Maps.getCouponCodeAppliedAttributes(shippingTotal));
    }
}
