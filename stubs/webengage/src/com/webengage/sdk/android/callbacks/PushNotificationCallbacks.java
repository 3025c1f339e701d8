// Stand-in for the WebEngage SDK's push callbacks, called by WebEngage.receive and by the clicks on the
// notification it shows.
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;

public interface PushNotificationCallbacks {
    /** May return changed data to show instead; null keeps the data. */
    PushNotificationData onPushNotificationReceived(Context context, PushNotificationData data);

    void onPushNotificationShown(Context context, PushNotificationData data);

    /** True when the click was handled (the SDK then opens nothing). */
    boolean onPushNotificationClicked(Context context, PushNotificationData data);

    void onPushNotificationDismissed(Context context, PushNotificationData data);

    boolean onPushNotificationActionClicked(Context context, PushNotificationData data, String actionId);
}
