package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play Services' Auth entry point: the Smart Lock credentials service.
 */
public final class Auth {
    /** Credentials need no Google account to connect. */
    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API", false);
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
