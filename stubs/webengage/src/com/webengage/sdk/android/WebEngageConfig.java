// Stand-in for the WebEngage SDK's configuration: the licence key and the debug switch.
package com.webengage.sdk.android;

public class WebEngageConfig {
    private final String webEngageKey;
    private final boolean debugMode;

    private WebEngageConfig(Builder builder) {
        this.webEngageKey = builder.webEngageKey;
        this.debugMode = builder.debugMode;
    }

    public String getWebEngageKey() {
        return webEngageKey;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private String webEngageKey;
        private boolean debugMode;

        public Builder setWebEngageKey(String webEngageKey) {
            this.webEngageKey = webEngageKey;
            return this;
        }

        /** In debug mode every tracked call is logged. */
        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
