/*
 * First page of the NPS dialogs: the user picks a rating from a radio group, and the rating is
 * saved in NPSHelper. After a short delay this dialog closes and opens either the page 3 or the
 * page 2 dialog, depending on the score. The title and scale labels come from Translations.
 */
package talmefen.shoptap.talmefen.fragments.nps;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.NPSHelper;
import talmefen.shoptap.talmefen.models.Translations;

public class NPSPage1DialogFragment extends DialogFragment {
    /**
     * Set once the follow-up page is opened, so later delayed callbacks from quick re-selection do
     * nothing.
     */
    private boolean alreadyDisplayed;

    @Bind(R.id.npsTitle)
    TextView mNpsTitle;

    @Bind(R.id.radioGroup)
    public RadioGroup mRadioGroup;

    @Bind(R.id.textViewNL)
    TextView mTextViewNL;

    @Bind(R.id.textViewEL)
    TextView mTextViewEL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_npspage1_dialog, container, false);
        ButterKnife.bind(this, view);
        // Not cancelable, so back presses and outside taps don't close it and choosing a rating is
        // the only way forward.
        setCancelable(false);

        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The rating is the checked button's position among the group's children; for example,
            // the ninth child gives 8.
            int rating = group.indexOfChild(group.findViewById(checkedId));
            NPSHelper.setNpsRating(rating);

            // If the user changes the choice twice within 416 ms, two callbacks are queued. The
            // first opens the next page using the latest saved rating, and alreadyDisplayed makes
            // the second do nothing.
            new Handler().postDelayed(() -> {
                if (!alreadyDisplayed) {
                    dismiss();
                    alreadyDisplayed = true;
                    // Ratings of 7 and above go to page 3 and lower ones to page 2; for example, 8
                    // opens page 3 and 6 opens page 2.
                    if (NPSHelper.getNpsRating() >= 7) {
                        new NPSPage3DialogFragment().show(getFragmentManager(), "NPSPage3DialogFragment");
                    } else {
                        new NPSPage2DialogFragment().show(getFragmentManager(), "NPSPage2DialogFragment");
                    }
                }
            }, 416);
        });

        mNpsTitle.setText(Translations.getStringFromKey("npsRatingTitle"));
        mTextViewNL.setText(Translations.getStringFromKey("npsRatingNotLikely"));
        mTextViewEL.setText(Translations.getStringFromKey("npsRatingVeryLikely"));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // disable Title from Dialog boxes - Requires to be applied here as it has not been created yet
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
