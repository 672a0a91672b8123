/*
 * Opens a user's profile page. setup builds the ProfileFragment once and keeps it in
 * mProfileFragment, so both code paths show the same instance. On API 21 and above,
 * startTransaction calls materialTransaction, which attaches AutoTransition enter and
 * shared-element transitions and then delegates to transaction. On older versions, transaction
 * runs directly. transaction replaces the main container and pushes an entry named "transaction".
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.AutoTransition;

import talmefen.shoptap.talmefen.fragments.ProfileFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * opens up the profile page of the given user.
 */
public class ProfileTransaction extends BrowseTransaction implements Transaction.MaterialTransaction {

    /**
     * Set only in setup, so transaction and materialTransaction depend on setup running first,
     * which startTransaction ensures; calling them on their own would hit a null fragment.
     */
    private ProfileFragment mProfileFragment;

    public static PushState create(FragmentActivity activity, UserModel userModel) {
        Bundle args = new Bundle();
        args.putParcelable(Transaction.ARG_MODEL, userModel);
        return (new ProfileTransaction()).startTransaction(activity, args);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle args) {
        StandardTracker.setScreenName("Profile Detail");

        UserModel user = args.getParcelable(Transaction.ARG_MODEL);
        mProfileFragment = ProfileFragment.newInstance(user);
    }

    /**
     * The lint warning is suppressed because AutoTransition and the transition setters need API
     * 21, and startTransaction calls this method only when SDK_INT is at least LOLLIPOP.
     */
    @SuppressLint("NewApi")
    @Override
    public void materialTransaction(FragmentActivity activity, Bundle args) {
        mProfileFragment.setSharedElementEnterTransition(new AutoTransition());
        mProfileFragment.setEnterTransition(new AutoTransition());

        transaction(activity, args);
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(getContainerID(), mProfileFragment);
        ft.addToBackStack("transaction");
        ft.commit();
    }
}
