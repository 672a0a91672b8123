/*
 * Opens the detail screen for one model, optionally moving a shared view from the previous screen
 * into it. create stores the model under "MODEL" and remembers the shared view. setup turns that
 * bundle into the detail fragment, which both paths reuse, so setup must run first.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.transition.TransitionInflater;
import android.view.View;

import talmefen.shoptap.talmefen.fragments.ZineDetailFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

public class ZineDetailTransaction extends BrowseTransaction implements Transaction.MaterialTransaction {

    private ZineDetailFragment mZineDetailFragment;

    /**
     * Overload with no shared view, which makes the material path fall back to the plain swap.
     */
    public static Transaction.PushState create(FragmentActivity activity, ZineModel model) {
        return create(activity, model, null);
    }

    public static Transaction.PushState create(FragmentActivity activity, ZineModel model, View sharedView) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("MODEL", model);
        ZineDetailTransaction zineDetailTransaction = new ZineDetailTransaction();
        zineDetailTransaction.setSharedView(sharedView);
        return zineDetailTransaction.startTransaction(activity, bundle);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.setScreenName("Hunt Detail");
        mZineDetailFragment = ZineDetailFragment.newInstance(bundle.getParcelable("MODEL"));
    }

    /**
     * TransitionInflater and getTransitionName need API 21; the annotation only silences lint's
     * API-level check.
     */
    @SuppressLint("NewApi")
    @Override
    public void materialTransaction(FragmentActivity activity, Bundle bundle) {
        // Without a shared view, just do the plain transaction
        if (getSharedView() != null) {
            mZineDetailFragment.setSharedElementEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.move));
            // With overlap off, the enter and return transitions wait for the outgoing ones to
            // finish.
            mZineDetailFragment.setAllowReturnTransitionOverlap(false);
            mZineDetailFragment.setAllowEnterTransitionOverlap(false);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(getContainerID(), mZineDetailFragment);
            transaction.addToBackStack("transaction");
            // The view is paired with the view carrying the same transition name in the detail
            // fragment's layout.
            transaction.addSharedElement(getSharedView(), getSharedView().getTransitionName());
            transaction.commit();
        } else {
            transaction(activity, bundle);
        }
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(getContainerID(), mZineDetailFragment);
        transaction.addToBackStack("transaction");
        // Unlike commit, this does not throw once the activity state is saved, but the swap can be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
