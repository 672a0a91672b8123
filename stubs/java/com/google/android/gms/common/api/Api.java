package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api: names one service a GoogleApiClient is built with, and
 * whether that service needs a signed-in Google account.
 */
public final class Api {
    private final String mName;
    private final boolean mRequiresSignIn;

    public Api(String name, boolean requiresSignIn) {
        mName = name;
        mRequiresSignIn = requiresSignIn;
    }

    /**
     * True when connecting needs a "com.google" account on the device.
     */
    public boolean requiresSignIn() {
        return mRequiresSignIn;
    }

    @Override
    public String toString() {
        return mName;
    }
}
