/*
 * Lets the user build a poll from either one image or two to three images, plus a description and
 * tags, then uploads the images to S3 through S3Client and posts the poll through mAPIClient. The
 * resulting URL goes to the hosting activity through StartPollListener. Picked images arrive as
 * Otto ImageEvents and fill mImagePath or the slot named by clickedPollImageArea, which the slot
 * click handlers set before they ask the listener for the image source dialog. postPoll can run
 * twice for one post: if a chosen image still lacks an S3 URL it starts the uploads, and the
 * upload callbacks call it again once the URLs are set, so it reaches the branch that sends the
 * request. The progress dialog, mS3Client and the two upload flags are shared state, and
 * resetFileUpload resets them together.
 */
package talmefen.shoptap.talmefen.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.events.ImageEvent;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.S3Client;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.TagHelper;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.ErrorViewHelper;
import talmefen.shoptap.talmefen.interfaces.StartPollListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconEditTextMultiline;

@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.X)
public class StartPollFragment extends StandardFragment {

    /**
     * Indexed by slot 0 to 2, matching ivPoll0 to ivPoll2; a null entry means the slot is empty,
     * and chosenImagesCount also treats an empty string as unset.
     */
    private String[] mImagePaths = new String[3]; // Holds the paths of images in the mPollTypeToggle layout
    /**
     * S3 URL per slot, with the same indexing as mImagePaths; it is nulled whenever that slot's
     * image changes, so a URL from an earlier image is never posted.
     */
    private String[] mS3URLs = new String[3];
    /**
     * Path of the single-image poll's picture; mS3URL is its uploaded URL and stays null until the
     * upload succeeds.
     */
    private String mImagePath;
    private String mS3URL;
    /**
     * Slot that the next picked image fills; onPollImagePicked and unsetPollImage both act on
     * whichever slot was tapped last.
     */
    private int clickedPollImageArea = 0;

    @Bind(R.id.vsPollTypeToggle) ViewSwitcher mPollTypeToggle;
    @Bind(R.id.rlToggleSingleImagePoll) RelativeLayout rlToggleSingleImagePoll;
    @Bind(R.id.ivToggleSingleImagePoll) ImageView ivToggleSingleImagePoll;
    @Bind(R.id.tvToggleSingleImagePoll) TextView tvToggleSingleImagePoll;
    @Bind(R.id.rlToggleMultiImagePoll) RelativeLayout rlToggleMultiImagePoll;
    @Bind(R.id.ivToggleMultiImagePoll) ImageView ivToggleMultiImagePoll;
    @Bind(R.id.tvToggleMultiImagePoll) TextView tvToggleMultiImagePoll;
    @Bind(R.id.vPollImageBackground) View vPollImageBackground;
    @Bind(R.id.tvMultiImagePollTitle) TextView tvMultiImagePollTitle;
    @Bind(R.id.ivPoll) ImageView ivPoll;
    @Bind(R.id.ieDescriptionLabel) IconEditTextMultiline iePollDescription;
    @Bind(R.id.ieTagsLabel) IconEditText iePollTags;
    @Bind(R.id.ivPoll0) ImageView ivPoll0;
    @Bind(R.id.ivPoll1) ImageView ivPoll1;
    @Bind(R.id.ivPoll2) ImageView ivPoll2;

    /**
     * Null until onCreateOptionsMenu runs, so toggleCheckmark and setPostMenuStatus do nothing
     * before then.
     */
    private MenuItem miPostPoll;

    /**
     * True from the start of a single-image upload until resetFileUpload; postPoll reads it so
     * that it does not start a second upload of the same image.
     */
    private boolean mUploadingPhoto; // Is the image currently uploading
    /**
     * Set by showPendingS3Upload; when true, setPhotoUrl(String) calls postPoll as soon as the
     * single image's URL arrives.
     */
    private boolean mUploadPollWhenImageProcessed; // Post the poll when the photo is uploaded?

    /**
     * The current upload client; uploadPhoto's callbacks compare their own client with this field
     * to tell whether they are still current.
     */
    private S3Client mS3Client;
    ProgressDialog mProgressDialog;
    StartPollListener mStartPollListener;
    TagHelper mTagHelper;

    /**
     * In single mode the upload starts right away, before the user posts, and the placeholder is
     * hidden so that taps reach ivPoll. In multi mode only the path is stored and a thumbnail
     * shown, and the upload waits for postPoll. In both modes the old URL is cleared so the new
     * image must be uploaded.
     */
    @Subscribe
    public void onPollImagePicked(ImageEvent event) {
        if (isSingleImagePoll()) {
            vPollImageBackground.setVisibility(View.GONE);
            mImagePath = event.filePath;
            mS3URL = null;
            uploadPhoto(event.filePath);
        } else {
            // For example, after a tap on ivPoll1, clickedPollImageArea is 1 and the path goes
            // into mImagePaths[1].
            mImagePaths[clickedPollImageArea] = event.filePath;
            mS3URLs[clickedPollImageArea] = null;
            File file = new File(event.filePath);
            // A path whose file is missing is still counted as chosen; batchUploadPhotos later
            // stops with a toast when it reaches that path.
            if (file.exists()) {
                updatePollImageBitmap(file);
            }
        }
        toggleCheckmark();
    }

    @OnClick(R.id.ivPoll0)
    public void onMultiImagePoll0Clicked() {
        // Passes true when this slot already holds an image; the two other slot handlers below
        // follow the same pattern.
        clickedPollImageArea = 0;
        if (mStartPollListener != null) {
            mStartPollListener.showPollChooseImageSourceDialogFragment(mImagePaths[0] == null ? false : true);
        }
    }

    @OnClick(R.id.ivPoll1)
    public void onMultiImagePoll1Clicked() {
        clickedPollImageArea = 1;
        if (mStartPollListener != null) {
            mStartPollListener.showPollChooseImageSourceDialogFragment(mImagePaths[1] == null ? false : true);
        }
    }

    @OnClick(R.id.ivPoll2)
    public void onMultiImagePoll2Clicked() {
        clickedPollImageArea = 2;
        if (mStartPollListener != null) {
            mStartPollListener.showPollChooseImageSourceDialogFragment(mImagePaths[2] == null ? false : true);
        }
    }


    @OnClick(R.id.vPollImageBackground)
    public void onPollImageBackgroundClicked() {
        // The background answers taps only while visible; onPollImagePicked hides it once a single
        // image is chosen, and ivPoll takes the taps after that.
        if (mStartPollListener != null && vPollImageBackground.getVisibility() == View.VISIBLE) {
            mStartPollListener.showPollChooseImageSourceDialogFragment(false);
        }
    }

    @OnClick(R.id.ivPoll)
    public void onPollImageClicked() {
        if (mStartPollListener != null) {
            mStartPollListener.showPollChooseImageSourceDialogFragment(false);
        }
    }

    @OnClick(R.id.rlToggleSingleImagePoll)
    public void onSingleImagePollToggleClicked() {
        // ViewSwitcher wraps around, so calling showPrevious while child 0 is shown would flip to
        // child 1; the check keeps repeated taps on the single toggle from switching to multi.
        if (mPollTypeToggle.getDisplayedChild() == 1) {
            mPollTypeToggle.showPrevious();
        }
        setPollTypeSingleImage();
        toggleCheckmark();
    }

    @OnClick(R.id.rlToggleMultiImagePoll)
    public void onMultiImagePollToggleClicked() {
        // Same guard as the single toggle: showNext on child 1 would wrap back to child 0.
        if (mPollTypeToggle.getDisplayedChild() == 0) {
            mPollTypeToggle.showNext();
        }
        setPollTypeMultiImage();
        toggleCheckmark();
    }

    public static StartPollFragment newInstance() {
        return new StartPollFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement StartPollListener; otherwise attaching fails at
            // once with a message naming the context.
            mStartPollListener = (StartPollListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement StartPollListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_add_poll, container, false);

        // Binding must come before the uses of iePollTags below and before
        // onMultiImagePollToggleClicked, which touches the toggle views.
        ButterKnife.bind(this, view);
        iePollTags.setErrorTag("tags");

        // Setup tag helper to adjust icon and edittext sizes when tags are entered
        mTagHelper = new TagHelper();
        mTagHelper.adjustIconAndEditTextSizeForTags(getActivity(), iePollTags);

        // Resets the tags field and attaches the watcher that adds tag spans as the user types.
        setupEvents();

        // Always start with multi image poll selected
        onMultiImagePollToggleClicked();

        // Handles localizing the texts. Do at end!
        setLocalizedStrings();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard from whichever view holds focus; with no focused view there is
        // nothing to hide.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why setLocalizedStrings and
        // isSingleImagePoll check them for null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Aborts any upload still running so that its callbacks do not act on a destroyed
        // fragment.
        if (mS3Client != null) {
            mS3Client.abort();
            mS3Client = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The upload callbacks check mStartPollListener for null, so results from uploadPhoto that
        // arrive after detach are ignored.
        this.mStartPollListener = null;
        this.mStandardActivityListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so only menu_sap's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_sap, menu);

        miPostPoll = menu.findItem(R.id.action_post_poll);
        miPostPoll.setTitle(Translations.getStringFromKey("actionButtonTitleSAPSubmitCheckmark"));

        // The menu can be created after images are already chosen, so the enabled state is
        // computed now rather than left at its default.
        toggleCheckmark();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post_poll) {
            postPoll();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("startPollToolbarTitle");
    }

    private void setupEvents() {

        // Starts the field with an empty SpannableStringBuilder so that addTagSpans has an
        // editable, span-capable text to work on.
        iePollTags.setText(new SpannableStringBuilder());
        iePollTags.addTextChangedListener(new AfterTextChangedWatcher() {
            // The last text that was processed; spans are recomputed only when the text differs
            // from it, so a callback that leaves the text unchanged does no work.
            private String lastString = "";

            @Override
            public void afterTextChanged(Editable editable) {
                String currentString = editable.toString();
                if (currentString != lastString && !lastString.equals(currentString)) {
                    lastString = currentString;
                    mTagHelper.addTagSpans(getActivity(), editable);
                }
            }

        });
    }

    @Override
    public void setLocalizedStrings() {
        // Each view is null-checked because this can run while the fields are unbound.
        if (tvToggleSingleImagePoll != null) {
            tvToggleSingleImagePoll.setText(Translations.getStringFromKey("startPollSingleImageToggleTitle"));
        }

        if (iePollDescription != null) {
            iePollDescription.setHintText(Translations.getStringFromKey("startPollHintForDescription"));
        }

        if (iePollTags != null) {
            iePollTags.setHintText(Translations.getStringFromKey("startPollHintForTags"));
        }

        if (tvToggleSingleImagePoll != null) {
            tvToggleSingleImagePoll.setText(Translations.getStringFromKey("startPollSingleImageToggleTitle"));
        }

        if (tvToggleMultiImagePoll != null) {
            tvToggleMultiImagePoll.setText(Translations.getStringFromKey("startPollMultiImageToggleTitle"));
        }

        if (tvMultiImagePollTitle != null) {
            tvMultiImagePollTitle.setText(Translations.getStringFromKey("startMultiImagePollTitle"));
        }
    }

    /**
     * Calls setEnabled only when the state actually changes, using allRequiredFieldsPresent as the
     * rule.
     */
    private void toggleCheckmark() {
        if (miPostPoll != null) {
            if (allRequiredFieldsPresent() && !miPostPoll.isEnabled()) {
                miPostPoll.setEnabled(true);
            } else if (!allRequiredFieldsPresent() && miPostPoll.isEnabled()) {
                miPostPoll.setEnabled(false);
            }
        }
    }

    private boolean allRequiredFieldsPresent() {
        // Examples: single mode with a path of "" gives false. Multi mode with slots 0 and 2 set
        // gives a count of 2, so true; with only one slot set it gives false.
        return isSingleImagePoll() ? (mImagePath != null && mImagePath.length() != 0) : (chosenImagesCount() >= 2);
    }

    private int chosenImagesCount() {
        int count = 0;
        for (String imagePath : mImagePaths) {
            if (imagePath != null && imagePath.length() > 0) {
                count++;
            }
        }
        return count;
    }

    public boolean isSingleImagePoll() {
        // A null switcher, before binding or after unbinding, counts as a single-image poll.
        return (mPollTypeToggle == null || mPollTypeToggle.getDisplayedChild() == 0);
    }

    public boolean isMultiImagePoll() {
        return (mPollTypeToggle.getDisplayedChild() == 1);
    }

    private void setPollTypeSingleImage() {
        // The selected state is set on all three views of each toggle, so both the chosen toggle
        // and the other one show the current poll type.
        rlToggleSingleImagePoll.setSelected(true);
        ivToggleSingleImagePoll.setSelected(true);
        tvToggleSingleImagePoll.setSelected(true);
        rlToggleMultiImagePoll.setSelected(false);
        ivToggleMultiImagePoll.setSelected(false);
        tvToggleMultiImagePoll.setSelected(false);
    }

    private void setPollTypeMultiImage() {
        rlToggleSingleImagePoll.setSelected(false);
        ivToggleSingleImagePoll.setSelected(false);
        tvToggleSingleImagePoll.setSelected(false);
        rlToggleMultiImagePoll.setSelected(true);
        ivToggleMultiImagePoll.setSelected(true);
        tvToggleMultiImagePoll.setSelected(true);
    }

    /**
     * Empties the last tapped slot and clears its URL, then restores the placeholder background,
     * icon and 36 dp padding; updatePollImageBitmap sets that padding to 0 when an image loads.
     */
    public void unsetPollImage() {
        mImagePaths[clickedPollImageArea] = null;
        mS3URLs[clickedPollImageArea] = null;

        int padding = UIHelper.dpToPx(getActivity(), 36);

        switch (clickedPollImageArea) {
            case 0:
                ivPoll0.setImageBitmap(null);
                ivPoll0.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_sah_empty_image));
                ivPoll0.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sah_image_empty));
                ivPoll0.setPadding(padding, padding, padding, padding);
                break;
            case 1:
                ivPoll1.setImageBitmap(null);
                ivPoll1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_sah_empty_image));
                ivPoll1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sah_image_empty));
                ivPoll1.setPadding(padding, padding, padding, padding);
                break;
            case 2:
                ivPoll2.setImageBitmap(null);
                ivPoll2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_sah_empty_image));
                ivPoll2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sah_image_empty));
                ivPoll2.setPadding(padding, padding, padding, padding);
                break;
        }

        toggleCheckmark();
    }

    /**
     * Counts non-null URLs against chosen images. For example, with slots 0 and 1 chosen and only
     * slot 0 uploaded, 1 != 2 gives false; with nothing chosen, 0 == 0 gives true.
     */
    final boolean allImagesUploaded() {
        int count = 0;

        for (String s3URL : mS3URLs) {
            if (s3URL != null) {
                count++;
            }
        }

        return (count == chosenImagesCount());
    }

    final void postPoll() {
        // Opens the dialog with uploadPollWhenImageProcessed set to true, so a single-image upload
        // that finishes later posts the poll by itself.
        showPendingUpload(Translations.getStringFromKey("uploading"));

        if ((isSingleImagePoll() && mS3URL == null) || (isMultiImagePoll() && !allImagesUploaded())) {
            // If a single-image upload is already running, nothing is started here; the flag set
            // just above makes setPhotoUrl call postPoll when that upload ends.
            if (isSingleImagePoll() && !mUploadingPhoto) {
                showPendingS3Upload(Translations.getStringFromKey("signUpPhotoUploadingMessage"), true);
                uploadPhoto(mImagePath);
            } else if (isMultiImagePoll()) {
                // The batch callback calls postPoll again once allImagesUploaded is true, which
                // then takes the sending branch below.
                uploadPhotos();
            }
        } else {
            // Disables the post item for the duration of the request; onFinish enables it again.
            setPostMenuStatus(false);

            final String description = iePollDescription.getText().toString();
            final String tags = iePollTags.getText().toString();

            // Multi mode sends all three slots, empty ones included, so slots 0 and 2 give {url0,
            // null, url2}.
            String[] images = isSingleImagePoll() ? new String[]{mS3URL} : mS3URLs;

            mAPIClient.postNewPoll(images, description, tags, new APIClientResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        if (mStartPollListener != null) {

                            // The response must carry url and server_id; a missing key throws
                            // JSONException, which is logged, and the listener is not told of
                            // success.
                            String url = response.getString("url");

                            // Guarantee the poll will exist in our metadata
                            MetadataDB.guaranteePollExists(
                                    response.getString("server_id"),
                                    url,
                                    (isSingleImagePoll() ? PollModel.PollType.BINARY.name() : PollModel.PollType.MULTI_CHOICE.name()));

                            // A single-image poll is reported as BINARY and a multi-image poll as
                            // MULTI_CHOICE, the same mapping stored in MetadataDB above.
                            mStartPollListener.startPollSuccess(url, (isSingleImagePoll() ? PollModel.PollType.BINARY : PollModel.PollType.MULTI_CHOICE));
                        }
                    } catch (JSONException e) {
                        StandardTracker.logException(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    // Only the tags field is offered to ErrorHelper as a place to show server
                    // errors.
                    ErrorViewHelper[] views = {iePollTags};
                    ErrorHelper.applyErrors(getActivity(), views, response);
                }

                @Override
                public void onFinish() {
                    if (getActivity() != null) {
                        // Menu and dialog changes go through runOnUiThread, and they are skipped
                        // when the fragment is no longer attached.
                        getActivity().runOnUiThread(() -> {
                            setPostMenuStatus(true);
                            dismissProgressDialog();
                        });
                    }
                }
            });
        }
    }

    private void updatePollImageBitmap(File file) {
        // Child 0 is the single-image layout, so the image goes to ivPoll; otherwise it goes to
        // the slot view for clickedPollImageArea.
        if (mPollTypeToggle.getDisplayedChild() == 0) {
            MainApplication.getPicasso().load(file).into(ivPoll);
        } else {
            switch (clickedPollImageArea) {
                case 0:
                    MainApplication.getPicasso().load(file).into(ivPoll0);
                    // Removes the placeholder padding so the loaded image fills the slot.
                    ivPoll0.setPadding(0, 0, 0, 0);
                    break;
                case 1:
                    MainApplication.getPicasso().load(file).into(ivPoll1);
                    ivPoll1.setPadding(0, 0, 0, 0);
                    break;
                case 2:
                    MainApplication.getPicasso().load(file).into(ivPoll2);
                    ivPoll2.setPadding(0, 0, 0, 0);
                    break;
            }
        }
    }

    private void uploadPhoto(String path) {
        final File file = new File(path);
        if (file.exists()) {
            // The preview is shown before the upload starts, so the user sees the image even if
            // the upload fails.
            updatePollImageBitmap(file);

            mUploadingPhoto = true;
            // Aborts the previous client so that only the newest single-image upload keeps
            // running.
            if (mS3Client != null) {
                mS3Client.abort();
            }
            final S3Client client = new S3Client();
            mS3Client = client;
            client.resizeAndUpload(file, new S3Client.S3ResponseHandler() {
                @Override
                public void onSuccess(String url, int index) {
                    // client == mS3Client drops callbacks from a client that was replaced by a
                    // newer pick or nulled by resetFileUpload.
                    if (mStartPollListener != null && client == mS3Client) {
                        setPhotoUrl(url);
                        // setPhotoUrl runs first so that a pending post can use the new URL;
                        // resetFileUpload then clears the flags and the client and closes the
                        // dialog.
                        resetFileUpload(false);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (mStartPollListener != null && client == mS3Client) {
                        resetFileUpload(true, errorMessage);
                    }
                }

                @Override
                public void onUpdate(int percentage) {
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(percentage);
                        // Values 0 to 99 show determinate progress; 100 or a negative value switch
                        // the bar to indeterminate.
                        if (percentage >= 0 && percentage < 100) {
                            mProgressDialog.setIndeterminate(false);
                        } else {
                            mProgressDialog.setIndeterminate(true);
                        }
                    }
                }
            });

        } else {
            // A missing file ends the attempt the same way a failed upload does: the state is
            // reset and a toast is shown.
            resetFileUpload(true);
        }
    }

    private void uploadPhotos() {
        int i = 0;

        // Find the first image
        for (; i < mImagePaths.length; i++) {
            if (mImagePaths[i] != null) {
                break;
            }
        }

        // Only the first chosen slot's file is checked here. batchUploadPhotos checks the others.
        final File file = new File(mImagePaths[i]);
        if (file.exists()) {
            // batchUploadPhotos reads mS3Client, so it must be set first; if it is null there, the
            // dialog is only dismissed.
            mS3Client = new S3Client();
            // Keeps the post item disabled while the batch runs.
            setPostMenuStatus(false);
            batchUploadPhotos();
        } else {
            resetFileUpload(true);
        }
    }

    /**
     * Uploads every chosen image in one batch. Empty slots are skipped and a missing file stops the
     * batch, so a file's position in the list can be lower than its slot. For example, slots
     * 0 and 2 become positions 0 and 1; slots maps each position back to its slot.
     */
    private void batchUploadPhotos() {
        ArrayList<File> files = new ArrayList<>(3);
        final ArrayList<Integer> slots = new ArrayList<>(3);
        for (int slot = 0; slot < mImagePaths.length; slot++) {
            if (mImagePaths[slot] != null) {
                File file = new File(mImagePaths[slot]);
                if (file.exists()) {
                    files.add(file);
                    slots.add(slot);
                } else {
                    // Returns before any dialog is shown or upload started; the toast and reset
                    // come from resetFileUpload.
                    resetFileUpload(true);
                    return;
                }
            }
        }

        String message = Translations.getStringFromKey("sapUploadingImages");

        // Reuses the dialog that postPoll already opened and only swaps its message; otherwise it
        // opens a new one with the post-after-upload flag false, because here onSuccess triggers
        // the post.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        } else {
            showPendingS3Upload(message, false);
        }

        // A null client, for example after resetFileUpload or onDestroy, leaves nothing to upload,
        // so only the dialog is closed.
        if (mS3Client == null) {
            dismissProgressDialog();
        } else {

            mS3Client.resizeAndUploadMultiple(files, new S3Client.S3ResponseHandler() {
                @Override
                public void onSuccess(String url, int index) {
                    // index is the position in files, so for slots 0 and 2 an index of 1 maps
                    // through slots to slot 2 and fills mS3URLs[2].
                    setPhotoUrl(url, slots.get(index));

                    // When the last URL arrives, the dialog is closed and postPoll runs again, now
                    // with every chosen slot uploaded.
                    if (allImagesUploaded()) {
                        dismissProgressDialog();
                        postPoll();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    resetFileUpload(true, errorMessage);
                }

                @Override
                public void onUpdate(int percentage) {
                    if (mProgressDialog != null) {
                        // Progress below 100 is shown as is; at 100 the bar turns indeterminate
                        // while the remaining work finishes.
                        if (percentage < 100) {
                            mProgressDialog.setProgress(percentage);
                        } else {
                            mProgressDialog.setIndeterminate(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * The slot overload only stores the URL; posting is driven by the batch callback, not by
     * mUploadPollWhenImageProcessed.
     */
    final void setPhotoUrl(String s3URL, int index) {
        mS3URLs[index] = s3URL;
    }

    final void setPhotoUrl(String url) {
        mS3URL = url;
        // Posts only when an open dialog asked for it, as postPoll's showPendingUpload does.
        if (mUploadPollWhenImageProcessed) {
            postPoll();
        }
    }

    private void showPendingUpload(String message) {
        // Always asks for the poll to be posted once the upload ends.
        showPendingS3Upload(message, true);
    }

    private void showPendingS3Upload(String message, boolean uploadPollWhenImageProcessed) {
        // setPhotoUrl(String) reads this flag; it is set even when the dialog is replaced.
        this.mUploadPollWhenImageProcessed = uploadPollWhenImageProcessed;

        // Dismisses any open dialog so that only one progress dialog is on screen at a time.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog, and the cancel resets the upload without a toast, which aborts
        // the client and clears both flags.
        mProgressDialog.setOnCancelListener(dialogInterface -> resetFileUpload(false));
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Aborts the client but keeps the reference; resetFileUpload is the one that nulls it.
        if (mS3Client != null) {
            mS3Client.abort();
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The flag and the dialog reference are cleared only when a dialog was actually
                // showing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mUploadPollWhenImageProcessed = false;
                    mProgressDialog = null;
                }
            });
        }
    }

    public void resetFileUpload(boolean showToast) {
        resetFileUpload(showToast, null);
    }

    /**
     * Returns to the no-upload state. The client is aborted and its reference dropped before
     * dismissProgressDialog.
     */
    public void resetFileUpload(boolean showToast, String message) {
        mUploadingPhoto = false;
        mUploadPollWhenImageProcessed = false;
        if (mS3Client != null) {
            mS3Client.abort();
        }
        // Nulling the field makes uploadPhoto's client == mS3Client check fail, so late callbacks
        // from the aborted client are ignored.
        mS3Client = null;

        dismissProgressDialog();

        if (showToast) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }

        // Recomputes the post item's state from the chosen images, since an upload failure does
        // not remove them.
        toggleCheckmark();
    }

    final void setPostMenuStatus(boolean enabled) {
        // Forces the item on or off without checking the required fields; toggleCheckmark applies
        // those rules again on the next change.
        if (miPostPoll != null) {
            miPostPoll.setEnabled(enabled);
        }
    }
}
