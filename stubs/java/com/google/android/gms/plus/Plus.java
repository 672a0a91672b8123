package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play Services' Plus entry point: the signed-in account's name and its
 * person, both from the "com.google" account the client connected with.
 */
public final class Plus {
    /** Needs a signed-in Google account to connect. */
    public static final Api API = new Api("Plus.API", true);
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();
    /** AccountManager user-data key that may hold the person's picture URL. */
    public static final String USER_DATA_PICTURE = "picture";

    private Plus() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected() || client.getAccountName() == null) {
            throw new IllegalStateException("GoogleApiClient is not connected with an account");
        }
    }

    /**
     * Stand-in for Plus.AccountApi.
     */
    public static final class Accounts {
        /**
         * The name of the account the connected client signed in with.
         */
        public String getAccountName(GoogleApiClient client) {
            checkConnected(client);
            return client.getAccountName();
        }
    }

    /**
     * Stand-in for Plus.PeopleApi.
     */
    public static final class People {
        /**
         * The signed-in person. The picture is the account's "picture" user data; without it, the
         * platform's default icon as an android.resource URL.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            checkConnected(client);
            String name = client.getAccountName();
            String picture = null;
            AccountManager accountManager = AccountManager.get(client.getContext());
            for (Account account : accountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
                if (account.name.equals(name)) {
                    picture = accountManager.getUserData(account, USER_DATA_PICTURE);
                }
            }
            if (picture == null) {
                picture = "android.resource://android/drawable/sym_def_app_icon";
            }
            return new Person(picture);
        }
    }
}
