package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' CrashlyticsCore: log lines and non-fatal exceptions go to
 * android.util.Log, exceptions tagged with the user set here.
 */
public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";
    private String mUserIdentifier;
    private String mUserName;
    private String mUserEmail;

    public void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs a caught exception with the current user.
     */
    public void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal for user " + mUserIdentifier + " (" + mUserName + ", " + mUserEmail + ")", throwable);
    }

    public synchronized void setUserIdentifier(String identifier) {
        mUserIdentifier = identifier;
    }

    public synchronized void setUserName(String name) {
        mUserName = name;
    }

    public synchronized void setUserEmail(String email) {
        mUserEmail = email;
    }
}
