/*
 * Collects a new zine from the user: an image, a title, a description, tags, a style type and a
 * budget. It then posts the zine through APIClient and returns the resulting path to the caller.
 * An image picked through the source dialog and ImagePickerActivity arrives as an ImageEvent on
 * the event bus. That event stores the file path, shows a scaled preview and starts an S3Client
 * upload that produces mS3URL. The post menu item is enabled only while the required fields are
 * filled. postZine either posts right away or raises mUploadZineWhenImageProcessed and waits until
 * setPhotoUrl delivers the uploaded URL. Upload state lives in mImagePath, mS3URL,
 * mUploadingPhoto, mS3Client and mProgressDialog, and resetFileUpload clears it.
 */
package talmefen.shoptap.talmefen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.events.ImageEvent;
import talmefen.shoptap.talmefen.fragments.dialogs.SAZChooseImageSourceDialogFragment;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.S3Client;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.TagHelper;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconEditTextMultiline;
import talmefen.shoptap.talmefen.views.SpinnerWithHint;

public class SAZActivity extends StandardActivity implements SAZChooseImageSourceDialogFragment.SAZChooseImageSourceDialogListener {

    public final static int ARG_SAZ_RESULT_CODE = 300;

    @Bind(R.id.vZineImageBackground) View vZineImageBackground;
    @Bind(R.id.ivZine) ImageView ivZine;

    @Bind(R.id.ieZineTitle) IconEditText ieZineTitle;
    @Bind(R.id.ieZineDescription) IconEditTextMultiline ieZineDescription;
    @Bind(R.id.sZineType) SpinnerWithHint sZineType;
    @Bind(R.id.sZineBudget) SpinnerWithHint sZineBudget;
    @Bind(R.id.ieZineTags) IconEditText ieZineTags;

    /**
     * Looked up by tag in onCreate so a dialog that was showing is reused, and created lazily in
     * showSAHChooseImageSourceDialogFragment.
     */
    private SAZChooseImageSourceDialogFragment mSAHChooseImageSourceDialogFragment;

    TagHelper mTagHelper;

    /**
     * Null until the current image's upload succeeds, and reset to null whenever a new image is
     * picked; postZine branches on it.
     */
    public String mS3URL;
    public APIClient mApiClient;
    private S3Client mS3Client;
    /**
     * Local path of the chosen image; upload callbacks compare against it to ignore results for an
     * earlier image.
     */
    private String mImagePath;
    ProgressDialog mProgressDialog;

    private MenuItem miPostZine;
    /**
     * Set when posting is requested, so setPhotoUrl continues into postZine once the URL arrives.
     */
    private boolean mUploadZineWhenImageProcessed = false;
    /**
     * True while an upload runs; keeps postZine from starting a second one.
     */
    private boolean mUploadingPhoto = false;

    /**
     * Spinner positions, -1 meaning none chosen; addTranslations writes them back into the
     * spinners after rebuilding the adapters.
     */
    private int selectedZineType = -1;
    private int selectedZineBudget = -1;

    @OnClick(R.id.vZineImageBackground)
    public void onZineImageBackgroundClicked() {
        // The background view is hidden once an image is picked, after which only ivZine opens the
        // dialog.
        if(vZineImageBackground.getVisibility() == View.VISIBLE) {
            showSAHChooseImageSourceDialogFragment();
        }
    }

    @OnClick(R.id.ivZine)
    public void onZineImageClicked() {
        showSAHChooseImageSourceDialogFragment();
    }

    @OnItemSelected(R.id.sZineType)
    void onZineTypeSelected(int position) {
        // The stored index comes from the spinner itself rather than the position argument.
        selectedZineType = sZineType.getSelectedItemPosition();
        toggleCheckmark();
    }

    @OnItemSelected(R.id.sZineBudget)
    void onZineBudgetSelected(int position) {
        selectedZineBudget = sZineBudget.getSelectedItemPosition();
        toggleCheckmark();
    }

    @Subscribe
    public void onSAHImagePicked(ImageEvent event) {
        // Clearing mS3URL means a post made now waits for this image's upload instead of reusing
        // the previous image's URL.
        mImagePath = event.filePath;
        mS3URL = null;
        toggleCheckmark();
        vZineImageBackground.setVisibility(View.GONE);
        uploadPhoto();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onSAHImagePicked to receive ImageEvents; onDestroy
        // unregisters.
        MainApplication.getEventBus().register(this);
        mTagHelper = new TagHelper();

        setContentView(R.layout.activity_saz);
        ButterKnife.bind(this);

        setTags();
        buildToolbar(MaterialMenuDrawable.IconState.X);
        setToolbarTitle(Translations.getStringFromKey("saz_actionBarTitle"));

        mTagHelper.adjustIconAndEditTextSizeForTags(this, ieZineTags);
        mApiClient = new APIClient(this);

        // Exit animation value read by StandardActivity.
        mSlideOutAnim = R.anim.slide_out_activity;
        // An image-source dialog that was open comes back with the activity.
        mSAHChooseImageSourceDialogFragment = (SAZChooseImageSourceDialogFragment)
                getSupportFragmentManager().findFragmentByTag("SAZChooseImageSourceDialogFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adapters are rebuilt on every start so labels follow the current translations, and the
        // saved positions are then reapplied.
        addTranslations();
        // On the first start the menu may not exist yet; onCreateOptionsMenu sets the title in
        // that case.
        if (miPostZine != null) miPostZine.setTitle(Translations.getStringFromKey("actionButtonTitleSAHSubmitCheckmark"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start_a_zine, menu);
        miPostZine = menu.findItem(R.id.action_post_zine);
        miPostZine.setTitle(Translations.getStringFromKey("actionButtonTitleSAHSubmitCheckmark"));
        // Watchers are attached only after miPostZine is assigned, because toggleCheckmark uses it
        // without a null check.
        addTextWatchers();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post_zine) {
            postZine();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getEventBus().unregister(this);
        // Stops outstanding API requests and any running upload when the screen is destroyed.
        mApiClient.cancelAll();
        if (mS3Client != null) {
            mS3Client.abort();
            mS3Client = null;
        }
    }

    /**
     * The menu item is null until onCreateOptionsMenu runs, so calls made earlier have no effect.
     */
    final void setPostMenuStatus(boolean shouldEnable) {
        if (miPostZine != null) miPostZine.setEnabled(shouldEnable);
    }

    /**
     * Maps the translated label shown in the spinner back to the value the API takes. For example,
     * a label equal to the "zineStyleMore" translation gives "more", and an unmatched label gives
     * an empty string.
     */
    private String getSelectedZineType() {
        String selection = sZineType.getSelectedItem().toString();
        if(selection.equals(Translations.getStringFromKey("zineStyleExact"))) {
            return "exact";
        } else if(selection.equals(Translations.getStringFromKey("zineStyleMore"))) {
            return "more";
        } else if(selection.equals(Translations.getStringFromKey("zineStyleMe"))) {
            return "style_me";
        } else if(selection.equals(Translations.getStringFromKey("zineStyleGoes"))) {
            return "goes_with";
        } else {
            return "";
        }
    }

    /**
     * The "budgetAny" entry maps to an empty string. Any other label loses its currency symbol, so
     * the symbol followed by 20 becomes "20".
     */
    private String getSelectedZineBudget() {
        String selection = sZineBudget.getSelectedItem().toString();
        if(selection.equals(Translations.getStringFromKey("budgetAny"))) {
            return "";
        } else {
            return selection.replace(Translations.getStringFromKey("currencySymbol"), "");
        }
    }

    private void addTranslations() {
        ieZineTitle.setHintText(Translations.getStringFromKey("saz_ieZineTitle"));
        ieZineDescription.setHintText(Translations.getStringFromKey("saz_ieZineDescription"));
        ieZineTags.setHintText(Translations.getStringFromKey("saz_ieZineTags"));
        sZineType.setPrompt(Translations.getStringFromKey("saz_ibZineType"));
        sZineBudget.setPrompt(Translations.getStringFromKey("saz_ibZineBudget"));

        // Adding order fixes the positions stored in selectedZineType: 0 exact, 1 more, 2
        // style_me, 3 goes_with.
        ArrayAdapter<String> zineTypeAdapter = new ArrayAdapter<String>(this, R.layout.zine_attr_spinner_item);
        zineTypeAdapter.add(Translations.getStringFromKey("zineStyleExact"));
        zineTypeAdapter.add(Translations.getStringFromKey("zineStyleMore"));
        zineTypeAdapter.add(Translations.getStringFromKey("zineStyleMe"));
        zineTypeAdapter.add(Translations.getStringFromKey("zineStyleGoes"));
        sZineType.setAdapter(zineTypeAdapter);

        ArrayAdapter<String> zineBudgetAdapter = new ArrayAdapter<String>(this, R.layout.zine_attr_spinner_item);
        zineBudgetAdapter.add(Translations.getStringFromKey("budgetAny"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget10"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget20"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget30"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget75"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget100"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget200"));
        zineBudgetAdapter.add(Translations.getStringFromKey("budget500"));
        sZineBudget.setAdapter(zineBudgetAdapter);

        // Setting a new adapter resets the selection, so the indices captured by the selection
        // callbacks are restored here.
        sZineBudget.setSelection(selectedZineBudget);
        sZineType.setSelection(selectedZineType);
    }

    private void setTags() {
        ieZineTitle.setErrorTag("name");
    }

    public void addTextWatchers() {
        ieZineTitle.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                toggleCheckmark();
            }
        });

        ieZineTags.addTextChangedListener(new AfterTextChangedWatcher() {
            private String lastString = "";
            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Only restyle tags when the text actually changed, to avoid re-entering on span updates
                if(string != lastString && lastString.equals(string) == false) {
                    // Remembering the string lets the span changes made by addTagSpans, which fire
                    // this watcher again, pass without restyling a second time.
                    lastString = string;
                    //noinspection ConstantConditions
                    mTagHelper.addTagSpans(SAZActivity.this, s);
                }

            }
        });
    }

    final void toggleCheckmark() {
        // The item is toggled only when its state differs from the requirement check, so repeated
        // calls leave it unchanged.
        if (allRequiredFieldsPresent() && !miPostZine.isEnabled()) {
            miPostZine.setEnabled(true);
        } else if (!allRequiredFieldsPresent() && miPostZine.isEnabled()) {
            miPostZine.setEnabled(false);
        }
    }

    private boolean allRequiredFieldsPresent() {
        // Only an image, a title and both spinner choices are required; description and tags may
        // be empty.
        return mImagePath != null &&
                mImagePath.length() != 0 &&
                ieZineTitle.getText().length() != 0 &&
                sZineType.getSelectedItemPosition() != -1 &&
                sZineBudget.getSelectedItemPosition() != -1;
    }

    /**
     * Shorthand that passes no error message.
     */
    final void resetFileUpload(boolean finished) {
        resetFileUpload(finished, null);
    }

    /**
     * Clears all upload state and the progress dialog. When finished is true, a toast shows
     * errorMessage; the cancel and success paths pass false.
     */
    public void resetFileUpload(boolean finished, String errorMessage) {
        mUploadingPhoto = false;
        mUploadZineWhenImageProcessed = false;
        // Clearing the client before dismissProgressDialog means its abort check finds null, so
        // the client is only released, not aborted.
        mS3Client = null;
        dismissProgressDialog();
        if (finished) Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    public void dismissProgressDialog() {
        if (mS3Client != null) mS3Client.abort();
        // The dialog is touched on the UI thread because this is reached from upload and network
        // callbacks.
        runOnUiThread(() -> {
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mUploadZineWhenImageProcessed = false;
                mProgressDialog = null;
            }
        });
    }

    /**
     * Stores the uploaded URL. If a post was already requested, postZine is called again and now
     * takes the posting branch.
     */
    public void setPhotoUrl(String url) {
        mS3URL = url;
        if (mUploadZineWhenImageProcessed) {
            postZine();
        }
    }

    private void showPendingUpload(String message) {
        // Marks a post as pending and replaces any visible dialog with one showing 0 to 100
        // progress. onUpdate fills that progress.
        mUploadZineWhenImageProcessed = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling goes through resetFileUpload(false), which drops the pending post and closes
        // the dialog.
        mProgressDialog.setOnCancelListener(dialogInterface -> resetFileUpload(false));
        mProgressDialog.show();
    }

    private void showSAHChooseImageSourceDialogFragment() {
        // After 200 ms the fragment is created only if none exists and shown only if not already
        // added, so repeated taps don't stack dialogs.
        new Handler().postDelayed(() -> {
            if (mSAHChooseImageSourceDialogFragment == null) {
                mSAHChooseImageSourceDialogFragment = new SAZChooseImageSourceDialogFragment();
            }
            if (!mSAHChooseImageSourceDialogFragment.isAdded()) {
                mSAHChooseImageSourceDialogFragment.show(getSupportFragmentManager(), "SAZChooseImageSourceDialogFragment");
            }
        }, 200);
    }

    @Override
    public void sazFromGallery() {
        StandardTracker.track("Android: Begin SAH Gallery");
        // Closes the source dialog, then starts ImagePickerActivity with the chosen picker type
        // and this class's canonical name.
        mSAHChooseImageSourceDialogFragment.dismiss();
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Gallery);
        intent.putExtra("CLASS", this.getClass().getCanonicalName());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void sazFromCamera() {
        StandardTracker.track("Android: Begin SAH Camera");
        mSAHChooseImageSourceDialogFragment.dismiss();
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Camera);
        intent.putExtra("CLASS", this.getClass().getCanonicalName());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void removeImage() {
    }

    public void postZine() {
        if (mS3URL == null) {
            // Image not uploaded yet; the zine is posted once the upload delivers its URL
            showPendingUpload(Translations.getStringFromKey("signUpPhotoUploadingMessage"));
            // If an upload is already running, its onSuccess reaches setPhotoUrl, which sees the
            // pending flag and posts.
            if(!mUploadingPhoto) {
                uploadPhoto();
            }
        } else {
            showPendingUpload(Translations.getStringFromKey("uploading"));
            // The API call reports no progress, so the dialog switches to indeterminate.
            mProgressDialog.setIndeterminate(true);
            // Posting stays disabled while the request runs; onFinish enables it again.
            setPostMenuStatus(false);
            String title = ieZineTitle.getText().toString();
            String description = ieZineDescription.getText().toString();
            String tags = ieZineTags.getText().toString();
            String budget = getSelectedZineBudget();
            String zineType = getSelectedZineType();
            mApiClient.postNewZine(mS3URL, title, description, zineType, budget, tags, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Intent returnIntent = new Intent();
                    try {
                        // Only the path part of the returned URL is passed back under "zineURL";
                        // if the key is absent the result is still RESULT_OK, without the extra.
                        returnIntent.putExtra("zineURL", Uri.parse(response.getString("url")).getPath());
                    } catch (JSONException e) {
                        StandardTracker.logException(e);
                    }
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    IconEditText[] fields = new IconEditText[]{ieZineTags, ieZineTitle, ieZineDescription};
                    // Server validation errors are shown on the tags, title and description
                    // fields.
                    ErrorHelper.applyErrors(getBaseContext(), fields, response);
                }

                @Override
                public void onFinish() {
                    // Runs on the UI thread to re-enable posting and close the dialog once the
                    // request ends.
                    runOnUiThread(() -> {
                        setPostMenuStatus(true);
                        dismissProgressDialog();
                    });
                }
            });
        }
    }

    private void updateZineImageBitmap(File imageFile) {
        // Decoding and scaling run on a background thread, and only setting the bitmap returns to
        // the UI thread.
        new Thread(() -> {
            BitmapDrawable bd = new BitmapDrawable(getResources(), imageFile.getAbsolutePath());
            Bitmap bitmap = bd.getBitmap();
            if(bitmap != null) {
                // Scales to a height of 160 dp and keeps the aspect ratio. At 3x density that
                // height is 480 px, so a 1000x800 image gets factor 0.6 and becomes 600x480.
                int pxToSquare = UIHelper.dpToPx(this, 160);
                float widthScale = pxToSquare/(float)bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*widthScale), pxToSquare, true);

                final Bitmap scaledBitmap = bitmap;
                runOnUiThread(() -> ivZine.setImageBitmap(scaledBitmap));
            } else {
                StandardTracker.log("Unable to make bitmap drawable");
            }
        }).start();
    }

    private void uploadPhoto() {
        // Any earlier upload is aborted, so only the newest image is uploading.
        if (mS3Client != null) mS3Client.abort();
        File imageFile = new File(mImagePath);
        if (imageFile.exists()) {
            mUploadingPhoto = true;
            updateZineImageBitmap(imageFile);

            // Captured path lets callbacks detect that a newer image replaced this one and return
            // without touching state.
            final String path = mImagePath;
            mS3Client = new S3Client();
            mS3Client.resizeAndUpload(imageFile, new S3Client.S3ResponseHandler() {
                @Override
                public void onSuccess(String url, int statusCode) {
                    if (!path.equals(mImagePath)) return;
                    SAZActivity.this.setPhotoUrl(url);
                    // Clears the upload flags and closes the dialog after the URL has been stored.
                    resetFileUpload(false);
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (!path.equals(mImagePath)) return;
                    resetFileUpload(true, errorMessage);
                }

                @Override
                public void onUpdate(int progress) {
                    // A progress dialog exists only once posting has been requested, so updates
                    // before that are dropped.
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(progress);
                    }
                }
            });
        } else {
            // A missing file ends the upload attempt through the finished branch, which shows a
            // toast.
            resetFileUpload(true);
        }
    }
}
