/*
 * Shows and edits the current user's avatar, username and location, and saves changes through the
 * API client. Text watchers copy field text into mUsername and mLocation, and a picked image path
 * goes into mImagePath; each change re-checks whether the toolbar save item is enabled. On save
 * with no new image, the preferences are sent at once. With a new image, a progress dialog is
 * shown, S3Client uploads the file, and on success the returned URL is stored and save runs,
 * because showPendingUpload set mSaveWhenDoneUploading. The host context must implement both
 * listener interfaces, which receive camera and gallery requests, navigation taps, sign-out and
 * the saved notice.
 */
package talmefen.shoptap.talmefen.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import java.io.File;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.events.ImageEvent;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.S3Client;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.SettingsListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.transforms.CircleTransform;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconTextView;

/**
 * Settings screen
 */
@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.X)
public class SettingsFragment extends StandardFragment {
    /**
     * Callbacks the host context must provide; onAttach casts the context to this type and fails
     * if it does not implement it.
     */
    public interface SettingsFragmentInteractionListener {
        void launchCameraForSettings();

        void launchPhotoPickerForSettings();

        void onSettingsChangesSaved();

        void onSettingsAccountDetailsTapped();

        void onSettingsNotificationsTapped();
    }

    /**
     * Filled by the view binder in onCreateView and set to null in onDestroyView, so these fields
     * are usable only while the view exists.
     */
    @Bind(R.id.avatarImageButton)
    ImageButton mAvatarImageButton;
    @Bind(R.id.signup_username)
    IconEditText mUsernameFieldIconEditText;
    @Bind(R.id.signup_location)
    IconEditText mLocationFieldIconEditText;

    @Bind(R.id.textView)
    TextView mAccountDetailsTextView;
    @Bind(R.id.tvMyAccount)
    TextView mMyAccountTextView;
    @Bind(R.id.settings_notifications_fl)
    FrameLayout mNotificationsFrameLayout;
    @Bind(R.id.settings_notifications_itv)
    IconTextView mNotificationsItemTextView;
    @Bind(R.id.itvLogout)
    IconTextView mLogoutIconTextView;
    @Bind(R.id.itvVersion)
    IconTextView mVersionIconTextView;

    /**
     * Assigned in onAttach and set to null in onDetach; callers that may run after detaching check
     * it for null first.
     */
    SettingsFragmentInteractionListener mInteractionListener;
    private SettingsListener mSettingsListener;
    private AlertDialog mChooseAvatarAlertDialog;
    /**
     * Read from the arguments in onCreate; it supplies the initial field values and the baseline
     * that enableOrDisableMenuItem compares edits against.
     */
    private CurrentUserModel mUserModel;
    private S3Client mS3Client;
    //ActionBar save menu item
    MenuItem mMenuItem;
    // local copies of the edited values
    String mImagePath, mPhotoURL, mUsername;
    /**
     * Like mUsername, this stays null until the user edits the field, because the watchers are
     * added after the initial text is set.
     */
    String mLocation;
    /**
     * True only between showPendingUpload and the next resetFileUploader or dismissProgressDialog;
     * the upload success handler reads it to decide whether to call save.
     */
    boolean mSaveWhenDoneUploading;

    // for showing file upload progress
    ProgressDialog mProgressDialog;

    /**
     * Bundle key under which newInstance stores the user model and onCreate reads it back.
     */
    private static final String SETTINGS_ARG_USER_MODEL = "SETTINGS_USER_MODEL";

    /**
     * With a camera, the user picks camera or gallery from a dialog; without one, the gallery
     * picker opens directly.
     */
    @OnClick({R.id.avatarImageButton, R.id.addPhotoButton})
    public void onAvatarImageButtonPressed() {
        PackageManager pm = getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            openPhotoPickerDialog();
        } else {
            mInteractionListener.launchPhotoPickerForSettings();
        }
    }

    /**
     * The tapped entry is identified by comparing its label with freshly fetched translations
     * rather than by its index, so the labels and the comparisons must use the same keys.
     */
    public void openPhotoPickerDialog() {
        final CharSequence[] items = {Translations.getStringFromKey("takePhoto"), Translations.getStringFromKey("chooseFromGallery"),
                Translations.getStringFromKey("cancelUploadAvatar")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Translations.getStringFromKey("setProfilePhotoTitle"));
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(Translations.getStringFromKey("takePhoto"))) {
                mInteractionListener.launchCameraForSettings();
            } else if (items[item].equals(Translations.getStringFromKey("chooseFromGallery"))) {
                mInteractionListener.launchPhotoPickerForSettings();
            } else if (items[item].equals(Translations.getStringFromKey("cancelUploadAvatar"))) {
                dialog.dismiss();
            }
        });
        // Kept so onDestroyView can dismiss the dialog if it is still showing when the view goes
        // away.
        mChooseAvatarAlertDialog = builder.show();
    }

    @OnClick(R.id.settings_account_details_fl)
    public void onAccountDetailsButtonPressed() {
        if (mInteractionListener != null) {
            mInteractionListener.onSettingsAccountDetailsTapped();
        }
    }

    @OnClick(R.id.itvLogout)
    public void logoutClicked() {
        mSettingsListener.onSignOutClicked();
    }

    /**
     * The model goes into the arguments bundle as a Parcelable, so the fragment can rebuild it
     * when Android recreates the fragment; onCreate reads it back.
     */
    public static SettingsFragment newInstance(CurrentUserModel currentUserModel) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(SETTINGS_ARG_USER_MODEL, currentUserModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mInteractionListener = (SettingsFragmentInteractionListener) context;
            mSettingsListener = (SettingsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PhotoChooserInterface and OnSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mUserModel stays null.
        if (getArguments() != null) {
            mUserModel = getArguments().getParcelable(SETTINGS_ARG_USER_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must come before the setup calls below, because they all use the bound fields.
        ButterKnife.bind(this, rootView);

        // setUserDetails fills the fields before bindListenersToInputFields adds the watchers, so
        // the initial text does not set mUsername or mLocation and does not count as an edit.
        setUserDetails();
        setTags();
        setLocalizedStrings();
        bindListenersToInputFields();

        // Notifications taps are wired here because the view binder attaches no click listener to
        // this frame.
        mNotificationsFrameLayout.setOnClickListener(v -> mInteractionListener.onSettingsNotificationsTapped());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden only when some view has focus, since the window token comes from
        // that view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Leaving the screen aborts any upload in progress, clears the pending-save flag and
        // closes the dialog, so the user must tap save again after returning.
        resetFileUploader();
        stopMenuLoading();
        if (mMenuItem != null) {
            mMenuItem.setActionView(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);

        if (mChooseAvatarAlertDialog != null && mChooseAvatarAlertDialog.isShowing()) {
            mChooseAvatarAlertDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mInteractionListener = null;
        mSettingsListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_settings, menu);
        // The save item is kept so text and image changes can enable or disable it and show a
        // spinner; its first state is set right away.
        mMenuItem = menu.findItem(R.id.settings_action_save);
        enableOrDisableMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_action_save) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
            // No new image means the save request goes out at once. With a picked image, save runs
            // later from the upload success callback, once the new URL is in mPhotoURL.
            if (mImagePath == null) {
                setMenuLoading();
                save();
            } else {
                setMenuLoading();
                showPendingUpload();
                uploadPhotoToS3(mImagePath);
            }
        }
        // Returning true for every item means no menu selection reaches the activity.
        return true;
    }

    public void setUserDetails() {
        // A locally picked image is shown before the stored avatar URL, so a recreated view still
        // displays the photo the user has not yet saved.
        if (mImagePath == null) {
            MainApplication.getPicasso().load(mUserModel.avatarURL)
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(new CircleTransform())
                    .into(mAvatarImageButton);
        } else {
            File image = new File(mImagePath);
            MainApplication.getPicasso().load(image)
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(new CircleTransform())
                    .into(mAvatarImageButton);
        }
        mUsernameFieldIconEditText.setText(mUserModel.username);
        mLocationFieldIconEditText.setText(mUserModel.location);
    }

    public void setProfileImage(String path) {
        // A null path is ignored. A stored path sends the next save through the upload branch and
        // enables the save item.
        if (path != null) {
            mImagePath = path;
            File image = new File(path);
            MainApplication.getPicasso().load(image)
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(new CircleTransform())
                    .into(mAvatarImageButton);
            enableOrDisableMenuItem();
        }
    }

    public void setPhotoURL(String photoURL) {
        mPhotoURL = photoURL;
        // The URL also goes into a static field on CurrentUserModel, state shared outside this
        // fragment that the upload sets even when no save follows.
        CurrentUserModel.temporaryAvatarUrl = photoURL;
    }

    public void uploadPhotoToS3(String imagePath) {

        File image = new File(imagePath);

        // Each upload gets a new client, kept in mS3Client so resetFileUploader and
        // dismissProgressDialog can abort it.
        mS3Client = new S3Client();
        mS3Client.resizeAndUpload(image, new S3Client.S3ResponseHandler() {
            @Override
            public void onSuccess(String url, int attempts) {
                // The URL must be stored before save, because save sends mPhotoURL. The reset must
                // come after reading the flag, because it clears mSaveWhenDoneUploading.
                setPhotoURL(url);

                if (mSaveWhenDoneUploading) {
                    save();
                }
                resetFileUploader();
            }

            @Override
            public void onFailure(final String message) {
                // mImagePath is left as it was, so the next save tries the upload again.
                resetFileUploader();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUpdate(int percent) {
                // The percent goes straight to a dialog whose maximum is 100; updates that arrive
                // after the dialog is dismissed are dropped.
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(percent);
                }
            }
        });

    }

    // kills the file uploader and dismisses the progress dialog
    protected void resetFileUploader() {
        // mS3Client is set to null after aborting, so the abort inside dismissProgressDialog does
        // not run a second time.
        if (mS3Client != null) {
            mS3Client.abort();
        }
        mS3Client = null;
        mSaveWhenDoneUploading = false;

        dismissProgressDialog();
    }

    // shows a progress dialog with an option to cancel the file upload
    protected void showPendingUpload() {
        // Setting the flag here is what makes a successful upload go on to save. Cancelling the
        // dialog resets the uploader, which clears the flag and aborts the transfer.
        mSaveWhenDoneUploading = true;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(Translations.getStringFromKey("signUpPhotoUploadingMessage"));
        mProgressDialog.setIndeterminate(false);
        // The back key can cancel the upload, but a touch outside the dialog cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(di -> resetFileUploader());
        mProgressDialog.show();
    }

    /**
     * Clears the flag, removes the menu spinner and aborts any client before dismissing the
     * dialog. The dismissal goes through runOnUiThread so it runs on the UI thread from any
     * caller, and it is skipped once the fragment is detached.
     */
    public void dismissProgressDialog() {
        mSaveWhenDoneUploading = false;
        if (mMenuItem != null) {
            mMenuItem.setActionView(null);
        }
        if (mS3Client != null) {
            mS3Client.abort();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // mProgressDialog is set to null only when it was showing; a dialog that was shown
                // but is no longer showing keeps its reference.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }

    public void setMenuLoading() {
        if (mMenuItem != null) {
            // Swaps the save icon for a progress wheel layout until stopMenuLoading, onPause or
            // dismissProgressDialog clears the action view.
            mMenuItem.setActionView(R.layout.progress_wheel);
        }
    }

    public void stopMenuLoading() {
        if (mMenuItem != null) {
            mMenuItem.setActionView(null);
        }
    }

    public void showGenericError() {
        showError(Translations.getStringFromKey("genericServerFailedError"));
    }

    /**
     * Returns silently when detached. Otherwise it finds the error banner through the activity's
     * whole view hierarchy, not only this fragment's views.
     */
    public void showError(String error) {
        // WHERE WE SHOW SAVE ERROR
        if (getActivity() == null) {
            return;
        }
        LinearLayout saveError = (LinearLayout) getActivity().findViewById(R.id.settings_save_error);
        TextView saveErrorTV = (TextView) getActivity().findViewById(R.id.settings_save_error_text);
        ErrorHelper.animateError(saveError, saveErrorTV, error);
    }

    /**
     * Take data from fields and perform the save operation
     */
    public void save() {
        // Sends the edited values; a field the user never changed is sent as null. The last two
        // arguments are always null here.
        mAPIClient.updateUserPreferences(mUsername, mLocation, mPhotoURL, null, null, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                StandardTracker.log("Settings - updateUserPreferences onSuccess");
                CurrentUserModel currentUser = MainApplication.getCurrentUser();
                // Only non-empty values are copied into the current user. For example, mUsername
                // "shopper" sets username to "shopper" and displayName to "@shopper"; an empty or
                // null value leaves the old one in place.
                if (mUsername != null && mUsername.length() != 0) {
                    currentUser.displayName = "@" + mUsername;
                    currentUser.username = mUsername;
                }
                if (mPhotoURL != null && mPhotoURL.length() != 0) {
                    currentUser.avatarURL = mPhotoURL;
                }
                if (mLocation != null && mLocation.length() != 0) {
                    currentUser.location = mLocation;
                }
                MainApplication.setCurrentUser(currentUser);
                // Clearing the path keeps the next save from uploading again and lets the save
                // item count the photo as unchanged.
                mImagePath = null;
                if (mInteractionListener != null) {
                    mInteractionListener.onSettingsChangesSaved();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                StandardTracker.log("Settings - updateUserPreferences onFailure");
                // With no response body, the generic banner is shown; otherwise the errors are
                // applied to the username and location fields.
                if (response == null) {
                    showError(Translations.getStringFromKey("genericServerFailedError"));
                } else {
                    ErrorHelper.applyErrors(getActivity(), getSignUpFields(), response);
                }
            }

            @Override
            public void onFinish() {
                // onFinish clears the menu spinner after success or failure alike.
                StandardTracker.log("Settings - updateUserPreferences onFinish");
                stopMenuLoading();
            }
        });
    }

    /**
     * Return signup fields for error handling
     *
     * @return the username and location fields
     */
    public IconEditText[] getSignUpFields() {
        // Fixed order: username first, then location; these are the fields whose error tags
        // setTags assigns.
        return new IconEditText[]{mUsernameFieldIconEditText, mLocationFieldIconEditText};
    }

    /*
     * Bind actions to inputfields to monitor button state and handle state changes
     */
    private void bindListenersToInputFields() {
        // Each edit clears the field's error text, copies the text into mUsername, and re-checks
        // whether the save item should be enabled.
        mUsernameFieldIconEditText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mUsernameFieldIconEditText.setErrorText(""); // will disable red etc
                mUsername = mUsernameFieldIconEditText.getText().toString();
                enableOrDisableMenuItem();
            }
        });
        mLocationFieldIconEditText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mLocationFieldIconEditText.setErrorText(""); // will disable red etc
                mLocation = mLocationFieldIconEditText.getText().toString();
                enableOrDisableMenuItem();
            }
        });
    }

    @Override
    public void setLocalizedStrings() {
        // Each view is null-checked, so views that are not bound are skipped.
        if (mStandardActivityListener != null) {
            mStandardActivityListener.setToolbarTitle(Translations.getStringFromKey("menuDrawerSettings"));
        }
        if (mUsernameFieldIconEditText != null) {
            mUsernameFieldIconEditText.setHintText(Translations.getStringFromKey("signUpUsernameField"));
        }
        if (mLocationFieldIconEditText != null) {
            mLocationFieldIconEditText.setHintText(Translations.getStringFromKey("signUpLocationField"));

            mLocationFieldIconEditText.setTipText(Translations.getStringFromKey("signUpLocationVisibilityOn"));
        }
        if (mAccountDetailsTextView != null) {
            mAccountDetailsTextView.setText(Translations.getStringFromKey("accountDetails"));
        }
        ((TextView) mNotificationsItemTextView.findViewById(R.id.textView)).setText(Translations.getStringFromKey("settingsNotifications"));
        if (mMyAccountTextView != null) {
            mMyAccountTextView.setText(Translations.getStringFromKey("myAccount"));
        }
        if (mLogoutIconTextView != null) {
            mLogoutIconTextView.setText(Translations.getStringFromKey("menuDrawerLogOut"));
        }
        if (mVersionIconTextView != null) {
            mVersionIconTextView.setText(Translations.getStringFromKey("menuDrawerVersion") + " 1.8.12");
        }
    }

    /**
     * Enable the action menu item if there have been any changes. Disable it if there have been no changes
     */
    public void enableOrDisableMenuItem() {
        // Does nothing until the options menu has been created.
        if (mMenuItem != null) {

            // if the photo is not new and username and location have not changed, disable the save menu item; otherwise enable it
            if (mImagePath == null && (mUserModel.username == null || mUsername == null || mUserModel.username.equals(mUsername)) && (mLocation == null || mLocation.equals(mUserModel.location))) {
                mMenuItem.setEnabled(false);
            } else {
                mMenuItem.setEnabled(true);
            }
        }
    }

    /*
    * Add tags to fields so we can find them if the API provides errors
    */
    private void setTags() {
        // These tags are how the two fields are identified when server errors are applied to them.
        mUsernameFieldIconEditText.setErrorTag("username");
        mLocationFieldIconEditText.setErrorTag("location");
    }

    /**
     * Receives the picked or captured image path from the Otto bus; setProfileImage ignores a null
     * path.
     */
    @Subscribe
    public void onImagePicked(ImageEvent event) {
        setProfileImage(event.filePath);
    }
}
