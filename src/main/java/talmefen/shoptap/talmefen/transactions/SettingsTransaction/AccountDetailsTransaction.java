/*
 * Shows the account-details settings page. setup logs a tracking event and builds the fragment
 * from the user current at that moment. transaction then slides that fragment into the settings
 * container.
 */
package talmefen.shoptap.talmefen.transactions.SettingsTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.SettingsAccountDetailsFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class AccountDetailsTransaction extends SettingsTransaction {

    private SettingsAccountDetailsFragment mAccountDetailsFragment;

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.track("Android: Account Details Page");
        // transaction reuses this field, so setup must run first or there is no fragment to show.
        mAccountDetailsFragment = SettingsAccountDetailsFragment.newInstance(MainApplication.getCurrentUser());
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        fragmentTransaction.replace(getContainerID(), mAccountDetailsFragment);
        // The back-stack entry is unnamed: back still pops it, but it cannot be targeted by name.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
