/*
 * Shows the list of voters for one poll. create stores the PollModel under ARG_MODEL and runs
 * startTransaction. setup sets the tracked screen name before transaction builds the voters
 * fragment from the model. The fragment replaces the main container, sliding in from the right,
 * and an entry named "transaction" is pushed so back restores the previous fragment with the
 * reverse slide.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.PollVotersItemFeedFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * opens up the voters of a poll, given pollModel as args.
 */
public class PollVoterListDetailTransaction extends BrowseTransaction {

    private static final String TAG = PollVoterListDetailTransaction.class.getSimpleName();


    public static PushState create(FragmentActivity activity, PollModel pollModel) {
        Bundle args = new Bundle();
        args.putParcelable(Transaction.ARG_MODEL, pollModel);
        return new PollVoterListDetailTransaction().startTransaction(activity, args);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle args) {
        StandardTracker.setScreenName("Android: Poll Voters Page View");
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        // No null check: a missing model is passed to newInstance as null.
        PollModel model = args.getParcelable(Transaction.ARG_MODEL);

        PollVotersItemFeedFragment fragment = PollVotersItemFeedFragment.newInstance(model);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment,
                R.anim.slide_out_right_fragment);
        ft.replace(getContainerID(), fragment);
        ft.addToBackStack("transaction");
        // A plain commit throws IllegalStateException if it is called after the activity has saved
        // its state; startTransaction catches that and returns FAILED.
        ft.commit();


    }
}
