package com.zenvelia.hummart.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.zenvelia.hummart.App;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.LabelValueModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network state, category and attribute lookups in the
 * caches held by App, product and search-hit prices, formatting and small system intents.
 */
public class Helper {

    /**
     * Auto-start / protected-app settings screens of OEMs that stop background apps; the first one
     * that exists on the device is offered once.
     */
    private static final Intent[] POWER_MANAGER_INTENTS = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"))
    };

    /**
     * A missing connectivity service or no active network both count as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Called from activities and from a service; a context that cannot show a dialog shows nothing.
     */
    public static void showInternetErrorDialog(Context context) {
        // Creating or showing the dialog can throw when the context has no window. The catch logs
        // the trace so the caller carries on.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.no_internet);
            builder.setMessage(R.string.connection);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ANDROID_ID can differ per signing key and user, and can change after a factory reset.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and then the height is
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can be null. An empty string is returned only when the package lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Not rounded. For example, 16 dp at density 2.0 gives 32.0 px.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // A view that is not attached has no window token, and then nothing is hidden.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Searches the whole cached category tree, root included; null when the tree is not loaded
     * or has no such id.
     */
    public static CategoryModel getCategoryById(int categoryId) {
        return findCategory(App.getInstance().getCategories(), categoryId);
    }

    /**
     * Depth-first and pre-order: a node is checked before its children, and the first match wins.
     * A node with null children is a leaf.
     */
    private static CategoryModel findCategory(CategoryModel category, int categoryId) {
        if (category == null) {
            return null;
        }
        if (category.getId() == categoryId) {
            return category;
        }
        if (category.getChildren() != null) {
            for (CategoryModel child : category.getChildren()) {
                CategoryModel found = findCategory(child, categoryId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * "" when the category is not in the cached tree.
     */
    public static String getCategoryName(int categoryId) {
        CategoryModel category = getCategoryById(categoryId);
        return category != null ? category.getName() : "";
    }

    public static String getCategoryImage(String categoryId) {
        // The id goes into the path as given, without encoding. A null id gives "null.jpg".
        return "https://store.example/media/catalog/categoryImage/" + categoryId + ".jpg";
    }

    /**
     * Label of the option with the given value of the attribute with the given code, from the
     * cached product attributes; for example the unit of an "option" value or the title of a
     * banner filtering by an attribute. "" when not found.
     */
    public static String getProductAttributeLabel(String attributeCode, String value) {
        List<ProductAttributeModel> attributes = App.getInstance().getProductAttributes();
        if (attributes != null) {
            for (ProductAttributeModel attribute : attributes) {
                // The attribute code is compared ignoring case, but the option value must match
                // exactly. The label is returned as stored, so it can be null even though "not
                // found" gives "".
                if (attribute.getAttribute_code() != null && attribute.getAttribute_code().equalsIgnoreCase(attributeCode)
                        && attribute.getOptions() != null) {
                    for (LabelValueModel option : attribute.getOptions()) {
                        if (option.getValue() != null && option.getValue().equals(value)) {
                            return option.getLabel();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Thumbnail path from the "thumbnail" custom attribute; null when there is none.
     */
    public static String getProductThumbnail(List<ProductAttributeModel> customAttributes) {
        if (customAttributes != null) {
            for (ProductAttributeModel attribute : customAttributes) {
                // The first thumbnail attribute that has a value wins.
                if ("thumbnail".equalsIgnoreCase(attribute.getAttribute_code()) && attribute.getValue() != null) {
                    return attribute.getValue().toString();
                }
            }
        }
        return null;
    }

    /**
     * Quantity of the product in the cart, 0 when it is not there.
     */
    public static int getProductQty(Context context, int productId) {
        // Lines are matched by product id only, and the first matching line wins.
        for (Product product : CartManager.getInstance().getCartProducts()) {
            if (product.getId() == productId) {
                return product.getCartQty();
            }
        }
        return 0;
    }

    /**
     * Gives the product the quantity and cart line it has in the cart, so a change updates that line.
     */
    public static void syncWithCart(Product product) {
        int qty = 0;
        // There is no break, so the last matching line sets both values. When there is no match,
        // the quantity becomes 0 but the cart item id keeps its old value.
        for (Product inCart : CartManager.getInstance().getCartProducts()) {
            if (inCart.getId() == product.getId()) {
                qty = inCart.getCartQty();
                product.setCartItemId(inCart.getCartItemId());
            }
        }
        product.setCartQty(qty);
    }

    /**
     * The search hit's sku, which may be a JSON array of skus (its first one is taken).
     */
    public static String getSkuOfProduct(JSONObject hit) {
        // optJSONArray gives null when sku is a plain string. An empty array gives "" from
        // optString(0), and a missing key also gives "".
        JSONArray skus = hit.optJSONArray("sku");
        if (skus != null) {
            return skus.optString(0);
        }
        return hit.optString("sku");
    }

    /**
     * Whole-rupee price of a search hit, read like ProductJsonParser does. The display price is
     * the selling price: the min price of a bundle, else the special price when it is valid, else
     * the regular price. The cut-off price is the old price (a bundle's max price, else the
     * regular price) when it is above the selling price, else 0.
     */
    public static int getRelevantPrice(Context context, JSONObject hit, boolean displayPrice, boolean cutOffPrice) {
        int oldPrice;
        int sellingPrice;
        // A missing type_id reads as "", so the comparison cannot throw. optInt gives 0 for
        // missing or non-numeric prices and truncates fractions, e.g. 1449.99 becomes 1449.
        if (hit.optString("type_id").equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
            oldPrice = hit.optInt(AppConstant.PARAM_BUNDLE_MAX_PRICE);
            sellingPrice = hit.optInt(AppConstant.PARAM_BUNDLE_MIN_PRICE);
        } else {
            oldPrice = hit.optInt("regular_price");
            // The special price applies only when the flag is exactly 1. Example: regular 320 and
            // valid special 280 give display 280 and cut-off 320.
            sellingPrice = hit.optInt("special_price_valid") == 1 ? hit.optInt("special_price") : oldPrice;
        }
        // displayPrice wins over cutOffPrice. When both are false, the result is 0.
        if (displayPrice) {
            return sellingPrice;
        }
        // An equal or lower old price gives 0, so no struck-through price is shown.
        if (cutOffPrice && oldPrice > sellingPrice) {
            return oldPrice;
        }
        return 0;
    }

    /**
     * Percentage of price saved when shownPrice is charged; 0 for a price of 0.
     */
    public static float calculateDiscountPercentage(float price, float shownPrice) {
        if (price <= 0) {
            return 0;
        }
        // Not rounded. For example, 320 charged as 280 gives 12.5. The result is negative when
        // shownPrice is above price.
        return (price - shownPrice) / price * 100;
    }

    /**
     * The delivery charge for the subtotal, or the "free" text from the free-delivery threshold on.
     */
    public static String getDeliveryCharges(float subTotal) {
        // Only a subtotal strictly below the threshold pays. Exactly the threshold is free.
        if (subTotal < AppConstant.DELIVERY_MINIMUM_CHARGES) {
            return AppConstant.CURRENCY + AppConstant.DELIVERY_CHARGES;
        }
        return App.getInstance().getString(R.string.free);
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, using the device's default locale. The rest is kept as
        // is.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Address text for display: empty parts, "Unnamed Road" and the country are dropped, e.g.
     * "Unnamed Road, Block 5, Karachi, Pakistan" gives "Block 5, Karachi".
     */
    public static String getFormatAddress(String address) {
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        // Each part is compared whole after trimming, so "Karachi Pakistan" is kept. Trailing
        // empty parts are dropped by split.
        for (String part : address.split(",")) {
            part = part.trim();
            if (!part.isEmpty() && !part.equalsIgnoreCase("Unnamed Road") && !part.equalsIgnoreCase("Pakistan")) {
                parts.add(part);
            }
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * True when the yyyy-MM-dd date is today.
     */
    public static boolean isSameDayDelivery(String date) {
        // Locale.ENGLISH keeps the digits ASCII on every device. "Today" follows the device's time
        // zone, and the string must match exactly, so an unpadded date or one with a time never
        // matches.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()).equals(date);
    }

    /**
     * The JazzCash result token is base64url-encoded JSON of the payment response (padding cut
     * off with the URL); response code "000" means the payment went through.
     */
    public static boolean isSucessAfterDecode(String data) {
        try {
            // URL_SAFE reads '-' and '_' in place of '+' and '/'. A null token, bad base64 or a
            // non-JSON body all throw, and each counts as not paid.
            String response = new String(Base64.decode(data, Base64.URL_SAFE), "UTF-8");
            return "000".equals(new JSONObject(response).optString("pp_ResponseCode"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void shareApp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void rateApplication(Context context, String packageName) {
        try {
            // market: links need the Play Store app. Without it, the web page is opened instead,
            // and that second start is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Once per install, offers the device's auto-start settings screen (when it has one), so that
     * push notifications still arrive after the app was swiped away.
     */
    public static void startPowerSaverIntent(final Activity activity, Context context) {
        // The flag is written before the dialog shows, so it is asked once even if the user
        // cancels. A device with none of these screens never sets the flag and is checked again on
        // every call.
        if (AppSharedPref.read("POWER_SAVER_ASKED", false)) {
            return;
        }
        for (final Intent intent : POWER_MANAGER_INTENTS) {
            // Only a screen that resolves on this device is offered. The first one in the array
            // wins.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                AppSharedPref.write("POWER_SAVER_ASKED", true);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.power_saver_title)
                        .setMessage(R.string.power_saver_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A resolved screen can still refuse to start. The failure is
                                // logged and nothing else happens.
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
        }
    }
}
