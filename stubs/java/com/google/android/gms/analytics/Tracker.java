package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics' Tracker: nothing is sent anywhere; each hit, merged with the
 * fields set on the tracker, is written to android.util.Log.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private final Map<String, String> mFields = new HashMap<>();

    /**
     * @param context names the app, sent with every hit as "&amp;aid"
     */
    public Tracker(Context context) {
        mFields.put("&aid", context.getPackageName());
    }

    /**
     * Sets a field sent with every later hit; a null value removes it.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    /**
     * The screen name ("&amp;cd") for later hits.
     */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Logs the hit's fields over the tracker's own.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(mFields);
        fields.putAll(hit);
        Log.i(TAG, "hit " + fields);
    }
}
