/*
 * Two-page email signup. The first page's checkmark runs an age check before moving to the second
 * page, and the second page's checkmark queues a CreateAccountJob. The job's result arrives as a
 * SignupEvent in onSignup. A success tries to save the email and password through the Google
 * credentials API before going to the feed. A failure maps the server errors onto the fields of
 * every page, going back to the first page when the errors concern its fields. A GoogleApiClient
 * is connected in onStart and disconnected in onStop, and the photo upload is aborted in onPause.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.pagers.SignUpEmailAdapter;
import talmefen.shoptap.talmefen.enums.JobStatus;
import talmefen.shoptap.talmefen.enums.TrackingType;
import talmefen.shoptap.talmefen.events.SignupEvent;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.tracking.LoginEventBuilder;
import talmefen.shoptap.talmefen.interfaces.SignUpFieldsInterface;
import talmefen.shoptap.talmefen.jobs.CreateAccountJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.views.IconEditText;

public class SignUpEmailContainerFragment extends SignUpContainerFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * These are pager positions, compared against signupPager's current item.
     */
    public static int SIGNUP_FIRST_PAGE_INDEX = 0;
    public static int SIGNUP_SECOND_PAGE_INDEX = 1;

    /**
     * Passed when the credential save needs the user's confirmation, so the activity can tell that
     * result apart.
     */
    private static final int SAVE_CREDENTIALS_REQUEST_CODE = 2237;

    // ViewPager adapter
    private SignUpEmailAdapter mAdapter;
    private GoogleApiClient mCredentialsClient;

    public static SignUpEmailContainerFragment newInstance() {
        SignUpEmailContainerFragment fragment = new SignUpEmailContainerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is created in onActivityCreated, which runs before onStart, and it is attached
        // only once so the pager keeps its page across restarts.
        if (signupPager.getAdapter() == null) {
            signupPager.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        // The client is built once and reconnected on each start, pairing with the disconnect in
        // onStop.
        if (mCredentialsClient == null) {
            mCredentialsClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }

        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mCredentialsClient != null) {
            mCredentialsClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAdapter == null) {
            mAdapter = new SignUpEmailAdapter(getChildFragmentManager());
            // A limit equal to the page count makes the pager keep every page instead of
            // destroying the off-screen ones.
            signupPager.setOffscreenPageLimit(mAdapter.getCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With mS3Client set to null, callbacks from the aborted upload fail their identity check
        // and are ignored.
        mSignupWhenDoneUploading = false;
        if (mS3Client != null) {
            mS3Client.abort();
            mS3Client = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.signup_action_next) {
            // On the first page the checkmark only moves forward, and only if the age check
            // passes; on the second page it sends the signup.
            if (signupPager.getCurrentItem() == SIGNUP_FIRST_PAGE_INDEX) {
                if (isValidAge()) {
                    gotoSecondPage();
                } else {
                    showError(Translations.getStringFromKey("errorBirthday"));
                }
            } else {
                attemptSignup();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("signUpWithEmail");
    }

    @Override
    public String getCheckmarkTitle() {
        String title;
        // Read when the options menu is created, so the label matches the page shown at that
        // moment.
        if (getCurrentPage() == SIGNUP_FIRST_PAGE_INDEX) {
            title = Translations.getStringFromKey("actionButtonTitleSignUpPageOneCheckmark");
        } else {
            title = Translations.getStringFromKey("actionButtonTitleSignUpPageTwoCheckmark");
        }
        return title;
    }

    @Override
    protected void enableOrDisableMenuItem() {
        // Only pages implementing SignUpFieldsInterface change the item; on any other page its
        // enabled state is left as it was.
        if (mAdapter.items[getCurrentPage()] instanceof SignUpFieldsInterface) {
            setMenuItemEnabled(!((SignUpFieldsInterface) mAdapter.items[getCurrentPage()]).hasActiveErrors());
        }
    }

    @Override
    public void setLocalizedStrings() {
    }

    /**
     * Compares whole years between the birthday and now with the integer resource signup_age. With
     * a minimum of N, someone one day short of their Nth birthday gets N-1 years and is rejected.
     */
    private boolean isValidAge() {
        boolean isValid = true;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
            DateTime birthdayDateTime = formatter.parseDateTime(mBirthday);
            DateTime currentDateTime = new DateTime();
            Years minimumAge = Years.years(getResources().getInteger(R.integer.signup_age));
            if (Years.yearsBetween(birthdayDateTime, currentDateTime).isLessThan(minimumAge)) {
                isValid = false;
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            StandardTracker.logException(e);
        }
        return isValid;
    }

    @Override
    public void gotoFirstPage() {
        setToolbarTitle(Translations.getStringFromKey("signUpWithEmail"));
        signupPager.setCurrentItem(SIGNUP_FIRST_PAGE_INDEX, true);
    }

    @Override
    public int getCurrentPage() {
        // Falls back to the first page when the pager is not bound, for example before the view
        // exists or after it is destroyed.
        return signupPager == null ? SIGNUP_FIRST_PAGE_INDEX : signupPager.getCurrentItem();
    }

    @Override
    public void gotoSecondPage() {
        setToolbarTitle(Translations.getStringFromKey("signUpProfileDetails"));
        signupPager.setCurrentItem(SIGNUP_SECOND_PAGE_INDEX, true);
    }

    @Override
    public void attemptSignup() {
        // While a photo is still uploading, the signup waits behind the progress dialog and is
        // retried from the upload's success callback.
        if (mPendingImageUpload) {
            showPendingUpload();
        } else {
            // The checkmark is disabled and shows a wheel until onSignup restores it.
            setMenuItemEnabled(false);
            setMenuLoading();
            MainApplication.getJobManager().addJobInBackground(
                    new CreateAccountJob(
                            mEmail,
                            mUsername,
                            mPassword,
                            mBirthday,
                            mPhotoURL,
                            mLocation
                    )
            );
        }
    }

    @Subscribe
    public void onSignup(SignupEvent event) {
        if (event.jobStatus == JobStatus.SUCCESS) {
            new LoginEventBuilder(TrackingType.Signup, "email", true).setPageName(this).build();
            gotoFeed(event.jsonObject);
        } else {
            if (event.jsonObject == null) {
                showGenericError();
                new LoginEventBuilder(TrackingType.Signup, "email", false).setPageName(this)
                        .setFailureReason("signup form", "generic error").build();
            } else {
                new LoginEventBuilder(TrackingType.Signup, "email", false).setPageName(this)
                        .setFailureReason("signup form", event.jsonObject.toString()).build();
                String errorMessage = event.jsonObject.toString();
                // This is a plain substring test on the whole JSON text, keys included; a response
                // such as {"email":["taken"]} matches and sends the user back to the first page.
                if (errorMessage.contains("email") || errorMessage.contains("password") || errorMessage.contains("birthday")) {
                    gotoFirstPage();
                }

                // The fields of all pages are passed along, so errors can be marked even on the
                // page that is not shown.
                ErrorHelper.applyErrors(
                        getActivity(),
                        signupFields(),
                        event.jsonObject
                );
            }
        }
        // On every outcome the checkmark's enabled state is recomputed from the current page and
        // the loading wheel is removed.
        enableOrDisableMenuItem();
        mMenuItem.setActionView(null);
    }

    private void gotoFeed(JSONObject jsonObject) {
        // Builds a credential from the entered email and password and offers it to the credentials
        // API, going to the feed once the save call reports back.
        Credential credential = new Credential.Builder(mEmail)
                .setPassword(mPassword)
                .build();

        if (mCredentialsClient.isConnected()) {
            Auth.CredentialsApi.save(mCredentialsClient, credential).setResultCallback(
                    status -> {
                        if (!status.isSuccess()) {
                            // When the save needs the user's confirmation, the resolution is
                            // started with SAVE_CREDENTIALS_REQUEST_CODE; a failure to start it is
                            // only logged.
                            if (status.hasResolution() && getActivity() != null) {
                                try {
                                    status.startResolutionForResult(
                                            getActivity(),
                                            SAVE_CREDENTIALS_REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    StandardTracker.logException(e);
                                }
                            }
                        }
                        // The feed is reached whether the save succeeded, needed confirmation or
                        // failed.
                        gotoFeed("signup", jsonObject);
                    }
            );
        } else {
            // When the client is not connected, the credential save is skipped and signup goes
            // straight to the feed.
            gotoFeed("signup", jsonObject);
        }
    }

    @Override
    protected IconEditText[] signupFields() {
        IconEditText[] fields = null;
        for (int i = 0; i != mAdapter.getCount(); i++) {
            Fragment page = mAdapter.items[i];
            fields = ((page instanceof SignUpFieldsInterface) ? ArrayUtils
                    .addAll(fields, ((SignUpFieldsInterface) page).getSignUpFields()) : fields);
        }
        return fields;
    }

    /**
     * The connection callbacks do nothing; gotoFeed checks isConnected when it needs the client.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
