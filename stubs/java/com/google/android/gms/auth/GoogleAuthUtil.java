package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for Google Play Services' GoogleAuthUtil. A token for a "com.google" account in
 * AccountManager is the server code "google-code:&lt;accountName&gt;", which the stand-in backend
 * turns back into the person's e-mail.
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String CODE_PREFIX = "google-code:";

    private GoogleAuthUtil() {
    }

    /**
     * Returns the code for the named account. When that account is not on the device the person
     * must pick or add one first: the exception carries the platform's account chooser.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws UserRecoverableAuthException {
        if (accountName == null || scope == null) {
            throw new IllegalArgumentException("accountName and scope are required");
        }
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return CODE_PREFIX + accountName;
            }
        }
        throw new UserRecoverableAuthException("No Google account " + accountName,
                AccountManager.newChooseAccountIntent(null, null,
                        new String[]{GOOGLE_ACCOUNT_TYPE}, null, null, null, null));
    }

    /**
     * Drops the token from AccountManager's cache, so the next getToken is asked afresh.
     */
    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
