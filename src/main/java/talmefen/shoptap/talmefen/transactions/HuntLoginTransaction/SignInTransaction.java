/*
 * Shows a new sign-in fragment in the login container, sliding it in only when the bundle asks for
 * it.
 */
package talmefen.shoptap.talmefen.transactions.HuntLoginTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.SignInFragment;

public class SignInTransaction extends HuntLoginTransaction {

    public static String ARG_ANIM = "ANIMATE";

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        // A missing key reads as false, so the swap is instant unless the caller sets ANIMATE to
        // true.
        boolean animate = bundle.getBoolean(ARG_ANIM);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        }
        transaction.replace(getContainerID(), new SignInFragment());
        // The entry is named "transaction", so back returns to the previous login step.
        transaction.addToBackStack("transaction");
        transaction.commit();
    }
}
