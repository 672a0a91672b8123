/*
 * Swaps the main container to a web view fragment opened at the starting URL from args. Unlike the
 * other add-note transactions, it sets no animation and adds no back stack entry, so back does not
 * undo this replace through the fragment manager.
 */
package talmefen.shoptap.talmefen.transactions.AddNoteTransaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.fragments.AddNoteWebViewFragment;

/**
 * transaction responsible for the web view opened at a starting url while adding a note.
 */
public class WebViewTransaction extends AddNoteTransaction {

    public static String ARG_STARTING_URL = "STARTING_URL";

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        String startingUrl = args.getString(ARG_STARTING_URL);

        Fragment wv = AddNoteWebViewFragment.newInstance(startingUrl);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(getContainerID(), wv);
        ft.commit();
    }
}
