/*
 * Shows a cancelable dialog with localized title, subtitle and button text over a preview of a
 * poll's feed image, offering to share the poll. The poll arrives as a Parcelable argument set by
 * newInstance and is read back in onCreate. A click on the button calls sharePoll on the parent
 * fragment, which must implement PollShareListener, and then dismisses the dialog. The listener
 * reference is dropped on detach.
 */
package talmefen.shoptap.talmefen.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.PollShareListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.transforms.SharePollTransform;

public class PollShareDialog extends DialogFragment {

    private static final String ARG_MODEL = "model";
    private PollModel pollModel;
    private PollShareListener pollShareListener;

    public PollShareDialog() {

    }


    public static PollShareDialog newInstance(PollModel pollModel) {
        PollShareDialog fragment = new PollShareDialog();
        Bundle args = new Bundle();
        // Putting the model in the arguments rather than a field lets the system restore it when
        // it recreates the dialog.
        args.putParcelable(ARG_MODEL, pollModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the parent fragment, not the activity; if there is no parent, the
            // cast of null leaves the listener null and the share button does nothing.
            pollShareListener = (PollShareListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement PollShareListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building an AppCompatDialog with the fragment's theme gives the dialog AppCompat
        // styling.
        return new AppCompatDialog(getActivity(), getTheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pollModel = args.getParcelable(ARG_MODEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Touching outside or pressing back closes the dialog without sharing.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        View rootView = inflater.inflate(R.layout.dialog_poll_share, container, false);
        TextView header = (TextView) rootView.findViewById(R.id.dialog_poll_header);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_poll_imageview);
        TextView overImageTextView = (TextView) rootView.findViewById(R.id.dialog_poll_textview);
        TextView buttonView = (TextView) rootView.findViewById(R.id.dialog_poll_share);

        header.setText(Translations.getStringFromKey("pollShareModalTitle"));
        overImageTextView.setText(Translations.getStringFromKey("pollShareModalSubtitle"));
        buttonView.setText(Translations.getStringFromKey("pollShareModalAction"));

        // Picasso shows a light grey placeholder while loading, applies a SharePollTransform built
        // from the poll, then fits and center-crops the result to fill the ImageView.
        MainApplication.getPicasso()
                .load(pollModel.feedImageUrl)
                .placeholder(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.super_light_grey)))
                .transform(new SharePollTransform(pollModel))
                .fit()
                .centerCrop()
                .into(imageView);

        buttonView.setOnClickListener(view -> {
            // Dismisses only after the callback has run; with no listener the click is ignored and
            // the dialog stays open.
            if (pollShareListener != null) {
                pollShareListener.sharePoll();
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pollShareListener = null;
    }
}
