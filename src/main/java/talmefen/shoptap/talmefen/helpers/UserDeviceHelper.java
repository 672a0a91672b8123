/*
 * Reads the device's Google account email, validates email text and checks Google Play services,
 * each as an independent static call with no shared state.
 */
package talmefen.shoptap.talmefen.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import talmefen.shoptap.talmefen.MainApplication;

public class UserDeviceHelper {

    public static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        // Returns the name of the first "com.google" account, or null when there is none.
        Account account = getAccount(accountManager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isGooglePlayServiceAvailable() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(MainApplication.getContext());

        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve, such as an outdated install.
        return status == ConnectionResult.SUCCESS;
    }

    private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }
}
