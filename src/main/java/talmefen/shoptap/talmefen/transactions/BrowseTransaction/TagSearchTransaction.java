/*
 * Opens a tag feed for a query string. The static create methods pack the query, a slide flag and
 * an optional index into a bundle and start the transaction. transaction later reads them back to
 * build the feed fragment and swap it into the main container.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.feeds.TagFeedFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.transactions.Transaction;

public class TagSearchTransaction extends BrowseTransaction {

    /**
     * Reuses the fragment's own argument key, so the query lands under the name the feed fragment
     * uses.
     */
    public static final String ARG_QUERY = TagFeedFragment.ARG_QUERY_STRING;
    public static final String ARG_SLIDE = "SLIDE";
    public static final String ARG_INDEX = "INDEX";

    public static Transaction.PushState create(FragmentActivity activity, String query, boolean slide) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_QUERY, query);
        bundle.putBoolean(ARG_SLIDE, slide);
        return new TagSearchTransaction().startTransaction(activity, bundle);
    }

    /**
     * This overload always slides; the boolean overload stores no index.
     */
    public static Transaction.PushState create(FragmentActivity activity, String query, int index) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_QUERY, query);
        bundle.putBoolean(ARG_SLIDE, true);
        bundle.putInt(ARG_INDEX, index);
        return new TagSearchTransaction().startTransaction(activity, bundle);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.setScreenName("Tag Page");
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        String query = bundle.getString(ARG_QUERY);
        boolean slide = bundle.getBoolean(ARG_SLIDE);
        // An absent index reads as -1, which is what the boolean create overload yields; an absent
        // slide flag reads as false.
        int index = bundle.getInt(ARG_INDEX, -1);

        TagFeedFragment fragment = TagFeedFragment.newTagSearch(query, query, slide, index);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Animations only apply to operations added after they are set
        if (slide) {
            transaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        }
        // Uses the main container id directly rather than getContainerID.
        transaction.replace(R.id.main_fragment_container, fragment);

        transaction.addToBackStack("transaction");
        transaction.commit();
    }

}
