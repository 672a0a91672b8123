/*
 * Opens the detail page for one note. create wraps the NoteModel in args and setup records the
 * screen name. transaction reads the model back and builds the fragment from only its url and
 * commentsUrl. It then replaces the main container with slide animations and a back stack entry.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.NoteDetailFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * opens up a note detail page built from the note's url and comments url
 */
public class NoteDetailTransaction extends BrowseTransaction {

    public static PushState create(FragmentActivity activity, NoteModel noteModel) {
        Bundle args = new Bundle();
        args.putParcelable(Transaction.ARG_MODEL, noteModel);
        return new NoteDetailTransaction().startTransaction(activity, args);
    }

    @Override
    protected void setup(FragmentActivity activity, Bundle args) {
        StandardTracker.setScreenName("Find Detail");
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        // If the model is missing, reading its url on the next line throws a NullPointerException;
        // startTransaction catches it and returns FAILED.
        NoteModel noteModel = args.getParcelable(Transaction.ARG_MODEL);

        Fragment noteDetailFragment = NoteDetailFragment.newInstance(noteModel.url, noteModel
                .commentsUrl);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment,
                R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
        ft.replace(getContainerID(), noteDetailFragment);
        ft.addToBackStack("transaction");
        // commitAllowingStateLoss still goes through after the activity has saved its state, where
        // commit would throw. The cost is that this change can be lost if the activity is later
        // restored from that saved state.
        ft.commitAllowingStateLoss();
    }


}
