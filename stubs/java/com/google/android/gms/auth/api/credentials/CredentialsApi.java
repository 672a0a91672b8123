package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Services' CredentialsApi (Smart Lock). The last credential saved is
 * kept in SharedPreferences; a request returns it, or SIGN_IN_REQUIRED (no resolution) when none
 * is saved or the request does not take password credentials.
 */
public class CredentialsApi {
    private static final String PREFS = "gms_smartlock_credentials";
    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    /**
     * Looks up the saved credential. Needs a connected client.
     */
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new CredentialRequestResult(
                    new Status(CommonStatusCodes.API_NOT_CONNECTED, null), null));
        }
        SharedPreferences prefs = prefs(client);
        String id = prefs.getString(KEY_ID, null);
        String accountType = prefs.getString(KEY_ACCOUNT_TYPE, null);
        boolean acceptable = accountType != null || request.isPasswordLoginSupported();
        if (id == null || !acceptable) {
            return new PendingResult<>(new CredentialRequestResult(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, null), null));
        }
        Credential credential = new Credential(id, prefs.getString(KEY_PASSWORD, null), accountType);
        return new PendingResult<>(new CredentialRequestResult(
                new Status(CommonStatusCodes.SUCCESS, null), credential));
    }

    /**
     * Saves the credential in place of any saved before. Needs a connected client.
     */
    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED, null));
        }
        prefs(client).edit()
                .putString(KEY_ID, credential.getId())
                .putString(KEY_PASSWORD, credential.getPassword())
                .putString(KEY_ACCOUNT_TYPE, credential.getAccountType())
                .apply();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, null));
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
