/*
 * Shows the notification settings page. setup logs a tracking event and builds the notifications
 * fragment. transaction then slides it into the settings container with an unnamed back-stack
 * entry.
 */
package talmefen.shoptap.talmefen.transactions.SettingsTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.SettingsNotificationsFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class SettingsNotificationsTransaction extends SettingsTransaction {

    private SettingsNotificationsFragment mSettingsNotificationsFragment;

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.track("Android: Account Details Page");
        MainApplication.getCurrentUser();
        // The fragment gets no arguments here; transaction relies on this field being set, so
        // setup has to run first.
        mSettingsNotificationsFragment = SettingsNotificationsFragment.newInstance();
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit: the page slides in from the
        // right and slides back out on back.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        fragmentTransaction.replace(getContainerID(), mSettingsNotificationsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
