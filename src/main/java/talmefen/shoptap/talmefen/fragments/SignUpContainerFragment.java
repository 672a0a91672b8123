/*
 * Base for signup flows whose pages sit in a ViewPager and report their input through the
 * SignUpListener setters. The pages' values are kept here and survive recreation through the
 * saved-state bundle. An optional profile photo is uploaded in the background, and a signup
 * requested during that upload waits behind a progress dialog until the upload ends. Subclasses
 * decide how the menu checkmark behaves on each page and how signup is sent. gotoFeed stores the
 * resulting current user and hands control to the host activity, which must implement
 * FeedActivityTransition.
 */
package talmefen.shoptap.talmefen.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.io.File;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.S3Client;
import talmefen.shoptap.talmefen.interfaces.FeedActivityTransition;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.interfaces.SignUpListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.UserMetadata;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.views.IconEditText;

@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.ARROW)
public abstract class SignUpContainerFragment extends StandardFragment implements MenuButtonTextWatcherListener, SignUpListener {
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the methods that touch it check for
     * null first.
     */
    protected MenuItem mMenuItem;

    /**
     * Set from the context in onAttach and cleared in onDetach, so gotoFeed does nothing while the
     * fragment is detached.
     */
    protected FeedActivityTransition mFeedActivityTransition;

    /**
     * These are bundle keys shared by onSaveInstanceState and onCreate, and each key must match
     * between the two.
     */
    protected static final String saveStateEmail = "email";
    protected static final String saveStateUsername = "username";
    protected static final String saveStatePassword = "password";
    protected static final String saveStateBirthday = "birthday";
    protected static final String saveStatePhotoURL = "photo_url";
    protected static final String saveStateLocation = "location";

    @Bind(R.id.pager)
    ViewPager signupPager;

    /**
     * Filled by the pages through the setters below and read when the subclass builds its signup
     * request.
     */
    protected String mEmail;
    protected String mUsername;
    protected String mPassword;
    protected String mBirthday;
    protected String mPhotoURL;
    protected String mLocation;

    protected ProgressDialog mProgressDialog;
    /**
     * Set to true when a photo upload starts, and set back to false on success or in
     * resetFileUploader.
     */
    protected boolean mPendingImageUpload;
    /**
     * Set to true only by showPendingUpload, when signup is requested mid-upload, so a successful
     * upload goes on to attemptSignup.
     */
    protected boolean mSignupWhenDoneUploading;

    /**
     * Holds the one current upload; the upload callbacks compare their own client against it and
     * ignore themselves once it has been replaced or cleared.
     */
    protected S3Client mS3Client;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All six values are written, nulls included, so a restored fragment gets back exactly
        // what was set, with unset fields still null.
        super.onSaveInstanceState(outState);
        outState.putString(saveStateEmail, mEmail);
        outState.putString(saveStateUsername, mUsername);
        outState.putString(saveStatePassword, mPassword);
        outState.putString(saveStateBirthday, mBirthday);
        outState.putString(saveStatePhotoURL, mPhotoURL);
        outState.putString(saveStateLocation, mLocation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call the fragment's onCreateOptionsMenu would not be called, and mMenuItem
        // would stay null.
        setHasOptionsMenu(true);
        // A host that does not implement the interface fails at attach time with a message that
        // names the host.
        try {
            mFeedActivityTransition = (FeedActivityTransition) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FeedActivityTransition");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has no bundle and leaves every field null.
        if (savedInstanceState != null) {
            mEmail = savedInstanceState.getString(saveStateEmail);
            mUsername = savedInstanceState.getString(saveStateUsername);
            mPassword = savedInstanceState.getString(saveStatePassword);
            mBirthday = savedInstanceState.getString(saveStateBirthday);
            mPhotoURL = savedInstanceState.getString(saveStatePhotoURL);
            mLocation = savedInstanceState.getString(saveStateLocation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sign_up_container, container, false);
        // Fills signupPager from the inflated view; onDestroyView undoes this.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_signup, menu);
        mMenuItem = menu.findItem(R.id.signup_action_next);
        // The title and the enabled state both come from the subclass and depend on the page
        // currently shown.
        mMenuItem.setTitle(getCheckmarkTitle());
        enableOrDisableMenuItem();
    }

    @Override
    public void onStart() {
        super.onStart();
        UserMetadata.initialize(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets signupPager to null, so code that runs after the view is gone must allow for a null
        // pager.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFeedActivityTransition = null;
    }

    @Override
    public void setEmail(String aEmail) {
        mEmail = aEmail;
    }

    @Override
    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    @Override
    public void setPassword(String aPassword) {
        mPassword = aPassword;
    }

    @Override
    public void setBirthday(String aBirthday) {
        mBirthday = aBirthday;
    }

    @Override
    public void setLocation(String aLocation) {
        mLocation = aLocation;
    }

    /**
     * Besides storing the URL, this writes it onto the app-wide current user, creating an empty
     * user if none exists. gotoFeed later carries this avatar over to the user built from the
     * server response.
     */
    public void setPhotoURL(String aPhotoURL) {
        mPhotoURL = aPhotoURL;
        CurrentUserModel user = MainApplication.getCurrentUser();
        if (user == null) {
            user = new CurrentUserModel();
        }
        user.avatarURL = mPhotoURL;
        MainApplication.setCurrentUser(user);
    }

    /**
     * Enables or disables the menu item depending on the inputs of the current page.
     **/
    protected abstract void enableOrDisableMenuItem();

    @Override
    public void setMenuItemEnabled(boolean isEnabled) {
        // Does nothing before the menu has been created.
        if (mMenuItem != null) {
            mMenuItem.setEnabled(isEnabled);
        }
    }

    public abstract String getCheckmarkTitle();

    @Override
    public void pressMenuCheckmark() {
        if (mMenuItem != null && mMenuItem.isEnabled()) {
            onOptionsItemSelected(mMenuItem);
        }
    }

    @Override
    public void uploadPhotoToS3(String localPath) {
        File file = new File(localPath);

        mPendingImageUpload = true;
        // Any earlier request to sign up once the upload finished is dropped for this new upload.
        mSignupWhenDoneUploading = false;

        if (mS3Client != null) {
            mS3Client.abort();
        }
        final S3Client client = new S3Client();
        mS3Client = client;
        client.resizeAndUpload(file, new S3Client.S3ResponseHandler() {
            public void onSuccess(String URL, int statusCode) {
                // Callbacks from a replaced or reset upload return here without touching the
                // current state.
                if (client != mS3Client) {
                    return;
                }
                setPhotoURL(URL);
                // The pending flag must be cleared before attemptSignup, so that the signup goes
                // ahead instead of showing the wait dialog again.
                mPendingImageUpload = false;
                if (mSignupWhenDoneUploading) {
                    attemptSignup();
                }
                // Clears the client and both flags and dismisses the wait dialog after the
                // follow-up signup has been queued.
                resetFileUploader();
            }

            public void onFailure(String error) {
                if (client != mS3Client) {
                    return;
                }
                // On failure the photo URL stays as it was and the pending flag is cleared, so a
                // later signup is no longer held back by this upload.
                resetFileUploader();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }

            public void onUpdate(int percentage) {
                // Progress shows only once showPendingUpload has created the dialog; before that,
                // updates are dropped.
                if (client == mS3Client && mProgressDialog != null) {
                    mProgressDialog.setProgress(percentage);
                }
            }
        });
    }

    /**
     * Shared by the success, failure and dialog-cancel paths, it returns the fragment to having no
     * active upload.
     */
    protected void resetFileUploader() {
        if (mS3Client != null) {
            mS3Client.abort();
        }
        mS3Client = null;
        mPendingImageUpload = false;
        mSignupWhenDoneUploading = false;
        dismissProgressDialog();
    }

    protected void showPendingUpload() {
        // Shows a horizontal progress bar from 0 to 100 that the upload callbacks fill in.
        // Cancelling the dialog with back resets the uploader and abandons both the upload and the
        // waiting signup, while touches outside the dialog are ignored.
        mSignupWhenDoneUploading = true;
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(Translations.getStringFromKey("signUpPhotoUploadingMessage"));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(dialog -> resetFileUploader());
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Clears the follow-up flag and aborts the current client before dismissing the dialog.
        // The dismissal itself is posted to the UI thread, so this can be called from any thread,
        // and it is skipped entirely when there is no activity.
        mSignupWhenDoneUploading = false;
        if (mS3Client != null) {
            mS3Client.abort();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // mProgressDialog is cleared only if it was showing, so a dialog that was never
                // shown keeps its reference.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }

    public void setMenuLoading() {
        if (mMenuItem != null) {
            // Replaces the checkmark with a progress wheel; the email subclass removes it again
            // with setActionView(null) when the signup result arrives.
            mMenuItem.setActionView(R.layout.progress_wheel);
        }
    }

    public void showGenericError() {
        showError(Translations.getStringFromKey("genericServerFailedError"));
    }

    public void showError(String error) {
        // The error views are looked up in the activity, not in this fragment's view, so the
        // activity must be attached and its layout must contain both ids.
        ErrorHelper.animateError(
                (LinearLayout) getActivity().findViewById(R.id.signup_error),
                (TextView) getActivity().findViewById(R.id.signup_error_text),
                error
        );
    }

    /**
     * Called from the subclass's menu handling and again from a successful upload when the user
     * had asked to sign up during it.
     */
    public abstract void attemptSignup();

    /**
     * source picks the path: for any source other than "fblogin" with a non-null response, the
     * current user is rebuilt first. Every source then marks onboarding and transitions. Nothing
     * happens while detached.
     */
    public final void gotoFeed(String source, JSONObject jsonObject) {
        if (mFeedActivityTransition != null) {
            // Rebuilds the current user from the response, keeping the already known avatarURL
            if (jsonObject != null && !source.equals("fblogin")) {
                CurrentUserModel oldUser = MainApplication.getCurrentUser();
                String avatarURL = oldUser == null ? null : oldUser.avatarURL;
                CurrentUserModel user = new CurrentUserModel(jsonObject);
                // When there is no earlier avatar, the avatar parsed from the response is kept.
                if (avatarURL != null) {
                    user.avatarURL = avatarURL;
                }
                MainApplication.setCurrentUser(user);
            }

            CurrentUserModel.markForOnboarding();
            mFeedActivityTransition.transitionToFeedActivity(source, null);
        }
    }

    @Override
    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    /**
     * Returns the input fields of all signup pages.
     */
    protected abstract IconEditText[] signupFields();

    @Override
    public abstract void setLocalizedStrings();
}
