package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' CommonStatusCodes: the status codes the stand-ins report.
 */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    /** Nothing saved or signed in for the call to return. */
    public static final int SIGN_IN_REQUIRED = 4;
    /** The GoogleApiClient used was not connected. */
    public static final int API_NOT_CONNECTED = 17;
}
