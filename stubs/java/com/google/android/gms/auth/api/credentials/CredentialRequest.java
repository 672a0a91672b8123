package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Google Play Services' CredentialRequest: which kinds of saved credential a request
 * may return.
 */
public final class CredentialRequest {
    private final boolean mSupportsPasswordLogin;

    private CredentialRequest(boolean supportsPasswordLogin) {
        mSupportsPasswordLogin = supportsPasswordLogin;
    }

    /**
     * True when id/password credentials may be returned.
     */
    public boolean isPasswordLoginSupported() {
        return mSupportsPasswordLogin;
    }

    /**
     * Stand-in for CredentialRequest.Builder.
     */
    public static final class Builder {
        private boolean mSupportsPasswordLogin;

        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            mSupportsPasswordLogin = supportsPasswordLogin;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(mSupportsPasswordLogin);
        }
    }
}
