package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' GooglePlayServicesNotAvailableException: Play Services is
 * missing and cannot be fixed by the person.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super(GooglePlayServicesUtil.getErrorString(errorCode));
        this.errorCode = errorCode;
    }
}
