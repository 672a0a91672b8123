package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Services' CredentialRequestResult: the status of a credential request
 * and, on success, the credential found.
 */
public final class CredentialRequestResult implements Result {
    private final Status mStatus;
    private final Credential mCredential;

    public CredentialRequestResult(Status status, Credential credential) {
        mStatus = status;
        mCredential = credential;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * The credential found, or null unless the status is a success.
     */
    public Credential getCredential() {
        return mCredential;
    }
}
