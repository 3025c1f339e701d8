// Stand-in for the WebEngage SDK's push data, read from the push's message_data JSON:
// {"title": "...", "message": "...", "custom": [{"key": "...", "value": "..."}],
//  "callToActions": [{"id": "...", "text": "..."}]}
package com.webengage.sdk.android.actions.render;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A missing title or message becomes empty text through optString, while a custom entry without a
 * key, or a call to action without an id, makes the constructor throw JSONException.
 */
public class PushNotificationData {
    private final String title;
    private final String contentText;
    private final Bundle customData = new Bundle();
    private final List<CallToAction> callToActions = new ArrayList<>();

    public PushNotificationData(String messageData) throws JSONException {
        JSONObject json = new JSONObject(messageData);
        title = json.optString("title");
        contentText = json.optString("message");
        JSONArray custom = json.optJSONArray("custom");
        for (int i = 0; custom != null && i < custom.length(); i++) {
            customData.putString(custom.getJSONObject(i).getString("key"), custom.getJSONObject(i).optString("value"));
        }
        JSONArray actions = json.optJSONArray("callToActions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            callToActions.add(new CallToAction(actions.getJSONObject(i).getString("id"), actions.getJSONObject(i).optString("text")));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    /** The push's custom key/value pairs. */
    public Bundle getCustomData() {
        return customData;
    }

    public List<CallToAction> getCallToActions() {
        return callToActions;
    }
}
