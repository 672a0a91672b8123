package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login takes the first AccountManager account of
 * type "com.facebook.auth.login" and, like a login screen, answers through the registered
 * CallbackManager on the main Looper: onSuccess with token "facebook-token:&lt;accountName&gt;",
 * onCancel without an account, onError when AccountManager refuses.
 */
public class LoginManager {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    /** AccountManager user-data keys read from the account: the person's id and the token's expiry (ms). */
    public static final String USER_DATA_ID = "id";
    public static final String USER_DATA_EXPIRES = "expires";
    /** The request code under which logins answer the CallbackManager. */
    public static final int REQUEST_CODE = 0xFB01;

    private static final String TOKEN_PREFIX = "facebook-token:";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_EXPIRES = "expires";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ERROR = "error";
    private static LoginManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CallbackManager mCallbackManager;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Later logins answer through this CallbackManager to this callback.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> deliver(resultCode, data, callback));
    }

    /**
     * Logs in with the device's Facebook account; the outcome arrives after the current message.
     * Without a registered callback nothing is reported.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager callbackManager = mCallbackManager;
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        try {
            AccountManager accountManager = AccountManager.get(activity);
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                data.putExtra(EXTRA_ACCOUNT, accounts[0].name);
                data.putExtra(EXTRA_ID, accountManager.getUserData(accounts[0], USER_DATA_ID));
                data.putExtra(EXTRA_EXPIRES, accountManager.getUserData(accounts[0], USER_DATA_EXPIRES));
                data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
                resultCode = Activity.RESULT_OK;
            }
        } catch (SecurityException e) {
            data.putExtra(EXTRA_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        final int code = resultCode;
        if (callbackManager != null) {
            mMainHandler.post(() -> callbackManager.onActivityResult(REQUEST_CODE, code, data));
        }
    }

    /**
     * Clears the current token and profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK || name == null) {
            callback.onCancel();
        } else {
            Date expires;
            try {
                String expiresMillis = data.getStringExtra(EXTRA_EXPIRES);
                expires = expiresMillis == null ? null : new Date(Long.parseLong(expiresMillis));
            } catch (NumberFormatException e) {
                callback.onError(new FacebookException("Bad token expiry: " + e.getMessage()));
                return;
            }
            String id = data.getStringExtra(EXTRA_ID);
            ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(TOKEN_PREFIX + name,
                    permissions == null ? new HashSet<>() : new HashSet<>(permissions), expires);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(id != null ? id : name, name));
            callback.onSuccess(new LoginResult(token));
        }
    }
}
