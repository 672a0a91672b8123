package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil: names a ConnectionResult error code.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * The name of the code, for example "SIGN_IN_REQUIRED".
     */
    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
