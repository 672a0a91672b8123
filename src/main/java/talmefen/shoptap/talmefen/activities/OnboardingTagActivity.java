/*
 * Runs onboarding after sign-up: a welcome fragment, then a tag picker, then the browse feed. The
 * ARG_DISPLAY_WELCOME extra, default true, decides both whether the welcome fragment opens first
 * and whether the last step starts BrowseActivity or only finishes. Once tags are checked, the
 * current user is fetched again from the server and stored in MainApplication before leaving.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.OnboardingTagFragment;
import talmefen.shoptap.talmefen.fragments.OnboardingWelcomeFragment;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

import org.json.JSONObject;

public class OnboardingTagActivity extends AppCompatActivity implements OnboardingTagFragment.TagCheckMarkClickListener, OnboardingWelcomeFragment.GetStartedClickedListener {
    public static final String ARG_DISPLAY_WELCOME = "display_welcome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Read before the fragments so the welcome can greet by display name, falling back to
        // "GUEST" when there is no user.
        CurrentUserModel user = MainApplication.getCurrentUser();

        setContentView(R.layout.activity_onboarding);
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing.
        if(savedInstanceState == null) {
            boolean showWelcome = true;
            // Without extras the welcome is shown; with extras the flag is read, still defaulting
            // to true.
            if(getIntent().getExtras() != null) {
                showWelcome = getIntent().getBooleanExtra(ARG_DISPLAY_WELCOME, true);
            }
            if(showWelcome) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.onboarding_content_fl, OnboardingWelcomeFragment.newInstance(user != null ? user.displayName : "GUEST"))
                        .commit();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment initialFragment = OnboardingTagFragment.newInstance();
                fragmentManager.beginTransaction()
                        .add(R.id.onboarding_content_fl, initialFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onGetStartedClicked() {
        Fragment fragment = OnboardingTagFragment.newInstance();
        // Added to the back stack, so back returns to the welcome fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.onboarding_content_fl, fragment)
                .addToBackStack(null).commit();
    }

    public void reloadCurrentUser() {
        new APIClient(this).getCurrentUser(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseString) {
                CurrentUserModel oldUser = MainApplication.getCurrentUser();
                String oldAvatarURL = oldUser != null ? oldUser.avatarURL : null;
                CurrentUserModel user = new CurrentUserModel(responseString);
                // The fresh model replaces the stored one, but a previously held avatar URL, such
                // as one set during OAuth sign-up, is kept.
                if (oldAvatarURL != null) {
                    user.avatarURL = oldAvatarURL;
                }
                MainApplication.setCurrentUser(user);
            }

            @Override
            public void onFinish() {
                // Navigation is tied to onFinish rather than onSuccess.
                gotoHomeFeed();
            }
        });
    }

    public void gotoHomeFeed() {
        Intent intent = new Intent(this, BrowseActivity.class);
        Bundle b = getIntent().getExtras();
        boolean showWelcome = getIntent().getBooleanExtra(ARG_DISPLAY_WELCOME, true);
        if(b != null) {
            intent.putExtra("DEEPLINK", b.getString("DEEPLINK"));
        }
        // The flag is false only when the caller passed it so; then the activity just finishes and
        // returns to its caller.
        if(showWelcome) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onTagCheckMarkClicked() {
        reloadCurrentUser();
    }
}
