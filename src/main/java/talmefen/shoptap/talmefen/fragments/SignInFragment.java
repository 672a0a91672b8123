/*
 * Runs the email-and-password sign-in screen. ButterKnife binds the two input fields and the
 * forgot-password link, and text watchers on both fields drive the options-menu checkmark.
 * Pressing the checkmark, or the keyboard action on the password field, calls
 * logInWithEmailAndPassword, which disables the button, shows a spinner and sends the credentials
 * through mAPIClient with a LoginResponseHandler. handleSuccessfulLogin, enableFormAndShowError,
 * showGenericError and handleLoginCancellation then advance or restore the screen. A Google
 * Credentials API client is built in onStart and torn down in onDestroyView; once connected it
 * looks up a saved password to prefill the form, and after a successful login it saves the typed
 * credential.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.activities.LoginActivity;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.enums.TrackingType;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.LoginResponseHandler;
import talmefen.shoptap.talmefen.helpers.MenuButtonTextWatcher;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.tracking.LoginEventBuilder;
import talmefen.shoptap.talmefen.interfaces.FeedActivityTransition;
import talmefen.shoptap.talmefen.interfaces.FragmentWithLogin;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.UserMetadata;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.views.IconEditText;

/**
 * Implements both GoogleApiClient callback interfaces so the fragment can register itself as the
 * listener on the credentials client it builds.
 */
@FragmentStyle(iconUpState =  MaterialMenuDrawable.IconState.ARROW)
public class SignInFragment extends StandardFragment
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, FragmentWithLogin, MenuButtonTextWatcherListener {

    /**
     * These fields are bound in onCreateView and set to null by unbind in onDestroyView, so they
     * may only be used between those two callbacks.
     */
    @Bind(R.id.login_email) IconEditText emailField;
    @Bind(R.id.login_password) IconEditText passwordField;
    @Bind(R.id.login_forgot_password) TextView forgotPassword;

    /**
     * Built lazily in onStart and nulled in onDestroyView. handleSuccessfulLogin and the Smart
     * Lock methods dereference it, so they must run while the view exists.
     */
    private GoogleApiClient mCredentialsClient;

    /**
     * Set from the host in onAttach and cleared in onDetach. handleSuccessfulLogin does nothing
     * while it is null, so a response that arrives after detach is dropped.
     */
    private FeedActivityTransition mFeedActivityTransition;
    /**
     * Null until onCreateOptionsMenu runs, which is why every other method that touches it checks
     * for null first.
     */
    private MenuItem mLoginButton;

    @OnClick(R.id.login_forgot_password)
    public void onForgotPassword() {
        // The path comes from the translation table and is turned into an absolute server URL. It
        // is then opened by whichever app handles ACTION_VIEW for it.
        String url = APIClient.getAbsoluteUrl(Translations.getStringFromKey("forgotPasswordPath"));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        // A host that does not implement FeedActivityTransition fails here, at attach time, with a
        // message naming the context.
        try {
            mFeedActivityTransition = (FeedActivityTransition) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement FeedActivityTransition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);
        // These three calls come after ButterKnife.bind because each one dereferences the bound
        // fields.
        initializeFieldBehavior();
        bindListenersToInputFields();
        setLocalizedStrings();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_signin, menu);

        mLoginButton = menu.findItem(R.id.login_button);
        mLoginButton.setTitle(Translations.getStringFromKey("actionButtonTitleLogInCheckmark"));
        // If both fields already hold text when the menu is built, for example after a Smart Lock
        // prefill, the checkmark starts enabled. Otherwise it keeps the state declared in
        // menu_signin.
        if (!TextUtils.isEmpty(emailField.getText()) && !TextUtils.isEmpty(passwordField.getText())) {
            mLoginButton.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        UserMetadata.initialize(getActivity());
        emailField.requestFocus();

        // The client survives stop and start cycles and is rebuilt only after onDestroyView has
        // nulled it, so its callbacks are registered once per view.
        if (mCredentialsClient == null) {
            mCredentialsClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }

        // connect is skipped when the client is already connected; a new connection leads to
        // onConnected and the saved-credential lookup.
        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

        // Disconnecting and nulling the client here pairs with the lazy build in onStart, so a
        // recreated view gets a fresh client.
        mCredentialsClient.disconnect();
        mCredentialsClient = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mFeedActivityTransition = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checkmark is consumed here; any other item falls through to the superclass.
        if (item.getItemId() == R.id.login_button) {
            logInWithEmailAndPassword();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("logInWithEmail");
    }

    private void initializeFieldBehavior() {
        // The email variation brings up an email keyboard. The password variation plus the
        // transformation method masks the typed characters, and the typeface is set back to
        // sans-serif because the password variation otherwise switches the field to monospace.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setTypeface(Typeface.SANS_SERIF);
    }

    private void bindListenersToInputFields() {
        // Both watchers share one list holding both fields, so a change in either field is judged
        // against the pair.
        List<IconEditText> fieldsList = new ArrayList<>();
        fieldsList.add(emailField);
        fieldsList.add(passwordField);

        emailField.addTextChangedListener(new MenuButtonTextWatcher(this, fieldsList));
        passwordField.addTextChangedListener(new MenuButtonTextWatcher(this, fieldsList));

        emailField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(email)) {
                    emailField.setText(email);
                    // Keeps cursor at end
                    emailField.getEditText().setSelection(email.length());
                }
            }
        });

        // Any editor action on the password field, such as the keyboard's done key, goes through
        // the same guard as the menu. Returning false leaves the action unconsumed, so the default
        // handling still runs.
        passwordField.getEditText().setOnEditorActionListener((v, actionID, event) -> {
            pressMenuCheckmark();
            return false;
        });
    }

    /**
     * Submits only when the menu exists and the checkmark is enabled. An incomplete form, or a
     * request already in flight (logInWithEmailAndPassword disables the button), is therefore not
     * sent again.
     */
    public void pressMenuCheckmark() {
        if (mLoginButton != null && mLoginButton.isEnabled()) {
            logInWithEmailAndPassword();
        }
    }

    /**
     * Logs a generic_error failure and then calls enableFormAndShowError, which logs a second,
     * form_error event carrying the message. One generic failure therefore produces two tracking
     * events.
     */
    public void showGenericError() {

        new LoginEventBuilder(TrackingType.Login, "email", false)
                .setPageName(this)
                .setFailureReason("generic_error", null)
                .build();

        enableFormAndShowError(Translations.getStringFromKey("genericServerFailedError"));
    }

    /**
     * Re-enables both fields and animates the message into the login_status bar. The status views
     * are looked up on the activity rather than the fragment, so they must be in the host layout
     * and the fragment must be attached.
     */
    public void enableFormAndShowError(String error) {
        emailField.setEnabled(true);
        passwordField.setEnabled(true);

        LinearLayout statusBar = (LinearLayout) (getActivity().findViewById(R.id.login_status_bar));
        TextView statusMessage = (TextView) (getActivity().findViewById(R.id.login_status));
        ErrorHelper.animateError(statusBar, statusMessage, error);

        new LoginEventBuilder(TrackingType.Login, "email", false)
                .setPageName(this)
                .setFailureReason("form_error", error)
                .build();
    }

    /**
     * Saves the typed email and password to Smart Lock only if the credentials client is
     * connected. It then logs a success event and hands the server response to the host with the
     * tag login.
     */
    public void handleSuccessfulLogin(JSONObject response) {
        if (mFeedActivityTransition != null) {
            Credential mCredential = new Credential.Builder(emailField.getText().toString())
                    .setPassword(passwordField.getText().toString()).build();

            if (mCredentialsClient.isConnected()) {
                saveSmartLock(mCredential);
            }


            new LoginEventBuilder(TrackingType.Login, "email", true)
                    .setPageName(this)
                    .build();

            mFeedActivityTransition.transitionToFeedActivity("login", response);
        }
    }

    public void handleLoginCancellation() {
        // Re-enables the checkmark and removes the progress wheel that setMenuLoading put in its
        // place.
        setMenuItemEnabled(true);
        if (mLoginButton != null) {
            mLoginButton.setActionView(null);
        }
    }

    public void setMenuLoading() {
        if (mLoginButton != null) {
            mLoginButton.setActionView(R.layout.progress_wheel);
        }
    }

    /**
     * Sends the field contents as they are, with no local checks. The button is disabled before
     * the request so that a second tap or editor action cannot send another; it comes back only
     * through setMenuItemEnabled(true), for example in handleLoginCancellation.
     */
    public void logInWithEmailAndPassword() {
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        setMenuItemEnabled(false);
        setMenuLoading();

        mAPIClient.logInWithCredentials(email, password, UserMetadata.getAdvertisingIdentifier(), new LoginResponseHandler(this));
    }

    /**
     * Does nothing before onCreateOptionsMenu has run. The title is reset on every call.
     */
    public void setMenuItemEnabled(boolean enabled) {
        if (mLoginButton != null) {
            mLoginButton.setEnabled(enabled);
            mLoginButton.setTitle(Translations.getStringFromKey("actionButtonTitleLogInCheckmark"));
        }
    }

    /**
     * When the menu does not exist yet, onCreateOptionsMenu sets the same checkmark title itself.
     */
    public void setLocalizedStrings() {
        emailField.setHintText(Translations.getStringFromKey("logInEmailField"));
        passwordField.setHintText(Translations.getStringFromKey("logInPasswordField"));
        forgotPassword.setText(Translations.getStringFromKey("logInForgotPassword"));

        if (mLoginButton != null) {
            mLoginButton.setTitle(Translations.getStringFromKey("actionButtonTitleLogInCheckmark"));
        }
    }


    /**
     * SMART LOCK
     *
     */

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Runs once the client built in onStart connects, so the saved-credential lookup waits for the
     * connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        checkForSmartLock();
    }

    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * A failed save that offers a resolution is launched on the activity with RC_WRITE, so its
     * result reaches the activity's onActivityResult rather than this fragment. Failures with no
     * resolution are ignored.
     */
    private void saveSmartLock(Credential mCredential) {
        Auth.CredentialsApi.save(mCredentialsClient, mCredential).setResultCallback(
                status -> {
                    if (!status.isSuccess()) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(getActivity(), LoginActivity.RC_WRITE);
                            } catch (IntentSender.SendIntentException e) {
                                StandardTracker.logException(e);
                            }
                        }
                    }
                });
    }

    /**
     * Requests any saved password credential. On success the credential prefills the form;
     * otherwise the status goes to resolveResult with RC_READ, for example so the user can choose
     * among several saved accounts.
     */
    private void checkForSmartLock() {
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setSupportsPasswordLogin(true).build();

        Auth.CredentialsApi.request(mCredentialsClient, mCredentialRequest).setResultCallback(
                credentialRequestResult -> {
                    if (credentialRequestResult.getStatus().isSuccess()) {
                        Credential mCredential = credentialRequestResult.getCredential();
                        onCredentialRetrieved(mCredential);

                    } else {
                        resolveResult(credentialRequestResult.getStatus(), LoginActivity.RC_READ);
                    }

                });
    }

    /**
     * Only credentials with no account type, which the Credentials API uses for password logins,
     * are copied into the fields. Identity-provider accounts are left alone.
     */
    public void onCredentialRetrieved(Credential mCredential) {
        if (mCredential.getAccountType() == null) {
            emailField.setText(mCredential.getId());
            passwordField.setText(mCredential.getPassword());
        }
    }

    /**
     * Only resolvable statuses are launched, on the activity with the given request code. A
     * SendIntentException is logged rather than thrown.
     */
    private void resolveResult(Status status, int requestCode) {
        // Statuses that require sign-in are not resolved here.
        if (status.hasResolution() &&
                status.getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED) {
            try {
                status.startResolutionForResult(getActivity(), requestCode);
            } catch (IntentSender.SendIntentException e) {
                StandardTracker.logException(e);
            }
        }
    }
}
