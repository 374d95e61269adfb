// Stands in for WebEngage's WebEngageConfig (com.webengage.sdk.android): licence key, debug flag and
// the push notifications' small icon and accent colour.
package com.webengage.sdk.android;

/**
 * Only four settings are kept; the WebEngage builder offers more, such as a large push icon.
 */
public class WebEngageConfig {
    final String webEngageKey;
    final boolean debugMode;
    final int pushSmallIcon;
    final int pushAccentColor;

    private WebEngageConfig(Builder builder) {
        webEngageKey = builder.webEngageKey;
        debugMode = builder.debugMode;
        pushSmallIcon = builder.pushSmallIcon;
        pushAccentColor = builder.pushAccentColor;
    }

    public static class Builder {
        private String webEngageKey;
        private boolean debugMode;
        private int pushSmallIcon;
        private int pushAccentColor;

        public Builder setWebEngageKey(String key) {
            webEngageKey = key;
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        public Builder setPushSmallIcon(int drawableId) {
            pushSmallIcon = drawableId;
            return this;
        }

        public Builder setPushAccentColor(int color) {
            pushAccentColor = color;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
