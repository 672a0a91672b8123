package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: why a Facebook login failed.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
