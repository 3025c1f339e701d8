package com.zenvelia.hummart.util;

/**
 * App-wide constants: banner and shipping codes, intent keys, analytics event names, prices.
 * The stand-in server's seed data uses the same banner types, shipping codes, attribute code and
 * delivery charges (see stubs/server/seed.json).
 */
public class AppConstant {

    // banner_type values of CMS banners and push payloads; other values are product filter fields
    // ("category_id", "sku", attribute codes) or "redirectionInfo".
    public static final String BANNER_TYPE_CATEGORY = "category";
    /**
     * Matched against server and push data as exact text, so changing a value stops existing
     * banners from matching.
     */
    public static final String BANNER_TYPE_PRODUCT = "product";
    public static final String BANNER_TYPE_LANDING = "landing";

    // Auto-scroll periods of the banner pagers, in ms.
    public static final long HOME_BANNER_DELAY = 4000;
    /**
     * Both pagers advance every 4 s.
     */
    public static final long CATEGORY_BANNER_DELAY = 4000;

    public static final String CITY = "Karachi";
    public static final double HUM_MART_LAT = 24.8607;
    public static final double HUM_MART_LONG = 67.0011;

    // Display prefix of amounts; PKR is the ISO code sent with tracking events.
    public static final String CURRENCY = "Rs. ";
    /**
     * Sent with tracking events, not shown to the user.
     */
    public static final String PKR = "PKR";

    // Shown as the next delivery when no slot has been stored yet.
    public static final String DEFAULT_DATE_PRODUCT = "Tomorrow";

    // Charged below the free-delivery threshold; the threshold is replaced by the home CMS
    // block's shippingLimit.
    public static final int DELIVERY_CHARGES = 100;
    /**
     * Not final, so the runtime value can change; read it where it is needed instead of copying it
     * into another constant.
     */
    public static int DELIVERY_MINIMUM_CHARGES = 1500;

    // Analytics event names of push notifications (Firebase drops its reserved names
    // notification_receive, notification_foreground, notification_dismiss and notification_open).
    public static final String NOTIFICATION_RECEIVE = "push_notification_receive";
    /**
     * Only names that clash with a reserved name get the "push_" prefix. notification_background
     * and notification_opened are not reserved, so they stay as they are.
     */
    public static final String NOTIFICATIO_FOREGROUND = "push_notification_foreground";
    public static final String NOTIFICATION_BACKGROUND = "notification_background";
    public static final String NOTIFICATION_OPENED = "notification_opened";
    public static final String NOTIFICATION_DISMISS = "push_notification_dismiss";

    // Product type of bundles and the keys of their price range (extension attributes, search
    // hits and intent extras).
    public static final String PARAM_BUNDLE_KEY = "bundle";
    /**
     * Same text as the keys Product.getBundlePrice switches on; change both together.
     */
    public static final String PARAM_BUNDLE_MIN_PRICE = "bundle_min_price";
    public static final String PARAM_BUNDLE_MAX_PRICE = "bundle_max_price";

    // Intent extra keys.
    public static final String PARAM_DEEP_LINK_DATA = "deepLinkData";
    /**
     * Extra keys must match between the sending and the receiving screen.
     */
    public static final String PARAM_NOTIFICATION_MODEL = "notificationModel";

    // Product attribute (and search hit key) marking express delivery.
    public static final String SHIPPING_ATTRIBUTED_CODE = "express_delivery";
    // Carrier and method codes of the two shipping methods.
    public static final String SHIPPING_METHOD_EXPRESS = "express";
    /**
     * Must equal the codes the server gives its two methods.
     */
    public static final String SHIPPING_METHOD_FLAT_RATE = "flatrate";
}
