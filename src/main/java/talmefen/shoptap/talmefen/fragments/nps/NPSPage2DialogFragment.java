/*
 * Feedback page of the NPS dialogs, opened from page 1 for ratings below 7. The user types
 * feedback and then submits or cancels. Submit is tinted grey while the field is empty and blue
 * otherwise, and it acts only when there is text. Both paths log through StandardTracker and
 * dismiss, and onDismiss then posts an NPSEvent with the rating and feedback held in NPSHelper.
 */
package talmefen.shoptap.talmefen.fragments.nps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.events.NPSEvent;
import talmefen.shoptap.talmefen.helpers.NPSHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.Translations;

public class NPSPage2DialogFragment extends DialogFragment {
    @Bind(R.id.npsTitle)
    TextView mNpsTitle;

    @Bind(R.id.tvFeedback)
    public EditText mTvFeedback;

    @Bind(R.id.tvSubmit)
    public TextView mTvSubmit;

    @Bind(R.id.tvCancel)
    TextView mTvCancel;

    @OnClick(R.id.tvSubmit)
    public void onSubmit() {
        // Empty text leaves the dialog open with nothing logged; whitespace alone counts as text
        // and is submitted.
        if (!mTvFeedback.getText().toString().equals("")) {
            NPSHelper.setNpsFeedback(mTvFeedback.getText().toString());
            StandardTracker.log("Android: Feedback Given: " + NPSHelper.getNpsRating());

            dismiss();
        }
    }

    @OnClick(R.id.tvCancel)
    public void onCancel() {
        // Cancel stores no feedback, so the event posted on dismiss carries whatever feedback
        // NPSHelper already holds.
        StandardTracker.log("Android: Feedback Dismissed: " + NPSHelper.getNpsRating());
        dismiss();
    }

    @OnTextChanged(R.id.tvFeedback)
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The grey color uses the same empty check as onSubmit, so it shows whether a tap on
        // submit will do anything.
        if (mTvFeedback.getText().toString().equals("")) {
            mTvSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
        } else {
            mTvSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.hunt_blue));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_npspage2_dialog, container, false);
        ButterKnife.bind(this, view);

        mNpsTitle.setText(Translations.getStringFromKey("npsFeedbackTitle"));
        mTvFeedback.setHint(Translations.getStringFromKey("npsFeedbackHint"));
        mTvSubmit.setText(Translations.getStringFromKey("npsFeedbackSubmit"));
        mTvCancel.setText(Translations.getStringFromKey("npsFeedbackCancel"));

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // disable Title from Dialog boxes - Requires to be applied here as it has not been created yet
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after submit, after cancel, or when the dialog is closed any other way, and posts
        // the NPSEvent each time.
        super.onDismiss(dialog);
        int npsRating = NPSHelper.getNpsRating();
        String npsFeedback = NPSHelper.getNpsFeedback();

        MainApplication.getEventBus().post(new NPSEvent(npsFeedback, npsRating));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment keeps no views after its view is torn down.
        ButterKnife.unbind(this);
    }
}
