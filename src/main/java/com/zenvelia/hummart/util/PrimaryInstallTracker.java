/*
 * Hands every broadcast this receiver gets to the WebEngage SDK's install tracking, without
 * checking the intent itself.
 */
package com.zenvelia.hummart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.webengage.sdk.android.WebEngage;

public class PrimaryInstallTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        WebEngage.get().analytics().installed(intent);
    }
}
