/*
 * Opens the note edit form in the main container. The form is built from three args: the note
 * model under Transaction.ARG_MODEL, the image results string and the post url. It slides in from
 * the right, and it is put on the back stack so back returns to the previous screen.
 */
package talmefen.shoptap.talmefen.transactions.AddNoteTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.AddNoteFragment;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * Opens the edit form for a note, built from the image results, the note model and the post url.
 */
public class EditFormTransaction extends AddNoteTransaction {


    public static String ARG_POST_URL = "POST_URL";
    /**
     * Uses the same key value as ImagePickerTransaction.ARG_IMAGE_RESULTS.
     */
    public static String ARG_IMAGE_RESULTS = "BUNDLE_RESULTS";

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        NoteModel noteModel = args.getParcelable(Transaction.ARG_MODEL);

        AddNoteFragment frag = AddNoteFragment
                .newInstance(args.getString(ARG_IMAGE_RESULTS), noteModel, args.getString(ARG_POST_URL));
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit: going forward slides the
        // form in from the right and the old screen out to the left, and popping reverses both.
        ft.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment,
                R.anim.slide_out_right_fragment);
        ft.replace(getContainerID(), frag);
        // An unnamed back stack entry; pressing back undoes this replace and brings back the
        // previous fragment.
        ft.addToBackStack(null);
        ft.commit();
    }
}
