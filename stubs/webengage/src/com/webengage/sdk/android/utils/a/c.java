// Stand-in for the WebEngage SDK's response listener, which utils.a.a keeps and utils.a.d runs on every
// fresh network response.
package com.webengage.sdk.android.utils.a;

import android.content.Context;

public interface c {
    /**
     * Gets the response and returns the one to pass on (the same or a changed copy).
     */
    g a(g response, Context context);
}
