/*
 * Opens a profile sub-page feed for a user. create puts the feed url, the model type, the menu
 * title and the user into args. transaction reads them back and picks the fragment by model type:
 * Zine gives a zine feed and Note gives a note feed with a title. The chosen fragment replaces the
 * main container with slide animations and a back stack entry.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.ItemFeedFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.ProfileSubpageNoteFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.ProfileSubpageZineFragment;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * transaction used to transition into a sub-Profile page; the feed type decides which
 * fragment is shown.
 */
public class ProfileFeedTransaction extends BrowseTransaction {

    public static final String FEED_TYPE_KEY = "feed_type";
    public static final String URL_KEY = "feed_url";

    public static final String FEED_TITLE_KEY = "feed_title";


    public static PushState create(FragmentActivity activity, String url, ServerModelType
            baseModelType, String menuTitle, UserModel model) {
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putSerializable(FEED_TYPE_KEY, baseModelType);
        args.putString(FEED_TITLE_KEY, menuTitle);
        args.putParcelable(Transaction.ARG_MODEL, model);

        return new ProfileFeedTransaction().startTransaction(activity, args);
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        // If the type is missing it is null, and the switch on a null enum throws a
        // NullPointerException, which startTransaction reports as FAILED.
        ServerModelType serverModelType = (ServerModelType) args.getSerializable(FEED_TYPE_KEY);
        String feedEndpoint = args.getString(URL_KEY);
        String feedName = args.getString(FEED_TITLE_KEY);
        UserModel model = args.getParcelable(Transaction.ARG_MODEL);

        // Only the Zine and Note cases assign a fragment; any other type leaves frag null when it
        // reaches replace.
        ItemFeedFragment frag = null;
        switch (serverModelType) {
            case Zine:
                frag = ProfileSubpageZineFragment.newFeed(model, feedEndpoint, feedName);
                break;
            case Note:
                frag = ProfileSubpageNoteFragment.newFeedWithTitle(model, feedEndpoint, true, feedName);
                break;
            default:
                break;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_right_fragment,
                R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment, R.anim
                        .slide_out_right_fragment);
        ft.replace(getContainerID(), frag);
        // The back stack name "transaction" matches the other browse detail transactions.
        ft.addToBackStack("transaction");

        ft.commit();


    }
}
