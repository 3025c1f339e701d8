// Stand-in for the WebEngage SDK's utility class: the two helpers the app's utils.a.d calls.
package com.webengage.sdk.android.utils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;

public final class k {

    /**
     * Serialises a request body map as JSON; nested maps and lists become JSON objects and arrays.
     */
    public static String a(Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * True when the response body is gzip-encoded, so it must be read through a GZIPInputStream.
     */
    public static boolean a(HttpURLConnection connection) {
        return "gzip".equalsIgnoreCase(connection.getContentEncoding());
    }
}
