package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' GoogleApiClient. connect() reports on the main Looper: a
 * client with an Api that needs sign-in connects when a "com.google" account is in
 * AccountManager (the first one, with useDefaultAccount()) and otherwise fails with
 * SIGN_IN_REQUIRED, resolvable by the platform's account chooser; other clients always connect.
 */
public class GoogleApiClient {
    private final Context mContext;
    private final List<Api> mApis;
    private final boolean mUseDefaultAccount;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishConnect = this::finishConnect;
    private volatile boolean mConnecting;
    private volatile boolean mConnected;
    private volatile String mAccountName;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<>(builder.mApis);
        mUseDefaultAccount = builder.mUseDefaultAccount;
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    /**
     * Starts connecting; the outcome reaches the callbacks on the main thread. Ignored while
     * connected or connecting.
     */
    public void connect() {
        if (!mConnected && !mConnecting) {
            mConnecting = true;
            mMainHandler.post(mFinishConnect);
        }
    }

    /**
     * Drops the connection, or a connect still pending, and forgets the account. Safe from any
     * thread.
     */
    public void disconnect() {
        mMainHandler.removeCallbacks(mFinishConnect);
        mConnecting = false;
        mConnected = false;
        mAccountName = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * For the other stand-ins: the context the client was built with.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * For the other stand-ins: the Google account name chosen on connect, or null.
     */
    public String getAccountName() {
        return mAccountName;
    }

    private void finishConnect() {
        if (!mConnecting) {
            return;
        }
        mConnecting = false;
        String accountName = null;
        if (needsSignIn()) {
            accountName = mUseDefaultAccount ? firstGoogleAccountName() : null;
            if (accountName == null) {
                Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
                ConnectionResult failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
                for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                    listener.onConnectionFailed(failure);
                }
                return;
            }
        }
        mAccountName = accountName;
        mConnected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    private boolean needsSignIn() {
        for (Api api : mApis) {
            if (api.requiresSignIn()) {
                return true;
            }
        }
        return false;
    }

    private String firstGoogleAccountName() {
        try {
            Account[] accounts = AccountManager.get(mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Stand-in for GoogleApiClient.ConnectionCallbacks: told when the client connects or is
     * suspended.
     */
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Stand-in for GoogleApiClient.OnConnectionFailedListener: told why connecting failed.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Stand-in for GoogleApiClient.Builder: collects the services, scopes and listeners.
     */
    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private boolean mUseDefaultAccount;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /**
         * Accepted and not checked: the stand-in grants every scope asked for.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Signs in with the first "com.google" account on connect. Without it a client with a
         * sign-in Api cannot connect.
         */
        public Builder useDefaultAccount() {
            mUseDefaultAccount = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
