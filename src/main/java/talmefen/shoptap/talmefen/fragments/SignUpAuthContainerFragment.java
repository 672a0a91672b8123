/*
 * Finishes an oAuth sign-up by sending the profile values held in the inherited fields mUsername,
 * mLocation and mPhotoURL to the server. onActivityCreated builds the pager adapter, onStart
 * attaches it to signupPager, and the next menu item calls attemptSignup. On success the request
 * updates the cached current user and moves to the feed. On failure it tracks the error and maps
 * server errors onto the pages' input fields. In both cases onFinish re-evaluates the checkmark
 * and removes the loading view.
 */
package talmefen.shoptap.talmefen.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.pagers.SignUpFacebookAdapter;
import talmefen.shoptap.talmefen.enums.TrackingType;
import talmefen.shoptap.talmefen.helpers.ErrorHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.tracking.LoginEventBuilder;
import talmefen.shoptap.talmefen.interfaces.SignUpFieldsInterface;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.views.IconEditText;

public class SignUpAuthContainerFragment extends SignUpContainerFragment {

    /**
     * Created in onActivityCreated, which runs before onStart, so onStart and the request
     * callbacks use it without a null check.
     */
    private SignUpFacebookAdapter mAdapter;

    public static SignUpAuthContainerFragment newInstance() {
        SignUpAuthContainerFragment fragment = new SignUpAuthContainerFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is attached only once; a later onStart after a stop finds it already set and
        // leaves the pager alone.
        if (signupPager.getAdapter() == null) {
            signupPager.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLocalizedStrings() {

    }

    @Override
    public void gotoFirstPage() {

    }

    @Override
    public void gotoSecondPage() {

    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("signUpProfileDetails");
    }

    @Override
    public String getCheckmarkTitle() {
        return Translations.getStringFromKey("actionButtonTitleSignUpPageTwoCheckmark");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAdapter == null) {
            mAdapter = new SignUpFacebookAdapter(getChildFragmentManager());
            // Setting the limit to the page count keeps every page's fragment alive while the user
            // swipes between pages.
            signupPager.setOffscreenPageLimit(mAdapter.getCount());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.signup_action_next) {
            attemptSignup();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attemptSignup() {
        // A new APIClient is built from the current activity on each attempt.
        APIClient apiClient = new APIClient(getActivity());

        setMenuLoading();
        apiClient.updateUserPreferences(mUsername, mLocation, mPhotoURL, null, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                new LoginEventBuilder(TrackingType.Signup, "oAuth", true)
                        .setPageName(SignUpAuthContainerFragment.this)
                        .build();

                StandardTracker.log("FB - updateUserPreferences onSuccess");
                CurrentUserModel user = MainApplication.getCurrentUser();

                // A null or empty username or photo URL leaves the cached user unchanged. Example:
                // the username ana is stored as the display name @ana.
                if (mUsername != null && mUsername.length() != 0) {
                    user.displayName = "@" + mUsername;
                }

                if (mPhotoURL != null && mPhotoURL.length() != 0) {
                    user.avatarURL = mPhotoURL;
                }
                // The changed user is written back before gotoFeed, so the feed starts with the
                // new name and avatar.
                MainApplication.setCurrentUser(user);
                gotoFeed("fblogin", response);
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                StandardTracker.log("FB - updateUserPreferences onFailure");

                // A null response means there is no error body, so a generic message is shown
                // (only while attached) and tracked as generic. Otherwise the JSON is tracked and
                // applied to the matching fields.
                if (response == null) {
                    if (getActivity() != null) {
                        showError(Translations.getStringFromKey("genericServerFailedError"));
                    }

                    new LoginEventBuilder(TrackingType.Signup, "oAuth", false)
                            .setPageName(SignUpAuthContainerFragment.this)
                            .setFailureReason("signup form", "generic")
                            .build();

                } else {
                    new LoginEventBuilder(TrackingType.Signup, "oAuth", false)
                            .setPageName(SignUpAuthContainerFragment.this)
                            .setFailureReason("signup form", response.toString())
                            .build();

                    ErrorHelper.applyErrors(getActivity(), signupFields(), response);
                }

            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure. It re-enables the checkmark only
                // when the first page reports no active errors, then clears the loading view.
                StandardTracker.log("FB - updateUserPreferences onFinish");
                enableOrDisableMenuItem();

                if (mMenuItem != null) {
                    mMenuItem.setActionView(null);
                }
            }
        });
    }

    /**
     * Concatenates the fields of every page that implements SignUpFieldsInterface, in page order.
     * ArrayUtils.addAll with a null first array returns a copy of the second, and the result stays
     * null when no page supplies fields. Example: pages with 2 fields and 1 field give an array of
     * 3.
     */
    protected IconEditText[] signupFields() {
        IconEditText[] fields = null;
        for (int i = 0; i != mAdapter.getCount(); i++) {
            Fragment item = mAdapter.items[i];
            fields = (item instanceof SignUpFieldsInterface) ? ArrayUtils.addAll(fields, ((SignUpFieldsInterface)item).getSignUpFields()) : fields;
        }
        return fields;
    }

    /**
     * Only page zero is checked; if it does not implement SignUpFieldsInterface, the menu item's
     * state is left as it was.
     */
    protected void enableOrDisableMenuItem() {
        //the first signupFields all lumped together, having active errors, will result in the checkbox being grayed out.
        if (mAdapter.items[0] instanceof SignUpFieldsInterface) {
            setMenuItemEnabled(!((SignUpFieldsInterface) mAdapter.items[0]).hasActiveErrors());
        }
    }
}
