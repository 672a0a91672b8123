/*
 * Replaces the main container with a new home feed fragment and puts that change on the back
 * stack. The args bundle is ignored.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.fragments.feeds.HomeFeedFragment;

/**
 * starts up fragment for when we go to our main feed.
 */
public class HomeFeedTransaction extends BrowseTransaction {

    /**
     * Used both as the back stack entry name and as the fragment tag, so the feed can be looked up
     * with findFragmentByTag or popped back to by name.
     */
    public static final String ARG_HOME_TAG = "homeFeed";
    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        Fragment feedRoot = new HomeFeedFragment();

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(ARG_HOME_TAG);
        ft.replace(getContainerID(), feedRoot, ARG_HOME_TAG);
        ft.commit();
    }
}
