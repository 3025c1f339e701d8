/*
 * Each getter keeps its object in a static field after the first call, so WebEngage.get() is used
 * only while that field is still null.
 */
package com.zenvelia.hummart.webengage;

import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

public class WebEngageClient {
    private static User weUser = null;
    private static Analytics weAnalytics = null;

    public static User getWeUser() {
        if (weUser == null) {
            weUser = WebEngage.get().user();
        }
        return weUser;
    }

    public static Analytics getWeAnalytics() {
        if (weAnalytics == null) {
            weAnalytics = WebEngage.get().analytics();
        }
        return weAnalytics;
    }

}
