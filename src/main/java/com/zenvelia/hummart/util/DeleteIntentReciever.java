/*
 * On every broadcast it receives, logs a notification-dismiss analytics event, then logs a
 * campaign event if the intent carries a campaign name.
 */
package com.zenvelia.hummart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteIntentReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FireBaseAnalyticsUtil analyticsUtil = new FireBaseAnalyticsUtil(context);
        analyticsUtil.logCustomNotificationEvent(AppConstant.NOTIFICATION_DISMISS, null);
        logCampaignEvent(intent,analyticsUtil);
    }

    private void logCampaignEvent(Intent intent,FireBaseAnalyticsUtil analyticsUtil){
        // Only intents with a campaign_name extra produce the second event. It is logged under the
        // campaign's own name, with medium Push and source Android.
        if(intent.hasExtra("campaign_name")){
            String campaign = intent.getStringExtra("campaign_name");
            analyticsUtil.logNotificationCampaignEvent(campaign,"Push","Android");
        }
    }
}
