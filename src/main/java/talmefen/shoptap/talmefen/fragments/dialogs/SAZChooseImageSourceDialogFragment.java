/*
 * Presents a dialog that lets the user choose an image source, camera or gallery, and optionally
 * remove the current image. The removal flag travels in the fragment arguments and is read in
 * onCreate, before onCreateView uses it to pick the title and to decide whether the remove option
 * appears. Each option's click is forwarded to the host activity through
 * SAZChooseImageSourceDialogListener; the dialog never dismisses itself. ButterKnife binds the
 * views in onCreateView and releases them in onDestroyView.
 */
package talmefen.shoptap.talmefen.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.views.IconTextView;

public class SAZChooseImageSourceDialogFragment extends DialogFragment {
    /**
     * Bundle key for the boolean that turns on the remove option.
     */
    private static String ARG_IMAGE_REMOVAL_OPTION = "REMOVAL_OPTION";
    @Bind(R.id.sahImageSourceTitleTextView) TextView mSAZImageSourceTitleTextView;
    @Bind(R.id.sahFromCameraIconTextView) IconTextView mSAZFromCameraIconTextView;
    @Bind(R.id.sahFromGalleryIconTextView) IconTextView mSAZFromGalleryIconTextView;
    @Bind(R.id.sahRemoveImage) IconTextView mSAZRemoveImage;
    private SAZChooseImageSourceDialogListener mListener;
    /**
     * Defaults to false when no arguments were set; when arguments exist, onCreate overwrites any
     * value assigned directly.
     */
    public boolean mShowRemovalOption;

    public static SAZChooseImageSourceDialogFragment newInstance(boolean mShowRemovalOption) {
        SAZChooseImageSourceDialogFragment fragment = new SAZChooseImageSourceDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IMAGE_REMOVAL_OPTION, mShowRemovalOption);
        fragment.setArguments(args);
        return fragment;
    }

    public SAZChooseImageSourceDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
            mShowRemovalOption = getArguments().getBoolean(ARG_IMAGE_REMOVAL_OPTION,false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (SAZChooseImageSourceDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SAZChooseImageSourceDialogListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saz_choose_image_source_dialog, container, false);
        ButterKnife.bind(this, view);
        // The null checks turn clicks into no-ops after onDetach has cleared the listener.
        mSAZFromCameraIconTextView.setOnClickListener(v -> {
            if(mListener != null)
                mListener.sazFromCamera();
        });
        mSAZFromGalleryIconTextView.setOnClickListener(v -> {
            if(mListener != null)
                mListener.sazFromGallery();
        });
        // The camera option gets its text and is made visible only on devices that report a
        // camera; on other devices it keeps the layout's text and visibility.
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            mSAZFromCameraIconTextView.setText(Translations.getStringFromKey("sahChooseImageSourceDialogCamera"));
            mSAZFromCameraIconTextView.setVisibility(View.VISIBLE);
        }
        // With the removal option on, the title becomes the change-image text instead of the plain
        // choose-source title.
        if(mShowRemovalOption)
            mSAZImageSourceTitleTextView.setText(Translations.getStringFromKey("sapDialogChangeImage"));
        else
            mSAZImageSourceTitleTextView.setText(Translations.getStringFromKey("sahChooseImageSourceDialogTitle"));
        mSAZFromGalleryIconTextView.setText(Translations.getStringFromKey("sahChooseImageSourceDialogGallery"));
        // The remove option is shown and given a click handler only when requested; otherwise it
        // keeps its layout visibility and has no handler.
        if(mShowRemovalOption) {
            mSAZRemoveImage.setVisibility(View.VISIBLE);
            mSAZRemoveImage.setText(Translations.getStringFromKey("sapDialogRemoveImage"));
            mSAZRemoveImage.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.removeImage();
            });
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom layout provides its own title, so the dialog's default title is removed.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the four bound view fields through the generated binder.
        ButterKnife.unbind(this);
    }

    /**
     * Implemented by the host activity; each method matches one option in the dialog.
     */
    public interface SAZChooseImageSourceDialogListener {
        void sazFromCamera();
        void sazFromGallery();
        void removeImage();
    }
}
