package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Crashlytics: no reports are sent; keys and the core's log and exceptions are
 * written to android.util.Log. Ready without any set-up call.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static Crashlytics sInstance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static synchronized Crashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new Crashlytics();
        }
        return sInstance;
    }

    /**
     * Records a key/value to go with later reports.
     */
    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + "=" + value);
    }
}
