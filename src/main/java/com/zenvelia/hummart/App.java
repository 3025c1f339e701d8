/*
 * Holds process-wide state for the app: a static reference to itself, a pruned category tree,
 * product attribute and city lists, and a pair of fields that keep one alert dialog on screen at a
 * time. On process start, onCreate sets the static instance and initialises Firebase, Fresco and
 * shared preferences. It then requests a security provider update and registers WebEngage with a
 * key read from a native library. The Firebase instance token is handed to WebEngage once it
 * arrives. Screens reach these helpers through getInstance; BaseActivity, for example, forwards
 * its toasts here.
 */
package com.zenvelia.hummart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.CityModel;
import com.zenvelia.hummart.model.HomePageBannerModel;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.Helper;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends MultiDexApplication {

    /**
     * Log tag for the security provider messages, including the install failure caught in
     * upgradeSecurityProvider.
     */
    public static final String TAG = "Security";
    /**
     * Set in onCreate, so getInstance returns null until then.
     */
    private static App mInstance;

    /**
     * Root of the category tree as pruned by setCategories; it stays null until a non-null tree is
     * set.
     */
    private CategoryModel categories;
    private List<ProductAttributeModel> productAttributes =  new ArrayList<>();
    private List<CityModel> cities = new ArrayList<>();

    /**
     * Shared by showExceedItemAlertDialog, its OK button and refreshDialogParameters to keep one
     * alert on screen at a time.
     */
    private boolean isDialogVisible;
    private String dialogMessage = "";

    static {
        // Runs when the class loads, before onCreate, so the native getWebEngageKey can be
        // resolved when createWebEngageConfig calls it.
        System.loadLibrary("native-lib");
    }

    /**
     * Only logs the result of the asynchronous install; neither callback retries or uses the
     * recovery intent.
     */
    private static class MyProviderInstallListener implements
            ProviderInstaller.ProviderInstallListener {
        public void onProviderInstalled() {
            Log.e(TAG, "New security provider installed.");

        }

        public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
            Log.e(TAG, "New security provider install failed.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so code run by the initialisers below can already reach the app through
        // getInstance.
        mInstance = this;
        // Firebase is initialised before firebaseInstanceForWebEngage asks FirebaseInstanceId for
        // a token.
        FirebaseApp.initializeApp(this);

        // Initialize the Facebook Fresco library
        Fresco.initialize(this);
        AppSharedPref.init(getApplicationContext());

        upgradeSecurityProvider();

        // for registering with web engage

        createWebEngageConfig();
        // Runs after createWebEngageConfig has registered the WebEngage lifecycle callbacks; the
        // token itself is delivered later through RegistrationTokenListener.
        firebaseInstanceForWebEngage();

        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
    }

    private void firebaseInstanceForWebEngage() {
        // The fetch is asynchronous and only success is handled, so a failed fetch sends no
        // registration ID from here.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new RegistrationTokenListener());

    }

    private void createWebEngageConfig() {
        // The key comes from the native method loaded by the static block, and the config takes
        // effect through activity lifecycle callbacks rather than a direct init call.
        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey(getWebEngageKey())
                .setDebugMode(true)
                .build();

        this.registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));
    }

    private static class RegistrationTokenListener implements OnSuccessListener<InstanceIdResult> {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
            String refreshedToken = instanceIdResult.getToken();
            // Hands the current token to WebEngage as this install's registration ID.
            WebEngage.get().setRegistrationID(refreshedToken);
        }
    }


    public void setBanners(List<HomePageBannerModel> homePageBannerModelList) {
    }

    /**
     * Installs an updated security provider asynchronously if needed.
     */
    private void upgradeSecurityProvider() {
        try {
            // Asynchronous, so onCreate does not wait for the provider; the listener reports the
            // outcome later.
            ProviderInstaller.installIfNeededAsync(this, new MyProviderInstallListener());
        } catch (Exception e) {
            // Any exception thrown while starting the install is logged and startup continues.
            Log.e(TAG, "Unknown issue trying to install a new security provider", e);
        }
    }

    static native String getWebEngageKey();

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void showToast(String msg) {
        String message = "" + msg;
        // A timeout message is swapped for a placeholder string; null is shown as text, as BaseActivity does.
        if (msg != null && msg.equalsIgnoreCase(getString(R.string.error_time_out))) {
            message = getString(R.string.error_time_out_placeholder);
        }
        // The timeout check ignores case. The result is capitalised by Helper and shown as a short
        // toast on the application context, so no activity is needed.
        Toast.makeText(getApplicationContext(), Helper.capitalizeFirstLetter(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same timeout mapping as showToast, with a long toast and no empty-string concatenation, so
     * msg reaches Helper.capitalizeFirstLetter as given; BaseActivity callers pass it already
     * concatenated.
     */
    public void showToastLong(String msg) {
        String message = msg;
        if (msg != null && msg.equalsIgnoreCase(getString(R.string.error_time_out))) {
            message = getString(R.string.error_time_out_placeholder);
        }
        Toast.makeText(getApplicationContext(), Helper.capitalizeFirstLetter(message), Toast.LENGTH_LONG).show();
    }

    public CategoryModel getCategories() {
        return categories;
    }

    /**
     * Prunes the given tree in place, then stores it. First-level children with is_active 0 are
     * removed, then inactive second-level children, then third-level children with product_count
     * 0. For example, a root with A (active) and B (inactive), where A holds C (active) with D
     * (count 0) and E (count 5), ends as root, A, C, E. A null argument keeps the previous tree.
     * The passed object itself is changed, and its lists must allow Iterator.remove.
     */
    public void setCategories(final CategoryModel categories) {
        if (categories != null) {
            List<CategoryModel> categoryModels = categories.getChildren();
            for (Iterator<CategoryModel> iterator = categoryModels.iterator(); iterator.hasNext(); ) {
                CategoryModel catModel = iterator.next();
                if (catModel.getIs_active() == 0) {
                    iterator.remove();
                } else {
                    for (Iterator<CategoryModel> catIterator = catModel.getChildren().iterator(); catIterator.hasNext(); ) {
                        CategoryModel childLevel2Model = catIterator.next();
                        if (childLevel2Model.getIs_active() == 0) {
                            catIterator.remove();
                        } else {
                            for (Iterator<CategoryModel> childLevel3Iterator = childLevel2Model.getChildren().iterator(); childLevel3Iterator.hasNext(); ) {
                                CategoryModel childLevel3Model = childLevel3Iterator.next();
                                if (childLevel3Model.getProduct_count() == 0) {
                                    childLevel3Iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
            // Sets back the same list that was pruned through its iterator.
            categories.setChildren(categoryModels);
            this.categories = categories;
        }
    }

    public List<ProductAttributeModel> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(List<ProductAttributeModel> productAttributeModels) {
        // Stores the given reference, so later changes to that list show through
        // getProductAttributes.
        this.productAttributes = productAttributeModels;
    }

    /**
     * Shows a non-cancelable alert on the given context, mapping the timeout string as the toasts
     * do.
     */
    public void showExceedItemAlertDialog(final Context context, String msg) {
        final String message;
        if (msg != null && msg.equalsIgnoreCase(getString(R.string.error_time_out))) {
            message = getString(R.string.error_time_out_placeholder);
        } else {
            message = msg;
        }

        // Returns early when a dialog is already flagged as shown, or when message equals
        // dialogMessage. This class only ever sets dialogMessage to the empty string, so an empty
        // message is also skipped.
        if (isDialogVisible || dialogMessage.equals(message)) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        // The dialog is not cancelable, so this OK button is its only way to close. It clears both
        // fields so the next call can show a new dialog.
        dialogBuilder.setPositiveButton(R.string.ok, (dialog, id) -> {

            isDialogVisible = false;
            dialogMessage = "";
            dialog.dismiss();
        });
        try {
            AlertDialog alert = dialogBuilder.create();
            alert.setCancelable(false);
            if (!alert.isShowing()) {
                alert.show();
                // Set only after show returns, so if create or show throws, the flag stays false
                // and the next call tries again.
                isDialogVisible = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CART_ERROR", "showExceedItemAlertDialog: " + e.getMessage());
        }

    }

    /**
     * Clears the guard without dismissing anything, so a new dialog can be shown even while an
     * earlier one is still on screen.
     */
    public void refreshDialogParameters(){
        dialogMessage = "";
        isDialogVisible = false;
    }

    public List<CityModel> getCities() {
        return cities;
    }

    public void setCities(List<CityModel> cityModels) {
        this.cities = cityModels;
    }

}
