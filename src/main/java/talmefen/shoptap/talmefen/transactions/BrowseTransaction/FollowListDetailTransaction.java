/*
 * Shows the follow list of one user for a given follow type. create packs the user model and the
 * FollowType into a Bundle and runs startTransaction. That calls setup to record the screen name,
 * then transaction, which unpacks the args and replaces the main container with a
 * FollowListFragment. The result is SUCCESSFUL unless either step throws; in that case the
 * exception is logged and FAILED is returned.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.FollowListFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * opens up the follow list of the given user for the given follow type
 */
public class FollowListDetailTransaction extends BrowseTransaction {

    private static final String TAG = FollowListDetailTransaction.class.getSimpleName();
    /**
     * Key for the FollowType, which is stored as a Serializable and read back with a cast in
     * transaction.
     */
    public static final String FOLLOW_TYPE_KEY = "follow_type_key";

    public static PushState create(FragmentActivity activity, UserModel userModel, FollowType
            followType) {
        Bundle args = new Bundle();
        args.putParcelable(Transaction.ARG_MODEL, userModel);
        args.putSerializable(FOLLOW_TYPE_KEY, followType);
        return new FollowListDetailTransaction().startTransaction(activity, args);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle args) {
        StandardTracker.setScreenName("Android: Follow Page View");
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        UserModel model = args.getParcelable(Transaction.ARG_MODEL);
        // If the key is absent, getSerializable returns null and the cast passes null to
        // newInstance.
        FollowType followType = (FollowType) args.getSerializable(FOLLOW_TYPE_KEY);
        FollowListFragment fragment = FollowListFragment.newInstance(model, followType);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment,
                R.anim.slide_out_right_fragment);

        ft.replace(getContainerID(), fragment);
        // Named "transaction", the same back stack name used by the other browse detail
        // transactions.
        ft.addToBackStack("transaction");
        ft.commit();
    }
}
