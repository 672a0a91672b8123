/*
 * Shows the social sign-up container fragment in the login container and adds a back-stack entry
 * named "transaction", so back returns to the previous screen.
 */
package talmefen.shoptap.talmefen.transactions.HuntLoginTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.fragments.SignUpAuthContainerFragment;

public class SocialTransaction extends HuntLoginTransaction {

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Each call builds a new fragment instance.
        transaction.replace(getContainerID(), SignUpAuthContainerFragment.newInstance());
        transaction.addToBackStack("transaction");
        transaction.commit();
    }
}
