// Stand-in for the WebEngage SDK's call-to-action of a push: an action id and its text.
package com.webengage.sdk.android.actions.render;

public class CallToAction {
    private final String id;
    private final String text;

    public CallToAction(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
