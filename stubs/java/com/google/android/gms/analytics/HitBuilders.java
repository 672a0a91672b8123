package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: each builder makes the field map of one hit.
 */
public class HitBuilders {
    /**
     * Stand-in for HitBuilders.ScreenViewBuilder: a screen view hit ("&amp;t" = "screenview"); the
     * screen name comes from the Tracker that sends it.
     */
    public static class ScreenViewBuilder {
        private final Map<String, String> mFields = new HashMap<>();

        public ScreenViewBuilder() {
            mFields.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }
}
