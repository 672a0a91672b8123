package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play Services' UserRecoverableAuthException: a token cannot be had until
 * the person acts in the screen the Intent starts.
 */
public class UserRecoverableAuthException extends Exception {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /**
     * A copy of the Intent to start for a result.
     */
    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
