/*
 * Logs Answers events locally; getInstance needs no set-up, unlike Answers, which throws before
 * Fabric is initialized.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics' Answers: events are not sent; each is written to android.util.Log.
 */
public class Answers {
    private static final String TAG = "Answers";
    private static Answers sInstance;

    public static synchronized Answers getInstance() {
        if (sInstance == null) {
            sInstance = new Answers();
        }
        return sInstance;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, event.toString());
    }
}
