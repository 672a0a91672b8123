/*
 * Shows the search fragment in the container chosen by the browse base class. It can do this as a
 * plain swap or as a swap that slides in and out. setup builds the single fragment that both paths
 * reuse, so setup has to run before either of them.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.feeds.SearchFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.transactions.Transaction;

public class SearchTransaction extends BrowseTransaction implements Transaction.MaterialTransaction {

    private SearchFragment mSearchFragment;

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.setScreenName("Search Page");
        mSearchFragment = new SearchFragment();
    }

    /**
     * Material path: replaces the container content with no custom animations and adds an unnamed
     * back-stack entry.
     */
    @Override
    public void materialTransaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(getContainerID(), mSearchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same swap with slide animations (entering from the right on push, reversed on back) and a
     * back-stack entry named "transaction".
     */
    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        transaction.replace(getContainerID(), mSearchFragment);
        transaction.addToBackStack("transaction");
        transaction.commit();
    }
}
