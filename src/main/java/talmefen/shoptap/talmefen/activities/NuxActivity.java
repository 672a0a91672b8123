/*
 * Runs the first-run sign-in screen: it shows NuxFragment and answers its callbacks by opening
 * LoginActivity for email sign-in or sign-up, or by signing in through Google+ or Facebook. Both
 * OAuth paths end at APIClient, whose status code goes to loginOauthUser to either open the browse
 * feed or continue sign-up in LoginActivity. Google sign-in runs as a chain: connect the
 * GoogleApiClient, resolve any connection error through onActivityResult, fetch a token in
 * GetTokenTask, log in to the server, then clear the token in ClearTokenTask. The static
 * mLoadingInfo flag and the shared mAlertDialog progress dialog keep a second sign-in from
 * starting while one is in flight.
 */
package talmefen.shoptap.talmefen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.TrackingType;
import talmefen.shoptap.talmefen.fragments.NuxFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UserDeviceHelper;
import talmefen.shoptap.talmefen.helpers.tracking.LoginEventBuilder;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.UserMetadata;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class NuxActivity extends StandardActivity
        implements FacebookCallback<LoginResult>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        NuxFragment.OnNuxFragmentInteractionListener {
    public final static String ARG_SIGNIN = "SIGNIN";
    public final static String ARG_FORMTYPE = "FORM_TYPE";
    public final static String ARG_FB_SIGNUP = "EMAIL";
    /**
     * Request code for LoginActivity, used both for email sign-in or sign-up and for OAuth sign-up
     * continued from loginOauthUser; onActivityResult picks the next screen when it comes back.
     */
    private static final int LOGIN_REQUEST = 1;
    /**
     * These two match HTTP 200 and 201 from the login endpoints: an existing account versus a
     * newly created one that still needs sign-up steps.
     */
    private static final int OAUTH_EXISTING_USER = 200;
    private static final int OAUTH_NEW_USER = 201;
    /**
     * Shared by the Play services connection resolution and by the consent screen from
     * UserRecoverableAuthException, so both resume in the same onActivityResult branch.
     */
    private static final int GOOGLE_REQUEST_CODE = 2235;
    /**
     * Static, so it is shared by every instance of this activity; true while a Google or Facebook
     * sign-in is under way and checked to ignore repeated taps.
     */
    static boolean mLoadingInfo;
    /**
     * Set only when a Google connection fails with a resolution; once set, later Google taps skip
     * connect and launch that resolution directly.
     */
    private ConnectionResult mConnectionResult;
    private GoogleApiClient mGoogleClient;
    private CallbackManager mCallbackManager;
    /**
     * The one progress dialog shown during OAuth sign-in; closeAlertDialog is the common way to
     * dismiss and forget it.
     */
    private ProgressDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_nux);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if(savedInstanceState == null) {
            NuxFragment initialFragment = NuxFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_fragment_container, initialFragment);
            transaction.commit();
        }

        // The client is built here but not connected; connect happens only once the user picks
        // Google sign-in.
        mGoogleClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .useDefaultAccount()
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mCallbackManager = CallbackManager.Factory.create();
        // Routes Facebook login results to this activity's onSuccess, onCancel and onError; they
        // arrive through mCallbackManager in onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setWindowStyleTranslucent();
        this.setToolbarVisible(false);

        this.hideSoftKeyboard();

        // Runs on every start, before any sign-in reads UserMetadata.getAdvertisingIdentifier.
        UserMetadata.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped when the activity leaves the foreground; loginWithGooglePlus
        // checks for that and shows a fresh one.
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGoogleClient.disconnect();
        closeAlertDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first for every request code, since the Facebook SDK completes its login flow
        // from this result and then calls onSuccess, onCancel or onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, BrowseActivity.class);
                // A null form type or "login" leads to the browse feed; any other value, for
                // example "signup", goes to onboarding tags instead.
                String formKey = data.getStringExtra(ARG_FORMTYPE);
                if (formKey != null) {
                    if (!formKey.equals("login")) {
                        intent = new Intent(this, OnboardingTagActivity.class);
                    }
                }
                // Any DEEPLINK extra this activity was started with is passed on to the next
                // screen.
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    intent.putExtra("DEEPLINK", b.getString("DEEPLINK"));
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes the sign-in screen, so back does not return to it.
                finish();
            }
        } else if (requestCode == GOOGLE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The user resolved the connection problem or granted consent; reconnecting leads
                // to onConnected and a new GetTokenTask, and the raised flag makes taps be ignored
                // meanwhile.
                mLoadingInfo = true;
                if (!mGoogleClient.isConnected() && !mGoogleClient.isConnecting()) {
                    mGoogleClient.connect();
                }
            } else {
                // Cancelled resolution or consent: only the dialog is closed, and the user stays
                // on this screen.
                closeAlertDialog();
            }
        }
    }

    /**
     * Works with no dialog or an already dismissed one, and leaves mAlertDialog null in every
     * case.
     */
    final void closeAlertDialog() {
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    private void startLoginActivity(boolean signIn) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(ARG_SIGNIN, signIn);
        // Started for a result so onActivityResult can choose the next screen from the returned
        // form type.
        startActivityForResult(intent, LOGIN_REQUEST);
        overridePendingTransition(R.anim.slide_in_right_fragment, R.anim.slide_out_left_fragment);
    }

    @Override
    public void onNuxSignInButtonPressed() {
        startLoginActivity(true);
    }

    @Override
    public void onNuxSignUpButtonPressed() {
        startLoginActivity(false);
    }

    // Google+

    @Override
    public void handleGooglePlusSignIn() {
        // Example: on the first tap mConnectionResult is null, so the dialog shows and connect
        // starts; if that fails with a resolution, a later tap goes straight to the stored
        // resolution.
        if(!mLoadingInfo) {
            mLoadingInfo = true;
            if(mConnectionResult != null) {
                startResolutionForGoogleSignIn();
            } else {
                mAlertDialog = ProgressDialog.show(this, null, Translations.getStringFromKey("nuxLoggingIn"), true);
                mGoogleClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Cleared before the token task runs; the dialog stays up until the server login finishes
        // or the task reports failure.
        mLoadingInfo = false;
        new GetTokenTask().execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) { //if googleplus services can fix error
            // Kept so a later tap can retry the same resolution.
            mConnectionResult = result;
            startResolutionForGoogleSignIn();
        } else {
            mLoadingInfo = false;
            closeAlertDialog();
            // No resolution is available, so the Play services error text for the code is shown
            // and the flow stops.
            Toast.makeText(this, GooglePlayServicesUtil.getErrorString(result.getErrorCode()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        /*
        If the connection is lost, or is blocked from connecting, all calls to the client fail.
        */
        if(cause == CAUSE_NETWORK_LOST) {
            mLoadingInfo = false;
            closeAlertDialog();
            Toast.makeText(this, Translations.getStringFromKey("genericServerFailedError"), Toast.LENGTH_LONG).show();
        }
    }

    private void startResolutionForGoogleSignIn() {
        try {
            // Reset before leaving for the resolution screen; onActivityResult raises it again on
            // success.
            mLoadingInfo = false;
            mConnectionResult.startResolutionForResult(this, GOOGLE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent cannot be sent, a plain reconnect is tried, which leads
            // back to onConnected or onConnectionFailed.
            mGoogleClient.connect();
        }
    }

    /**
     * Fetches the Google token and avatar off the main thread. It returns null on any failure, and
     * onPostExecute then closes the dialog and reports an error unless consent is pending.
     */
    private class GetTokenTask extends AsyncTask<Void, Void, GoogleTokenInfo> {
        /**
         * Set only by the generic failure branch, so a null result with mFailed false means the
         * consent screen was opened and the flow goes on in onActivityResult.
         */
        private boolean mFailed;

        @Override
        protected GoogleTokenInfo doInBackground(Void... params) {
            GoogleTokenInfo tokenInfo = null;
            try {
                // Asks for a token issued for the server client id in google_app_id with the
                // plus.login API scope, so the backend can verify it.
                String scope = "oauth2:server:client_id:"
                        + getResources().getString(R.string.google_app_id)
                        + ":api_scope:" + "https://www.googleapis.com/auth/plus.login";
                // Blocking call, which is why this runs in doInBackground; it throws
                // UserRecoverableAuthException when the user must grant access first.
                String token = GoogleAuthUtil.getToken(
                        NuxActivity.this,
                        Plus.AccountApi.getAccountName(mGoogleClient),
                        scope);
                Person p = Plus.PeopleApi.getCurrentPerson(mGoogleClient);
                String url = p.getImage().getUrl();
                // Drops the query string, for example "…/photo.jpg?sz=50" becomes "…/photo.jpg".
                url = url.split("\\?")[0];
                tokenInfo = new GoogleTokenInfo(token, url);
            } catch (UserRecoverableAuthException ure) {
                // Opens the consent screen under GOOGLE_REQUEST_CODE and disconnects, so the
                // RESULT_OK branch of onActivityResult reconnects and this task runs again.
                startActivityForResult(ure.getIntent(), GOOGLE_REQUEST_CODE);
                mGoogleClient.disconnect();
            } catch (Exception e) {
                StandardTracker.logException(e);
                mFailed = true;
                mGoogleClient.disconnect();
            }
            return tokenInfo;
        }

        @Override
        protected void onPostExecute(GoogleTokenInfo tokenInfo) {
            super.onPostExecute(tokenInfo);
            if(tokenInfo != null) { //token was obtained successfully
                loginWithGooglePlus(tokenInfo.token, tokenInfo.avatarUrl);
            } else if (mFailed) {
                closeAlertDialog();
                Toast.makeText(NuxActivity.this, Translations.getStringFromKey("genericServerFailedError"), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loginWithGooglePlus(final String token, final String avatarUrl) {
        // Reuses the dialog if it is still showing from handleGooglePlusSignIn, or shows a new one
        // if onPause dropped it.
        if(mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = ProgressDialog.show(this, null, Translations.getStringFromKey("nuxLoggingIn"), true);
        }

        APIClient apiClient = new APIClient(this);
        apiClient.loginWithGoogle(token, UserMetadata.getAdvertisingIdentifier(), new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseString) {
                CurrentUserModel currentUser = new CurrentUserModel(responseString);

                loginOauthUser(currentUser, "gplogin", avatarUrl, statusCode);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                handleOAuthError(errorResponse);
            }

            @Override
            public void onFinish() {
                clearGoogleAuthToken(token); // make sure loading is gone and we have cleared access to older token
            }
        });
    }

    /**
     * Called from onFinish after each Google login response; GoogleAuthUtil.clearToken blocks, so
     * it goes to a background task.
     */
    final void clearGoogleAuthToken(String token) {
        //first close alert dialog, then clear the token in the background
        closeAlertDialog();
        new ClearTokenTask().execute(token);
    }

    private class ClearTokenTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String token = params[0];
                GoogleAuthUtil.clearToken(NuxActivity.this, token);
            } catch (Exception e) {
                StandardTracker.logException(e);
            }
            // Disconnects whether or not clearing worked, so the next Google tap starts a fresh
            // connection.
            mGoogleClient.disconnect();
            return null;
        }
    }

    /**
     * Carries the token and the avatar URL from GetTokenTask's background work to onPostExecute.
     */
    private class GoogleTokenInfo {
        public String token;
        public String avatarUrl;
        public GoogleTokenInfo(String token, String avatarUrl) {
            this.token = token;
            this.avatarUrl = avatarUrl;
        }
    }

    // Facebook

    @Override
    public void handleFBConenctSignIn() {
        // The result comes back through onActivityResult to mCallbackManager and then to onSuccess
        // below.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "user_birthday", "user_friends", "email"));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessTokenObj = loginResult.getAccessToken();
        // An expired token or a sign-in already under way ends here with no dialog and no request.
        if (!accessTokenObj.isExpired() && !mLoadingInfo) {
            mLoadingInfo = true;
            final String accessToken = accessTokenObj.getToken();

            final APIClient apiClient = new APIClient(this);
            mAlertDialog = ProgressDialog.show(this, null, Translations.getStringFromKey("nuxLoggingIn"), true);
            apiClient.loginWithFacebook(
                    accessToken,
                    UserDeviceHelper.getEmail(this),
                    UserMetadata.getAdvertisingIdentifier(),
                    new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject responseString) {
                            // A null body leaves the user on this screen; onFinish still closes
                            // the dialog.
                            if (responseString != null) {
                                CurrentUserModel currentUser = new CurrentUserModel(responseString);
                                Profile p = Profile.getCurrentProfile();
                                String avatarURL = currentUser.avatarURL;
                                // With a current Facebook profile, its Graph picture URL at large
                                // size replaces the avatar the server returned.
                                if (p != null) {
                                    avatarURL = "https://graph.facebook.com/" + p.getId() + "/picture?type=large";
                                }

                                loginOauthUser(currentUser, "fblogin", avatarURL, statusCode);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, JSONObject errorResponse) {
                            handleOAuthError(errorResponse);
                            // Logs out of Facebook so the next attempt begins from a logged-out
                            // state.
                            LoginManager.getInstance().logOut();
                        }

                        @Override
                        public void onFinish() {
                            closeAlertDialog(); // make sure loading is gone
                            // Reset after either outcome, so the next tap can start a new Facebook
                            // sign-in.
                            mLoadingInfo = false;
                        }
                    });
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    // Google and FB Share
    final void loginOauthUser(CurrentUserModel currentUser, String loginMethod, String avatarURL, final int statusCode) {
        // A 200 response signs the user straight in. A 201 response continues sign-up in
        // LoginActivity. Any other status does nothing. loginMethod is "fblogin" or "gplogin" here.
        if (statusCode == OAUTH_EXISTING_USER) {
            // Tracks a successful login for this provider, with this activity's class name as the
            // page.
            new LoginEventBuilder(
                    TrackingType.Login,
                    loginMethod,
                    true)
                    .setPageName(getClass().getSimpleName())
                    .build();

            // The user is stored before the browse feed starts.
            MainApplication.setCurrentUser(currentUser);
            CurrentUserModel.syncUser();
            Intent intent = new Intent(this, BrowseActivity.class);

            Bundle b = getIntent().getExtras();
            if (b != null) {
                intent.putExtra("DEEPLINK", b.getString("DEEPLINK"));
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
            StandardTracker.identifyUser(currentUser, loginMethod);
            finish();
        } else if (statusCode == OAUTH_NEW_USER) {
            new LoginEventBuilder(
                    TrackingType.Signup,
                    loginMethod,
                    true)
                    .setPageName(getClass().getSimpleName())
                    .build();

            // Marks the model as an OAuth sign-up, for Google as well as Facebook, and stores the
            // provider avatar so the stored user carries both into LoginActivity.
            currentUser.isSigningUpWithFacebook = true;
            currentUser.avatarURL = avatarURL;
            MainApplication.setCurrentUser(currentUser);

            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra(ARG_SIGNIN, false);
            i.putExtra(ARG_FB_SIGNUP, true);
            // LOGIN_REQUEST brings the outcome back to onActivityResult, which then opens the feed
            // or onboarding; this activity is not finished here.
            startActivityForResult(i, LOGIN_REQUEST);
            overridePendingTransition(0, 0);
        }
    }

    final void handleOAuthError(JSONObject errorResponse) {
        String errorMessageString;
        // A null errorResponse or one without an "error" string throws here, and the generic
        // server message is shown instead.
        try {
            errorMessageString = errorResponse.getString("error");
        } catch (Exception e2) {
            errorMessageString = Translations.getStringFromKey("genericServerFailedError");
        }

        Toast.makeText(this, errorMessageString, Toast.LENGTH_SHORT).show();
        // The failure is tracked as an OAuth login for both providers, with the shown message as
        // reason.
        new LoginEventBuilder(
                TrackingType.Login,
                "OAuth",
                false)
                .setPageName(getClass().getSimpleName())
                .setFailureReason("OAuth", errorMessageString)
                .build();
    }
}
