/*
 * Shows an image in a crop view, lets the user rotate it by quarter turns, and writes the cropped
 * area to a file chosen by the hosting activity, which is then given the path. The activity must
 * implement ImagePickerListener; it is captured in onAttach and supplies the toolbar host, the
 * output file and the result callback. Cropping runs as a Future that checkIfFutureDone polls on
 * the main thread every 100 ms, showing a progress bar in place of the checkmark until it
 * finishes. Rotation runs on a worker thread and posts the rotated bitmap back to the main looper.
 */
package talmefen.shoptap.talmefen.fragments.ImagePicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lyft.android.scissors.CropView;

import java.io.File;
import java.util.concurrent.Future;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.helpers.BitmapUtils;
import talmefen.shoptap.talmefen.interfaces.ImagePickerListener;
import talmefen.shoptap.talmefen.models.Translations;

public class CropperFragment extends StandardFragment {
    /**
     * Argument key under which newInstance stores the source image path and onViewCreated reads it
     * back.
     */
    public static final String ARG_IMAGE = "image";

    @Bind(R.id.fragment_cropper_cropper_view)
    CropView cropImageView;
    @Bind(R.id.fragment_cropper_toolbar)
    Toolbar toolbarView;
    @Bind(R.id.fragment_cropper_checkmark)
    ImageView mCropperAction;
    @Bind(R.id.fragment_cropper_progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.fragment_cropper_toolbar_title)
    TextView mToolbarTitle;
    @Bind(R.id.fragment_cropper_rotate)
    ImageView rotateAction;

    /**
     * Pending crop started by onCheckmarkClicked; checkIfFutureDone reads it, so it must be
     * assigned before polling starts.
     */
    private Future cropFutureTask;
    private int rotate;
    /**
     * Destination supplied by the listener; its absolute path is reported only after the crop
     * succeeds.
     */
    private File croppedFile;
    private ImagePickerListener imagePickerListener;
    /**
     * Kept so onDestroyView can dismiss the dialog if the view is torn down while a rotation is
     * still running.
     */
    private ProgressDialog rotateProgress;

    @OnClick(R.id.fragment_cropper_checkmark)
    public void onCheckmarkClicked() {
        // Requires the fragment to be attached, because imagePickerListener is cleared in
        // onDetach.
        croppedFile = imagePickerListener.getFilePath();
        // The crop is written asynchronously, and the returned Future is the only signal of
        // completion or failure.
        cropFutureTask = cropImageView.extensions()
                .crop()
                .quality(87)
                .format(Bitmap.CompressFormat.PNG)
                .into(croppedFile);
        // Hiding and disabling the checkmark blocks a second crop while this one runs;
        // checkIfFutureDone restores it.
        mCropperAction.setEnabled(false);
        mCropperAction.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        checkIfFutureDone();
    }

    @OnClick(R.id.fragment_cropper_rotate)
    public void rotateImageBy90() {
        ProgressDialog progress = ProgressDialog.show(getContext(), null,
                "Please wait...", true);
        rotateProgress = progress;

        // The button stays disabled until the posted result arrives, so rotations never overlap
        // and each one starts from the previous result.
        rotateAction.setEnabled(false);
        // The bitmap is read on the main thread before the worker starts, so the worker never
        // touches the view.
        final Bitmap sourceBitmap = cropImageView.getImageBitmap();

        // Runs heavy task to rotate the bitmap on a separate thread
        Thread thread = new Thread(() -> {
            final Bitmap resultingRotatedLayoutImage = BitmapUtils.rotateBitmap(sourceBitmap, ExifInterface.ORIENTATION_ROTATE_90);
            // Views may only be changed on the main thread, so the result is posted to the main
            // looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // ButterKnife.unbind in onDestroyView sets cropImageView to null; if the view was
                // torn down during rotation, the result is dropped, and the dialog was already
                // dismissed there.
                if (cropImageView == null) {
                    return;
                }
                cropImageView.setImageBitmap(resultingRotatedLayoutImage);
                progress.dismiss();
                rotateAction.setEnabled(true);
            });
        });
        thread.start();

    }

    /**
     * The path travels in the arguments bundle, so it survives when the fragment is recreated.
     */
    public static CropperFragment newInstance(String path) {
        CropperFragment cropperFragment = new CropperFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMAGE, path);
        cropperFragment.setArguments(bundle);
        return cropperFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails when the host activity does not implement the interface; the rethrown
        // exception names the context.
        try {
            imagePickerListener = (ImagePickerListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ImagePickerListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cropper, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String path = getArguments().getString(ARG_IMAGE, "");
        imagePickerListener.setSupportActionBar(toolbarView);
        mToolbarTitle.setText(Translations.getStringFromKey("cropperPageTitle"));
        // The bitmap is decoded synchronously on the main thread before it is shown.
        Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(new File(path));
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rotateProgress != null) {
            rotateProgress.dismiss();
            rotateProgress = null;
        }
        // Sets every bound view field to null, which the rotation callback checks before touching
        // the views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // With this null, checkIfFutureDone skips restoring the checkmark and progress bar.
        mCropperAction = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a crop finishing after detach reports to no one; checkIfFutureDone tests
        // for null.
        imagePickerListener = null;
    }

    @Override
    public void setLocalizedStrings() {

    }

    /**
     * new Handler() uses the calling thread's looper, and the first call comes from the click
     * handler, so every poll runs on the main thread. For example, a crop taking 350 ms is seen as
     * done on the check at about 400 ms.
     */
    final void checkIfFutureDone() {
        if (cropFutureTask.isDone()) {
            boolean cropSucceeded;
            try {
                // get() rethrows a failed or cancelled crop as an exception, so any exception here
                // means no path is reported.
                cropFutureTask.get();
                cropSucceeded = true;
            } catch (Exception e) {
                cropSucceeded = false;
            }
            // The UI is restored only while the checkmark view still exists.
            if (mCropperAction != null) {
                mCropperAction.setEnabled(true);
                mCropperAction.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            // The callback fires only on success and only while the fragment is attached.
            if (cropSucceeded && imagePickerListener != null) {
                imagePickerListener.onImageCropped(croppedFile.getAbsolutePath());
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(this::checkIfFutureDone, 100);
        }
    }
}
