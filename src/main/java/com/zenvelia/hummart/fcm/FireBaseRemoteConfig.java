/*
 * Checks Firebase Remote Config for a newer app version and shows an update dialog when one
 * exists. The constructor sets up the FirebaseRemoteConfig instance with a minimum fetch interval
 * of one hour and defaults from R.xml.app_config. fetchUpdates fetches and activates the values,
 * compares update_android_app_version with the installed version name, and passes the dialog texts
 * to showForceUpdate. The dialog is built once for each object and reused, and
 * alreadyAskedForUpdate keeps the same object from offering an optional update twice.
 */
package com.zenvelia.hummart.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenvelia.hummart.R;
import com.zenvelia.hummart.util.Helper;

public final class FireBaseRemoteConfig {

    private FirebaseRemoteConfig mFireBaseRemoteConfig;
    /**
     * Created on the first show and kept; its texts, buttons and cancelability stay as they were
     * set by that first call.
     */
    private AlertDialog updateDialog;
    /**
     * Set by the first optional prompt and never set by a forced one.
     */
    private boolean alreadyAskedForUpdate;

    public FireBaseRemoteConfig(){
        // FireBase remote config ...
        if (mFireBaseRemoteConfig == null){
            mFireBaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Create Fire Base Remote Config Settings ...
            final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600) // fetch at most once per hour
                    .build();
           mFireBaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Set Defaults ...
            mFireBaseRemoteConfig.setDefaultsAsync(R.xml.app_config);
        }
    }

    public void fetchUpdates(Activity activity){
        try {
            // The listener is tied to the activity, so it is removed when the activity stops, and
            // a fetch that finishes after that shows no dialog.
            mFireBaseRemoteConfig.fetchAndActivate().addOnCompleteListener
                    (activity, task -> {
                        // When the fetch fails, no dialog is shown. When it succeeds, a remote
                        // version of 2.1 against an installed 2.0 leads to the dialog.
                        if (task.isSuccessful()){
                            String title = mFireBaseRemoteConfig.getString("update_android_app_popup_title");
                            String message = mFireBaseRemoteConfig.getString("update_android_app_popup_message");
                            String storeUrl = mFireBaseRemoteConfig.getString("update_android_app_store_url");
                            boolean forceUpdate = mFireBaseRemoteConfig.getBoolean("update_android_app_force_update");
                            String positiveBtnMessage = mFireBaseRemoteConfig.getString("update_android_app_popup_positive_button");
                            String negativeBtnMessage = mFireBaseRemoteConfig.getString("update_android_app_popup_negative_button");

                            // check if installed version is lower than remote config version
                            if (mFireBaseRemoteConfig.getDouble("update_android_app_version") > Double.parseDouble(Helper.getVersionName(activity))){
                                // check if already asked user to update and forceUpdate is false return
                                if (alreadyAskedForUpdate && !forceUpdate)
                                    return;

                                // an optional update is only offered once; a forced update is shown every time
                                if (!forceUpdate)
                                    alreadyAskedForUpdate = true;

                                // show update dialog
                                showForceUpdate(activity,title, message, storeUrl, forceUpdate, positiveBtnMessage, negativeBtnMessage);
                            }
                        }
                    });
        }catch (Exception e){
            // Catches only what is thrown while the fetch is started; the completion listener runs
            // later, outside this try block.
            e.printStackTrace();
        }
    }

    /**
     * With forceUpdate set, the dialog cannot be closed by back or an outside touch, and it has no
     * negative button.
     */
    private void showForceUpdate(Context context,String title, String message, String storeUrl, boolean forceUpdate, String positiveButtonMsg, String negativeButtonMsg){
        if (updateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(!forceUpdate);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(positiveButtonMsg, (dialog, which) -> {
                try {
                    String appPackageName = context.getPackageName();
                    // Opens this package's store listing through the market scheme; if no app can
                    // handle that intent, storeUrl from the config is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                }
                // The dialog closes after either launch, even for a forced update; because a
                // forced prompt never sets alreadyAskedForUpdate, the next successful fetch shows
                // it again.
                dialog.dismiss();
            });
            if (!forceUpdate) {
                builder.setNegativeButton(negativeButtonMsg, (dialog, which) -> dialog.dismiss());
            }
            updateDialog = builder.create();
        }

        // Showing is skipped while the dialog is already visible.
        if (!updateDialog.isShowing()){
            updateDialog.show();
        }
    }
}
