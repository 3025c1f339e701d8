// Stand-in for the WebEngage SDK's analytics: events sent to the tracking endpoint.
package com.webengage.sdk.android;

import android.content.Intent;

import java.util.Collections;
import java.util.Map;

public class Analytics {
    private final WebEngage webEngage;

    Analytics(WebEngage webEngage) {
        this.webEngage = webEngage;
    }

    public void track(String eventName, Map<String, ? extends Object> attributes) {
        webEngage.send("event", eventName, attributes);
    }

    /** Tracks the install, with the referrer of the install broadcast. */
    public void installed(Intent intent) {
        webEngage.send("event", "app_installed", Collections.singletonMap("referrer", intent.getStringExtra("referrer")));
    }
}
