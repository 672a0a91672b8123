/*
 * Shows a full-screen splash image while background jobs preload routes and then translation copy,
 * each result arriving as an event-bus event. The flags mRoutesLoaded and mCopyLoaded drive
 * startPreloading: every successful event handler sets its flag and calls startPreloading again,
 * so the steps run one after another. Once both are done, logged-in users first reload the current
 * user, and then switchToApp opens the browse or onboarding screen with any deeplink. Before
 * preloading, onStart moves cookies kept under old preference keys into the API client's cookie
 * store. A failed step shows a retry dialog that restarts from the first unfinished step.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.JobStatus;
import talmefen.shoptap.talmefen.events.CurrentUserEvent;
import talmefen.shoptap.talmefen.events.RouteEvent;
import talmefen.shoptap.talmefen.events.TranslationEvent;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.jobs.ClearCacheJob;
import talmefen.shoptap.talmefen.jobs.DownloadCopyJob;
import talmefen.shoptap.talmefen.jobs.DownloadCurrentUserJob;
import talmefen.shoptap.talmefen.jobs.DownloadRoutesJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;

public class SplashActivity extends AppCompatActivity {
  /**
   * Extra key under which switchToApp passes the deeplink path, or null, to the next activity.
   */
  public static final String ARG_DEEPLINK = "DEEPLINK";

  @Bind(R.id.activity_splash_image) ImageView mSplashImage;

  private boolean mRoutesLoaded;
  private boolean mCopyLoaded;
  /**
   * Kept so onPause can dismiss the retry dialog.
   */
  private AlertDialog mAlertDialog;

  /**
   * On create, show the splash image.
   *
   * @param savedInstanceState instance bundle if relaunched after previous termination
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ButterKnife.bind(this);
    // Needed for the @Subscribe handlers below to receive job results; onDestroy undoes it.
    MainApplication.getEventBus().register(this);
    Glide.with(this).load(R.drawable.splash).into(mSplashImage);
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * On start, attempt to start preloading.
   */
  @Override
  protected void onStart() {
    super.onStart();
    // If cookies were saved under the old upgrade keys, restore them and clear the old keys.
    SharedPreferences sharedPreferences = getSharedPreferences("android_upgrade", 0);
    // Null when no cookies were ever stored under the old key, which skips the migration.
    Set<String> cookieSet = sharedPreferences.getStringSet("COOKIE_SET", null);
    APIClient apiClient = new APIClient(this);
    // Restores only when not already logged in, and empties the store first so the restored
    // cookies are the only ones.
    if (cookieSet != null && !apiClient.isLoggedIn()) {
      apiClient.cookieJar.getCookieStore().removeAll();
      try {
        for (String singleCookieSerialized : cookieSet) {
          // Each entry is "name-=-value", so "session-=-abc" gives key "session" and value "abc";
          // an entry without the separator makes parts[1] throw, and the catch logs it and ends
          // the loop, keeping the cookies added so far.
          String[] parts = singleCookieSerialized.split("-=-");
          String key = parts[0];
          String val = parts[1];
          HttpCookie cookie = new HttpCookie(key, val);
          cookie.setVersion(0);
          // Stored under the base URL root, with the root path, so the cookie matches every API
          // path.
          cookie.setPath("/");
          apiClient.cookieJar.getCookieStore().add(URI.create(AppConfig.getBaseUrl() + "/"), cookie);
        }
      } catch (Exception e) {
        StandardTracker.logException(e);
      }
      // The old keys are removed even when restoring threw, so the next onStart finds no set and
      // skips this block.
      sharedPreferences.edit()
          .remove("API_TOKEN")
          .remove("COOKIE_SET")
          .apply();
    }
    // Runs on every onStart, so coming back to the activity resumes from whichever step is still
    // undone.
    startPreloading();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The dialog is not cancelable, so it is dismissed here; the next onStart restarts preloading
    // anyway.
    if (mAlertDialog != null && mAlertDialog.isShowing()) {
      mAlertDialog.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MainApplication.getEventBus().unregister(this);
  }

  /**
   * Preloads the routes first, then the translation copies.
   */
  private void startPreloading() {
    // Routes load first and copy second; when a job finishes, its event handler sets the flag and
    // calls back in here.
    if (!mRoutesLoaded) {
      MainApplication.getJobManager().addJobInBackground(new DownloadRoutesJob(false));
    } else if (!mCopyLoaded) {
      MainApplication.getJobManager().addJobInBackground(new DownloadCopyJob(false));
    } else {
      // Reached only once both flags are set.
      onPreloadingDone();
      // Background load in additional content
      MainApplication.getJobManager().addJobInBackground(new DownloadRoutesJob(true));
      MainApplication.getJobManager().addJobInBackground(new DownloadCopyJob(true));
      MainApplication.getJobManager().addJobInBackground(new ClearCacheJob());

    }
  }

  /**
   * Handles preloading failure. Displays a dialog allowing the user to try again.
   */
  public void onPreloadingFailed() {
    // No dialog once the activity is finishing, for example after switchToApp has called finish.
    if (!isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Without cancel, the retry button is the only way out, and it reruns startPreloading from
      // the first unfinished step.
      builder.setCancelable(false);
      builder.setTitle(getResources().getString(R.string.connect_error_title));
      builder.setMessage(getResources().getString(R.string.connect_error_message));
      builder.setNeutralButton(getResources().getString(R.string.connect_error_button),
          (dialog, which) -> {
            startPreloading();
          });
      mAlertDialog = builder.create();
      mAlertDialog.show();
    }
  }

  /**
   * Handles preloading success. Leads the user to the app.
   */
  public void onPreloadingDone() {
    // Logged-in users wait for the current-user job; onCurrentUserLoaded then calls switchToApp
    // whatever the outcome.
    if (APIClient.isLoggedIn()) {
      MainApplication.getJobManager().addJobInBackground(new DownloadCurrentUserJob(false));
    } else {
      switchToApp();
    }
  }

  /**
   * Branches to the app depending on if the user is logged in.
   */
  private void switchToApp() {
    Intent intent;
    if (APIClient.isLoggedIn()) {
      intent = new Intent(this, BrowseActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else {
      intent = new Intent(this, NuxActivity.class);
    }
    intent.putExtra(ARG_DEEPLINK, getDeeplink());
    startActivity(intent);
    // Zero for both animations turns off the transition, and finish keeps Back from returning to
    // the splash.
    overridePendingTransition(0, 0);
    finish();
  }

  /**
   * Returns a full deeplink if one exists.
   *
   * @return deeplink if present in intent or null otherwise
   */
  private String getDeeplink() {
    Intent intent = getIntent();
    String deeplink = null;

    // Check for deeplink
    if (intent != null) {
      Uri uri = intent.getData();

      if (uri != null) {
        String uriString = uri.toString();
        String compareString = getString(R.string.app_scheme) + ":/";

        if (uriString != null && uriString.startsWith(compareString)) {
          // Deeplink using the app scheme
          deeplink = uriString.substring(compareString.length());
        } else if (uriString != null && uriString.contains(getString(R.string.app_host))) {
          // Deeplink using the app host
          deeplink = uriString.substring(uriString.indexOf(".com") + 4);
        }
      }
    }

    // Check for voice search
    if (deeplink == null) {
      String query = getSearchQuery();

      if (query != null) {
        deeplink = "/tags/" + query;
        Map<String, String> properties = new HashMap<>();
        properties.put("query", query);
        StandardTracker.track("Android: Voice based search", properties);
      }
    }

    return deeplink;
  }

  /**
   * Returns search query if one exists.
   *
   * @return query if within intent or null otherwise
   */
  private String getSearchQuery() {
    // Reads the "query" extra only for the Google Assistant search action; any other action, or
    // none, gives null.
    return getIntent().getAction() != null &&
        getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION") ?
        getIntent().getStringExtra("query") : null;
  }

  @Subscribe
  public void onTranslationsLoaded(TranslationEvent event) {
    // Fails only when the job failed and no translations were loaded before; a failed job with
    // older translations still moves on.
    if (event.status != TranslationEvent.apiStatus.SUCCESS && !Translations.isLoaded()) {
      onPreloadingFailed();
    } else {
      mCopyLoaded = true;
      startPreloading();
    }
  }

  @Subscribe
  public void onRoutesLoaded(RouteEvent event) {
    // Same rule as for translations: old routes already in RouteDB let a failed download go ahead.
    if (event.status != JobStatus.SUCCESS && !RouteDB.isLoaded()) {
      onPreloadingFailed();
    } else {
      mRoutesLoaded = true;
      startPreloading();
    }
  }

  @Subscribe
  public void onCurrentUserLoaded(CurrentUserEvent event) {
    // On success the user is identified for tracking and synced before entering the app.
    if (event.status == CurrentUserEvent.apiStatus.SUCCESS) {
      StandardTracker.identifyUser(event.currentUserModel, "login");
      CurrentUserModel.syncUser();
      switchToApp();
    } else {
      // A 401 signs out before switchToApp reads the login state to pick the screen; other
      // failures keep the session.
      if (event.statusCode == 401) {
        APIClient.signOut();
      }
      switchToApp();
    }
  }

}
