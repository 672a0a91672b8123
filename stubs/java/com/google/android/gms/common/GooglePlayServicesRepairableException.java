package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' GooglePlayServicesRepairableException: Play Services needs
 * an action from the person before the call can succeed.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
