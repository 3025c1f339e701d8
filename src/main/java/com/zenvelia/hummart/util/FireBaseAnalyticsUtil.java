/*
 * Wraps a FirebaseAnalytics instance to log shopping and notification events as parameter bundles.
 * Each product method turns a Product into an item Bundle with id, name, quantity, price and
 * currency. Single-product events nest one item bundle, while list events collect item bundles
 * into a parcelable list that records each item's position. For the product methods, null or empty
 * input is logged as an error and no event is sent. Two static methods manage a push-messaging
 * topic subscription independently of any instance.
 */
package com.zenvelia.hummart.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvelia.hummart.model.NotificationPOJO;
import com.zenvelia.hummart.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility Class use to calls FirebaseAnalytics Events which captures user activity in app
 *
 *
 */
public class FireBaseAnalyticsUtil {

    /**
     * The log tag is the fully qualified class name, so error lines show the package path.
     */
    private static final String TAG = FireBaseAnalyticsUtil.class.getName();
    /**
     * Obtained once in the constructor and shared by every instance method; the static topic
     * methods do not use it.
     */
    private final FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Public event-name strings. No method in this class reads them, and because they are not
     * final, any class can reassign them at runtime.
     */
    public static String EVENT_PROCEED_TO_LOGIN = "proceed_to_login";
    public static String EVENT_PROCEED_TO_LOGIN_SEND_OTP = "proceed_to_login_send_otp";
    public static String EVENT_PROCEED_TO_LOGIN_CALL_FOR_OTP = "proceed_to_login_call_for_otp";
    public static String EVENT_PROCEED_TO_LOGIN_VERIFY_CODE = "proceed_to_login_verify_code";
    public static String EVENT_PROCEED_TO_ORDER_LIST = "proceed_to_order_history";
    public static String EVENT_PROCEED_TO_ORDER_DETAIL = "proceed_to_order_history_detail";
    public static String EVENT_PROCEED_TO_LOGOUT = "proceed_to_logout";
    public static String EVENT_CHECKOUT_ADD_ADDRESS = "checkout_add_address";
    public static String EVENT_CHECKOUT_SELECT_ADDRESS = "checkout_select_address";
    public static String EVENT_CHECK_OUT_EDIT_ADDRESS = "check_out_edit_address";
    public static String EVENT_PROCEED_TO_PROMO_CODE = "proceed_to_promo_code";
    public static String EVENT_PROMO_CODE_AVAILED = "promo_code_availed";
    public static String EVENT_PROCEED_TO_RE_ORDER = "re_order";
    public static String EVENT_SHARE = "shared_app";
    public static String EVENT_RATE_US = "rate_us";


    /**
     * FirebaseAnalytics.getInstance returns the app-wide analytics instance, so several
     * FireBaseAnalyticsUtil objects all log to the same place.
     */
    public FireBaseAnalyticsUtil(Context context) {
        this.mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Post product view event on view item detail product screen
     *
     * @param product
     */
    public void postProductDetailEvent(Product product) {
        // Builds a one-item view event. Quantity comes from the product's cart quantity, category
        // is always sent empty, and price is the integer display price. A null product logs an
        // error and sends nothing.
        if (product != null) {
            Bundle bundle = new Bundle();
            // Appending an empty string turns any value into text, so a null id or name is sent as
            // the word null rather than failing.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName() + "");
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, product.getCartQty() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
            bundle.putInt(FirebaseAnalytics.Param.PRICE, product.getPrice_display());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
            Bundle params = new Bundle();
            // The item goes in as a single nested Bundle under ITEMS, whereas the list methods
            // below use a parcelable list of bundles.
            params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        } else {
            Log.e(TAG, "Product is null");
        }
    }

    /**
     * Post add to cart event with a quantity of one
     *
     * @param cartDetailItem
     */
    public void postAddToCartEvent(Product cartDetailItem) {
        // Uses the same item layout as the detail event, except that quantity is fixed at 1
        // whatever the product's cart quantity.
        if (cartDetailItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartDetailItem.getId() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartDetailItem.getName() + "");
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
            bundle.putInt(FirebaseAnalytics.Param.PRICE, cartDetailItem.getPrice_display());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
            Bundle params = new Bundle();
            params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
        } else {
            Log.e(TAG, "Product is null");
        }
    }

    /**
     * Post remove from cart event with a quantity of one
     *
     * @param cartDetailItem
     */
    public void postRemoveFromCartEvent(Product cartDetailItem) {
        // Mirrors the add-to-cart event with quantity fixed at 1, so the event reports one unit
        // regardless of the product's cart quantity.
        if (cartDetailItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cartDetailItem.getId() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartDetailItem.getName() + "");
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
            bundle.putInt(FirebaseAnalytics.Param.PRICE, cartDetailItem.getPrice_display());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
            Bundle params = new Bundle();
            params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, params);
        } else {
            Log.e(TAG, "Product is null");
        }
    }

    /**
     * Post select content event for a selected product.
     *
     * @param productDetails
     */
    public void postProductClickSelectEvent(Product productDetails) {
        // Has the same fields as the detail event but is logged as select content; quantity is the
        // cart quantity, which may differ from 1.
        if (productDetails != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.getId() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.getName() + "");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, productDetails.getCartQty() + "");
            bundle.putInt(FirebaseAnalytics.Param.PRICE, productDetails.getPrice_display());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
            Bundle params = new Bundle();
            params.putBundle(FirebaseAnalytics.Param.ITEMS, bundle);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } else {
            Log.e(TAG, "Product is null");
        }
    }

    /**
     * Event to identify the results returned by the user searching for a product.
     *
     * @param searchResultList
     * @param query
     */
    public void postSearchResultEvent(List<Product> searchResultList, String query) {
        // A null or empty list logs an error and no event is sent. Null entries are skipped, yet
        // INDEX keeps the list position: for [A, null, B] the event carries two items with indices
        // 0 and 2.
        if (searchResultList != null && searchResultList.size() > 0) {
            ArrayList<Parcelable> impressionItems = new ArrayList<>();
            for (int i = 0; i < searchResultList.size(); i++) {
                Bundle bundle = new Bundle();
                Product productDetails = searchResultList.get(i);
                if (productDetails != null) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.getId() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.getName() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
                    bundle.putString(FirebaseAnalytics.Param.QUANTITY, productDetails.getCartQty() + "");
                    bundle.putInt(FirebaseAnalytics.Param.PRICE, productDetails.getPrice_display());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
                    // Stored with putLong although i is an int. It records the position in the
                    // input list, not among the items actually sent.
                    bundle.putLong(FirebaseAnalytics.Param.INDEX, i);
                    impressionItems.add(bundle);
                } else {
                    Log.e(TAG, "searchResultList Product is null");
                }
            }
            // The outer bundle carries the item list, the raw query under a custom search_query
            // key, and a fixed list name.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, impressionItems);
            bundle.putString("search_query", query);
            bundle.putString(FirebaseAnalytics.Param.ITEM_LIST, "Search Results");
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
        } else {
            Log.e(TAG, "searchResultList list is empty");
        }
    }

    /**
     * 1st checkout step event, logged as begin checkout and checkout option
     *
     * @param checkOutItems
     */
    public void postCheckOutStep1Event(List<Product> checkOutItems) {
        // Items are built as in the search event, positions included. One params bundle, marked
        // step 1 with the option text, is then logged under two event names.
        if (checkOutItems != null && checkOutItems.size() > 0) {
            ArrayList<Parcelable> bundles = new ArrayList<>();
            for (int i = 0; i < checkOutItems.size(); i++) {
                Bundle bundle = new Bundle();
                Product productDetails = checkOutItems.get(i);
                if (productDetails != null) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.getId() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.getName() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
                    bundle.putString(FirebaseAnalytics.Param.QUANTITY, productDetails.getCartQty() + "");
                    bundle.putInt(FirebaseAnalytics.Param.PRICE, productDetails.getPrice_display());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
                    bundle.putLong(FirebaseAnalytics.Param.INDEX, i);
                    bundles.add(bundle);
                } else {
                    Log.e(TAG, "mCheckOutItemList1 Product is null");
                }
            }

            Bundle params = new Bundle();
            params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, bundles);
            params.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
            params.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "Proceed to checkout");
            // Both events receive the same Bundle object, so begin checkout and set checkout
            // option carry identical items, step and option.
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SET_CHECKOUT_OPTION, params);
        } else {
            Log.e(TAG, "mCheckOutItemList1 list is empty");
        }
    }

    /**
     * 2nd checkout step event, logged as checkout progress and checkout option
     *
     * @param checkOutItems
     */
    public void postCheckOutStep2Event(List<Product> checkOutItems) {
        // Uses the same item building as step 1; only the step number, the option text and the
        // first event name differ.
        if (checkOutItems != null && checkOutItems.size() > 0) {
            ArrayList<Parcelable> bundles = new ArrayList<>();
            for (int i = 0; i < checkOutItems.size(); i++) {
                Bundle bundle = new Bundle();
                Product productDetails = checkOutItems.get(i);
                if (productDetails != null) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.getId() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.getName() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
                    bundle.putString(FirebaseAnalytics.Param.QUANTITY, productDetails.getCartQty() + "");
                    bundle.putInt(FirebaseAnalytics.Param.PRICE, productDetails.getPrice_display());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
                    bundle.putLong(FirebaseAnalytics.Param.INDEX, i);
                    bundles.add(bundle);
                } else {
                    Log.e(TAG, "mCheckOutItemList2 Product is null");
                }
            }

            Bundle params = new Bundle();
            params.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, bundles);
            params.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
            params.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "Proceed to payment");
            // This event name is a string literal rather than a FirebaseAnalytics.Event constant,
            // so renaming it means editing this line.
            mFireBaseAnalytics.logEvent("checkout_progress", params);
            mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SET_CHECKOUT_OPTION, params);
        } else {
            Log.e(TAG, "mCheckOutItemList2 list is empty");
        }
    }


    /**
     * event is to track successful user transactions once the user has completed any purchase
     *
     * @param successPurchaseItems
     * @param transactionId
     * @param grandTotal
     */

    public void postSuccessfulPurchaseEvent(List<Product> successPurchaseItems, String transactionId, int grandTotal, String appliedCouponCode) {
        // Uses isEmpty where the other list methods compare size with zero. The effect is the
        // same: null or empty input logs an error and sends nothing.
        if (successPurchaseItems != null && !successPurchaseItems.isEmpty()) {
            ArrayList<Parcelable> successPurchaseItemArray = new ArrayList<>();
            for (int i = 0; i < successPurchaseItems.size(); i++) {
                Bundle bundle = new Bundle();
                Product productDetails = successPurchaseItems.get(i);
                if (productDetails != null) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.getId() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.getName() + "");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "");
                    bundle.putString(FirebaseAnalytics.Param.QUANTITY, productDetails.getCartQty() + "");
                    bundle.putInt(FirebaseAnalytics.Param.PRICE, productDetails.getPrice_display());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
                    bundle.putLong(FirebaseAnalytics.Param.INDEX, i);
                    successPurchaseItemArray.add(bundle);

                } else {
                    Log.e(TAG, "successPurchaseItem product is null");
                }
            }


            // Order-level fields sit beside the item list: the transaction id as given, a fixed
            // affiliation label, and grandTotal as VALUE. That value is taken from the caller
            // rather than summed from item prices.
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, successPurchaseItemArray);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
            bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "ShopApp - Android App");
            bundle.putInt(FirebaseAnalytics.Param.VALUE, grandTotal);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, AppConstant.CURRENCY);
            // The coupon is added only for a non-null, non-empty code, so a purchase without a
            // coupon has no coupon key at all.
            if (null != appliedCouponCode && !appliedCouponCode.isEmpty()) {
                bundle.putString(FirebaseAnalytics.Param.COUPON, appliedCouponCode);
            }

            // Logged under a literal event name; the items and order totals all travel in this
            // single bundle.
            mFireBaseAnalytics.logEvent("ecommerce_purchase", bundle);
        } else {
            Log.e(TAG, "successPurchaseItems list is empty");
        }
    }


    /**
     * Uses the campaign name itself as the event name and also stores it under a campaign key, so
     * each distinct campaign appears as its own event. Medium and source are passed through
     * unchanged.
     */
    public void logNotificationCampaignEvent(String campaignName, String campaignMedium, String campaignSource) {
        Bundle bundle = new Bundle();
        bundle.putString("campaign", campaignName);
        bundle.putString(FirebaseAnalytics.Param.MEDIUM, campaignMedium);
        bundle.putString(FirebaseAnalytics.Param.SOURCE, campaignSource);
        mFireBaseAnalytics.logEvent(campaignName, bundle);
    }

    /**
     * With a null notification the event is still logged, just with an empty bundle. Otherwise the
     * banner type goes in as category and the reference id as item id.
     */
    public void logCustomNotificationEvent(String eventName, NotificationPOJO notificationPOJO) {
        Bundle bundle = new Bundle();
        if (notificationPOJO != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, notificationPOJO.getBanner_type());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, notificationPOJO.getRefrence_id());

        }
        mFireBaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Passes the caller's name and bundle straight through, with no null or empty check.
     */
    public void logCustomEvent(String eventName, Bundle bundle) {
        mFireBaseAnalytics.logEvent(eventName, bundle);
    }


    /**
     * Static, so it needs no instance or context. Subscribes this device to the abandon-cart
     * messaging topic; the completion listener is empty, so the outcome is not observed.
     */
    public static void subcribeToAbondonCart() {
        FirebaseMessaging.getInstance().subscribeToTopic("topic_abandon_cart_users")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Leaves the same topic, so the string must match the one in subcribeToAbondonCart for the two
     * calls to pair up. No completion listener is attached.
     */
    public static void unsubcribeToAbondonCart() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("topic_abandon_cart_users");
    }


}
