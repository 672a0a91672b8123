/*
 * Runs the sign-in and sign-up flow. onCreate picks the first fragment transaction from the launch
 * extras. The fragments then call back through the listener interfaces to switch screens, pick a
 * photo or finish. When a login completes, transitionToFeedActivity stores or reuses the current
 * user, syncs and tracks it, and returns RESULT_OK with the form type to the caller. Saved
 * credentials arrive in onActivityResult and go to the current fragment if it can log in.
 * goDirectlyToSignin is set only from the launch extras and later decides whether the sign-in
 * transaction animates.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.auth.api.credentials.Credential;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.events.LocationPermissionEvent;
import talmefen.shoptap.talmefen.fragments.SignUpAuthContainerFragment;
import talmefen.shoptap.talmefen.fragments.SignUpEmailContainerFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.FeedActivityTransition;
import talmefen.shoptap.talmefen.interfaces.FragmentWithLogin;
import talmefen.shoptap.talmefen.interfaces.LoginTransitionListener;
import talmefen.shoptap.talmefen.interfaces.PhotoChooserInterface;
import talmefen.shoptap.talmefen.interfaces.SignUpListener;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.transactions.HuntLoginTransaction.EmailTransaction;
import talmefen.shoptap.talmefen.transactions.HuntLoginTransaction.SignInTransaction;
import talmefen.shoptap.talmefen.transactions.HuntLoginTransaction.SocialTransaction;

public class LoginActivity extends StandardActivity implements FeedActivityTransition, LoginTransitionListener, PhotoChooserInterface {

    /**
     * Request code that onActivityResult matches to pass a returned Credential on to the current
     * fragment.
     */
    public static final int RC_READ = 2236;
    public static final int RC_WRITE = 2237;
    public boolean goDirectlyToSignin;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        buildToolbar(MaterialMenuDrawable.IconState.BURGER);

        // This runs only on a fresh start; after recreation the fragment manager restores the
        // existing fragment, so no transaction is started again.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            if (extras == null) {
                this.switchToSignUpEmailFragment();
            } else {
                // Recorded for switchToSignInFragment: opening straight into sign-in turns its
                // animation off, while reaching sign-in later from another screen leaves the field
                // false and keeps the animation.
                this.goDirectlyToSignin = extras.getBoolean("SIGNIN");

                // SIGNIN takes priority over EMAIL. For example, extras with SIGNIN false and
                // EMAIL true start the social transaction, and with neither flag, or with no
                // extras at all, the email sign-up transaction is the default.
                if (extras.getBoolean("SIGNIN")) {
                    this.switchToSignInFragment();
                } else if (extras.getBoolean("EMAIL")) {
                    this.switchToSignUpFacebookFragment();
                } else {
                    this.switchToSignUpEmailFragment();
                }
            }
        }
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code is ignored. The credential is passed on
        // only when the current fragment implements FragmentWithLogin.
        if (requestCode == RC_READ && resultCode == RESULT_OK) {
            final Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (getCurrentFragment() instanceof FragmentWithLogin) {
                ((FragmentWithLogin) getCurrentFragment()).onCredentialRetrieved(credential);
            }
        }
    }

    @Override public void onBackPressed() {
        // Back does nothing while the first fragment is the auth container. A sign-up listener on
        // its second page steps back to page one unless its menu item shows an action view. Any
        // other page or fragment finishes the activity with a reverse slide.
        if (!(getSupportFragmentManager().getFragments().get(0) instanceof SignUpAuthContainerFragment)) {
            if (getSupportFragmentManager().getFragments().get(0) instanceof SignUpListener) {
                final SignUpListener signUpFragment = (SignUpListener) getSupportFragmentManager().getFragments().get(0);
                if (signUpFragment.getCurrentPage() == SignUpEmailContainerFragment.SIGNUP_SECOND_PAGE_INDEX) {

                    // only go back when the menu item has no action view set
                    if (signUpFragment.getMenuItem().getActionView() == null) {
                        signUpFragment.gotoFirstPage();
                    }

                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left_fragment, R.anim.slide_out_right_fragment);
            }
        }

    }

    @Override public void transitionToFeedActivity(final String formType, final JSONObject userObject) {
        final CurrentUserModel user;
        // A non-null userObject replaces the application's current user; null reuses the user
        // already stored in MainApplication, so tracking always gets a user object.
        if (userObject != null) {
            user = new CurrentUserModel(userObject);
            MainApplication.setCurrentUser(user);
        } else {
            user = MainApplication.getCurrentUser();
        }
        // Sync and identification run before the result is set; the caller receives FORM_TYPE with
        // RESULT_OK once this activity finishes.
        CurrentUserModel.syncUser();
        StandardTracker.identifyUser(user, formType);
        final Intent data = new Intent();
        data.putExtra("FORM_TYPE", formType);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override public void switchToSignInFragment() {
        final Bundle args = new Bundle();
        // ARG_ANIM is the inverse of goDirectlyToSignin, so a launch with SIGNIN=true gives false
        // and the first screen appears without animation.
        args.putBoolean(SignInTransaction.ARG_ANIM, !this.goDirectlyToSignin);
        new SignInTransaction().startTransaction(this, args);
    }

    public void switchToSignUpEmailFragment() {
        new EmailTransaction().startTransaction(this);
    }

    public void switchToSignUpFacebookFragment() {
        new SocialTransaction().startTransaction(this);
    }

    @Override public void takePhotoFromCamera() {
        // Both picker methods start ImagePickerActivity with a PickerType under PICKER through
        // startActivity, so no result returns to this activity.
        final Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Camera);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_activity, R.anim.hold_activity);
    }
    @Override public void chooseImageFromGallery() {
        final Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Gallery);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_activity, R.anim.hold_activity);
    }

    @Override public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code counts here. Only the first grant result is examined, and a grant is
        // announced on the event bus as a LocationPermissionEvent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MainApplication.getEventBus().post(new LocationPermissionEvent());
        }
    }
}
