/*
 * Collects free-text feedback in a dialog without a title, whose views are built in onCreateView
 * and wired to onSubmit and onCancel. Submit writes the text into NPSHelper before dismissing, so
 * the NPSEvent posted from onDismiss carries it. The submit label is grey while the box is empty,
 * which matches onSubmit ignoring empty text. The view fields are cleared in onDestroyView.
 */
package talmefen.shoptap.talmefen.fragments.nps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.events.NPSEvent;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.NPSHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.Translations;

/**
 * Last NPS page, shown for ratings of 7 and above. It asks what the user likes; submit stores
 * the text as the feedback, and cancel leaves the feedback as it is. Both end in onDismiss, so an
 * NPSEvent is posted either way.
 */
public class NPSPage3DialogFragment extends DialogFragment {
    TextView mNpsTitle;
    public EditText mTvFeedback;
    public TextView mTvSubmit;
    TextView mTvCancel;

    /**
     * Empty text does nothing, and the dialog stays open. Otherwise the feedback must be stored
     * before dismiss, because onDismiss reads it back from NPSHelper to build the event. Only ""
     * counts as empty, so a box holding just spaces is submitted.
     */
    public void onSubmit() {
        if (!mTvFeedback.getText().toString().equals("")) {
            NPSHelper.setNpsFeedback(mTvFeedback.getText().toString());
            StandardTracker.log("Android: Feedback Given: " + NPSHelper.getNpsRating());

            dismiss();
        }
    }

    /**
     * This is a method without arguments, separate from DialogFragment's
     * onCancel(DialogInterface). Closing with the back key still dismisses the dialog and posts
     * the event, but it skips this log line.
     */
    public void onCancel() {
        StandardTracker.log("Android: Feedback Dismissed: " + NPSHelper.getNpsRating());
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_npspage3_dialog, container, false);
        mNpsTitle = (TextView) view.findViewById(R.id.npsTitle);
        mTvFeedback = (EditText) view.findViewById(R.id.tvFeedback);
        mTvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        mTvCancel = (TextView) view.findViewById(R.id.tvCancel);

        mTvSubmit.setOnClickListener(v -> onSubmit());
        mTvCancel.setOnClickListener(v -> onCancel());
        // This watcher keeps the submit colour in step with onSubmit's empty check.
        mTvFeedback.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Grey shows that a tap on submit will be ignored, and blue that it will store the
                // text.
                mTvSubmit.setTextColor(ContextCompat.getColor(getContext(),
                        editable.length() == 0 ? R.color.mid_grey : R.color.hunt_blue));
            }
        });

        mNpsTitle.setText(Translations.getStringFromKey("npsPromoterTitle"));
        mTvFeedback.setHint(Translations.getStringFromKey("npsFeedbackHint"));
        mTvSubmit.setText(Translations.getStringFromKey("npsFeedbackSubmit"));
        mTvCancel.setText(Translations.getStringFromKey("npsFeedbackCancel"));

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar; this must be requested before the dialog's content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal. The rating and feedback are read at close time.
        MainApplication.getEventBus().post(new NPSEvent(NPSHelper.getNpsFeedback(), NPSHelper.getNpsRating()));
    }

    @Override
    public void onDestroyView() {
        // The view references go with the view, so the fragment keeps no hold on a destroyed
        // layout.
        super.onDestroyView();
        mNpsTitle = null;
        mTvFeedback = null;
        mTvSubmit = null;
        mTvCancel = null;
    }
}
