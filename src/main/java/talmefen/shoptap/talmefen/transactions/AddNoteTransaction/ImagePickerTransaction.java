/*
 * Shows the image picker fragment in the main container. The fragment gets an image results string
 * and a nested Bundle of note results, both taken from args. It is pushed on the back stack with
 * the same slide animations as the edit form.
 */
package talmefen.shoptap.talmefen.transactions.AddNoteTransaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.AddNoteImagePickerFragment;

/**
 * Where the user picks their image!
 */
public class ImagePickerTransaction extends AddNoteTransaction{

    public static String ARG_NOTE_RESULTS = "IMAGE_RESULTS";

    public static String ARG_IMAGE_RESULTS = "BUNDLE_RESULTS";

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        // A nested Bundle is Parcelable, so it is read with getParcelable; if the key is absent
        // the value is null and is passed to newInstance as is.
        Bundle resultsBundle =  args.getParcelable(ARG_NOTE_RESULTS);
        AddNoteImagePickerFragment addNoteFragment = AddNoteImagePickerFragment.newInstance
                (args.getString(ARG_IMAGE_RESULTS), resultsBundle);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment, R.anim.slide_in_left_fragment,
                R.anim.slide_out_right_fragment);
        // replace removes whatever fragment is in the container, and the back stack entry lets
        // back restore it.
        ft.replace(getContainerID(), addNoteFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
