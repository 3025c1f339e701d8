// Stand-in for the WebEngage SDK's constants class: only the one value the app's utils.a.d reads.
package com.webengage.sdk.android.utils;

public final class WebEngageConstant {
    /**
     * Tag that utils.a.d puts on its thread's socket traffic (TrafficStats), so the SDK's network
     * use can be told apart from the app's.
     */
    public static final int a_3 = 0x5745;
}
