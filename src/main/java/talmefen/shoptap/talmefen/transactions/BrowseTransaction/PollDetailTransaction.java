package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.TransitionInflater;
import android.view.View;

import talmefen.shoptap.talmefen.fragments.ContinuousPollDetailFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * opens up a PollModel detail page, with a shared element transition when a shared view is set.
 */
public class PollDetailTransaction extends BrowseTransaction implements Transaction.MaterialTransaction {


    /**
     * Built in setup and used by both transaction paths. Each create call makes a new instance.
     */
    private ContinuousPollDetailFragment mPollDetailFragment;

    /**
     * Making this overloaded call so that we can put in a shared element for transitioning between
     * Pollitems and detail fragments.
     * @param activity activity scope
     * @param pollModel poll to create detail for...
     * @param sharedView the view that we want to do a transition between.
     * @return the state at the end of the transaction creation
     */
    public static PushState create(FragmentActivity activity, PollModel pollModel, View sharedView) {
        Bundle args = new Bundle();
        args.putParcelable(Transaction.ARG_MODEL, pollModel);

        PollDetailTransaction pollTransaction = new PollDetailTransaction();
        // Must be set before startTransaction, because materialTransaction reads it.
        pollTransaction.setSharedView(sharedView);
        return pollTransaction.startTransaction(activity, args);
    }

    public static PushState create(FragmentActivity activity, PollModel newPollModel) {
        // With no shared view, the material path falls back to the plain transaction.
        return create(activity, newPollModel, null);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle args) {
        StandardTracker.setScreenName("Poll Detail");
        PollModel pollModel = args.getParcelable(Transaction.ARG_MODEL);
        // Created in setup because both the material and plain paths replace with this same
        // fragment.
        mPollDetailFragment = ContinuousPollDetailFragment.newInstance(pollModel);
    }

    @SuppressLint("NewApi")
    @Override
    public void materialTransaction(FragmentActivity activity, Bundle args) {
        // A shared element is used only when a view was supplied. Otherwise the plain path runs,
        // even on API 21+.
        if (getSharedView() != null) {
            mPollDetailFragment.setSharedElementEnterTransition(TransitionInflater.from(activity)
                    .inflateTransition(android.R.transition.move));
            // With overlap off, the enter and return transitions wait for the other side to
            // finish.
            mPollDetailFragment.setAllowReturnTransitionOverlap(false);
            mPollDetailFragment.setAllowEnterTransitionOverlap(false);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(getContainerID(), mPollDetailFragment);
            ft.addToBackStack("transaction");
            // The view's transition name is used as the shared element name, so the detail layout
            // must use the same name.
            ft.addSharedElement(getSharedView(), getSharedView().getTransitionName());
            // commit() throws if state is already saved, which gives FAILED. The plain path allows
            // state loss instead.
            ft.commit();
        } else {
            transaction(activity, args);
        }
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(getContainerID(), mPollDetailFragment);
        ft.addToBackStack("transaction");
        // Does not throw after the state is saved, but the change can be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
