/*
 * Drives the app's account flows end to end under Robolectric: each test launches activities the
 * way a user would reach them, through AppHost, and checks both the screens and what the backend
 * reports afterwards. Control passes from a click, to AppHost.nextStartedActivity picking up the
 * intent the app asked for, to AppHost.launch building that activity; results travel back only
 * through returnResult, since nothing else delivers them here. The tests share process-wide state:
 * the backend field, which some tests stop and restart at the same base URL, APIClient's cookie
 * jar and login flag, and MainApplication's current user. A click must come before
 * nextStartedActivity, which otherwise waits until its timeout fails the test.
 */
package talmefen.shoptap.talmefen;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpCookie;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import talmefen.shoptap.backend.StandInBackend;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.activities.ImagePickerActivity;
import talmefen.shoptap.talmefen.activities.LoginActivity;
import talmefen.shoptap.talmefen.activities.NuxActivity;
import talmefen.shoptap.talmefen.activities.OnboardingTagActivity;
import talmefen.shoptap.talmefen.activities.SettingsActivity;
import talmefen.shoptap.talmefen.activities.SplashActivity;
import talmefen.shoptap.talmefen.activities.StandardActivity;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.TagButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs A1-A8 (start, sign in, sign up, Facebook, Google, onboarding, sign out) run from the app's
 * start through its screens against the stand-in backend.
 */
public class AccountJobsTest extends AppTest {
    /**
     * Account types for addAccount. Each social sign-in test registers an account of one type
     * before tapping the matching button, and only the account's name differs between the failing
     * run and the succeeding one.
     */
    private static final String FACEBOOK = "com.facebook.auth.login";
    private static final String GOOGLE = "com.google";

    /**
     * Robolectric's application, used for shared preferences, the package and account managers,
     * and intents built directly in the tests.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    // A1 ------------------------------------------------------------------------------------------

    @Test
    public void startLoadsConfigStringsAndCurrentUser() throws Exception {
        // Signed out, the splash screen hands on to the intro.
        Activity intro = startApp();
        assertTrue(intro instanceof NuxActivity);
        assertEquals("Log in with email", text(intro, R.id.btnLoginWithEmail));
        // Signs in through the client rather than the screens, so the second start finds a session
        // and opens the feed with the current user loaded.
        assertTrue(signIn("hunter@talmefen.com", "hunter123"));
        assertTrue(startApp() instanceof BrowseActivity);
        assertEquals("hunter", MainApplication.getCurrentUser().username);
    }

    @Test
    public void startRetriesAfterBackendComesBack() throws Exception {
        // Stopping the backend before launch makes the splash screen's first request fail, which
        // is what brings up the retry dialog.
        backend.stop();
        AppHost.launch(AppHost.launcherIntent());
        // Polls the main looper until a dialog exists, failing after AppHost's timeout.
        AppHost.waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // Restarts at the same base URL, so the retry reaches the new instance without the app
        // being reconfigured.
        backend = StandInBackend.start(AppConfig.getBaseUrl());
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(next("the screen after the retry") instanceof NuxActivity);
    }

    @Test
    public void startSignsOutWhenSessionIsRejected() throws Exception {
        startApp();
        assertTrue(signIn("hunter@talmefen.com", "hunter123"));
        // The kept cookie belongs to the old backend instance. The test expects the restarted one
        // to refuse it, so the start falls back to the intro and the client ends up signed out.
        backend.stop();
        backend = StandInBackend.start(AppConfig.getBaseUrl());
        assertTrue(startApp() instanceof NuxActivity);
        assertFalse(APIClient.isLoggedIn());
    }

    @Test
    public void startHandsOnDeepLinksAndVoiceQuery() throws Exception {
        // Covers three entry forms: a custom scheme, a web link, and the voice search action,
        // whose query is kept with its space as the last path part.
        assertEquals("/tags/red", deepLinkAfterStart(new Intent(Intent.ACTION_VIEW, Uri.parse("talmefen://tags/red"))));
        assertEquals("/tags/blue", deepLinkAfterStart(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.talmefen.com/tags/blue"))));
        assertEquals("/tags/red shoes", deepLinkAfterStart(
                new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "red shoes")));
    }

    @Test
    public void startRestoresLegacyCookieOnce() throws Exception {
        startApp();
        assertTrue(signIn("leo@talmefen.com", "leo12345"));
        String token = null;
        // Keeps the value of the last cookie named remember_token. The ternary leaves token
        // unchanged for any other cookie, so it stays null if there is none.
        for (HttpCookie cookie : APIClient.cookieJar.getCookieStore().getCookies()) {
            token = cookie.getName().equals("remember_token") ? cookie.getValue() : token;
        }
        // With the jar emptied, the legacy preference entry is the only way left to get signed in.
        APIClient.cookieJar.getCookieStore().removeAll();
        // The legacy form is a string set whose entries are name and value joined by "-=-". Mode 0
        // is MODE_PRIVATE.
        mApp.getSharedPreferences("android_upgrade", 0).edit()
                .putStringSet("COOKIE_SET", Collections.singleton("remember_token-=-" + token)).apply();
        assertTrue(startApp() instanceof BrowseActivity);
        assertEquals("leo", MainApplication.getCurrentUser().username);
        // The entry must be gone after the start, so the restore happens only once.
        assertFalse(mApp.getSharedPreferences("android_upgrade", 0).contains("COOKIE_SET"));
    }

    // A2 ------------------------------------------------------------------------------------------

    @Test
    public void introPagesAdvanceAndSignUpOffersContactMail() throws Exception {
        NuxActivity intro = (NuxActivity) startApp();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        int first = pager.getCurrentItem();
        // The intro pages turn by themselves. If no page change is seen in time, waitUntil throws.
        AppHost.waitUntil("the intro to turn a page", () -> pager.getCurrentItem() != first);
        intro.findViewById(R.id.btnSignupWithEmail).performClick();
        Intent signUp = AppHost.nextStartedActivity("LoginActivity");
        // The default of true means an intent that lacks the extra fails here instead of passing
        // as sign-up.
        assertFalse(signUp.getBooleanExtra(NuxActivity.ARG_SIGNIN, true));
        LoginActivity login = AppHost.launch(signUp);
        login.findViewById(R.id.signup_contact_us_line2).performClick();
        Intent mail = AppHost.nextStartedActivity("the mail app");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("support@talmefen.com", mail.getData().getSchemeSpecificPart());
    }

    // A3 ------------------------------------------------------------------------------------------

    @Test
    public void signInWithEmailOpensBrowseAndSavesToSmartLock() throws Exception {
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.btnLoginWithEmail).performClick();
        Intent signIn = AppHost.nextStartedActivity("LoginActivity");
        LoginActivity login = AppHost.launch(signIn);
        field(login, R.id.login_email).setText("hunter@talmefen.com");
        field(login, R.id.login_password).setText("hunter123");
        // Runs the toolbar action as a tap would, then idles 50 ms so the request can start.
        tapMenu(login, R.id.login_button);
        // Robolectric does not pass results back by itself. This waits for the login screen to
        // finish and hands its result code and intent to the intro.
        returnResult(intro, signIn, login);
        assertTrue(next("the feed") instanceof BrowseActivity);
        // Asks the backend, using the app's cookies, which user the session belongs to, so a
        // sign-in that only changed local state would fail.
        assertEquals("hunter", AppHost.backendGet("/users.json").getString("username"));
        // The next sign-in screen is filled from Smart Lock.
        LoginActivity again = AppHost.launch(new Intent(mApp, LoginActivity.class).putExtra(NuxActivity.ARG_SIGNIN, true));
        assertEquals("hunter@talmefen.com", field(again, R.id.login_email).getText().toString());
        assertEquals("hunter123", field(again, R.id.login_password).getText().toString());
    }

    @Test
    public void signInShowsLoginFailureAndForgotPasswordOpensBrowser() throws Exception {
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.btnLoginWithEmail).performClick();
        LoginActivity login = next("LoginActivity");
        field(login, R.id.login_email).setText("hunter@talmefen.com");
        field(login, R.id.login_password).setText("wrong-password");
        tapMenu(login, R.id.login_button);
        // Read through shownError, because the error bar can slide away before a poll sees its
        // text.
        AppHost.waitUntil("the login failure", () -> shownError(login, R.id.login_status).equals("Invalid email or password."));
        assertFalse(login.isFinishing());
        assertFalse(APIClient.isLoggedIn());
        // After a failure the button must be enabled again so the user can retry.
        assertTrue(menuItem(login, R.id.login_button).isEnabled());
        login.findViewById(R.id.login_forgot_password).performClick();
        Intent browser = AppHost.nextStartedActivity("the browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The reset page is built from the configured base URL, not a fixed host.
        assertEquals(AppConfig.getBaseUrl() + "/password/new", browser.getDataString());
    }

    // A4 ------------------------------------------------------------------------------------------

    @Test
    public void signUpWithEmailAndAvatarOpensOnboarding() throws Exception {
        // The camera path needs three things: the feature reported, an activity that resolves
        // ACTION_IMAGE_CAPTURE, and both permissions granted, so no prompt blocks the flow.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.btnSignupWithEmail).performClick();
        Intent signUp = AppHost.nextStartedActivity("LoginActivity");
        LoginActivity login = AppHost.launch(signUp);
        fillFirstPage(login, "nina@talmefen.com", "nina12345", 1990);
        tapMenu(login, R.id.signup_action_next);

        login.findViewById(R.id.avatarImageButton).performClick();
        // The flow that follows expects the first entry of the chooser to lead to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ImagePickerActivity picker = next("ImagePickerActivity");
        Intent capture = AppHost.nextStartedActivity("the camera");
        // Writes a 400 by 300 JPEG where the app told the camera to put its photo, just as a real
        // capture would leave a file there.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Delivers RESULT_OK for the capture intent to the picker, as the camera's return would.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        // Moves the looper clock on so delayed work before the cropper is ready can run.
        advance(100);
        picker.findViewById(R.id.fragment_cropper_checkmark).performClick();
        // Advances the clock on each poll, because the upload finishes through delayed posts as
        // well as network threads.
        AppHost.waitUntil("the avatar upload", () -> {
            advance(100);
            return MainApplication.getCurrentUser() != null && MainApplication.getCurrentUser().avatarURL != null;
        });
        assertTrue(picker.isFinishing());

        field(login, R.id.signup_username).setText("nina");
        field(login, R.id.signup_location).setText("Lisbon");
        tapMenu(login, R.id.signup_action_next);
        returnResult(intro, signUp, login);
        OnboardingTagActivity onboarding = next("onboarding");
        assertEquals("Welcome, @nina", text(onboarding, R.id.onboarding_welcome_greeting_tv));
        String avatar = AppHost.backendGet("/users.json").getString("avatar");
        assertEquals("Lisbon", AppHost.backendGet("/users.json").getString("location"));
        // The avatar must point into the bucket, and the rest of the URL, the object key, must
        // exist as a file under filesDir in a folder named after the bucket.
        String bucketUrl = "http://static-production.storefront.example.s3.amazonaws.com/";
        assertTrue(avatar, avatar.startsWith(bucketUrl));
        assertTrue(new File(mApp.getFilesDir(), "s3/static-production.storefront.example/"
                + avatar.substring(bucketUrl.length())).isFile());
    }

    @Test
    public void signUpFirstPageChecksEmailsPasswordAndAge() throws Exception {
        LoginActivity login = openSignUp();
        IconEditText confirm = field(login, R.id.signup_confirm_email);
        IconEditText password = field(login, R.id.signup_password);
        // Ten years before the current year. With an April 9 birthday the age is 9 or 10, under
        // the limit of 13.
        int tooYoung = Calendar.getInstance().get(Calendar.YEAR) - 10;
        fillFirstPage(login, "nina@talmefen.com", "nina12345", tooYoung);
        confirm.setText("nina@talmefen.org");
        assertEquals("The emails don't match", confirm.getErrorText());
        password.setText("abcd");
        // Four characters, one under the minimum of five.
        assertEquals("Password must be at least 5 characters", password.getErrorText());
        // Next stays disabled while any field shows an error.
        assertFalse(menuItem(login, R.id.signup_action_next).isEnabled());
        confirm.setText("nina@talmefen.com");
        // Exactly five characters is accepted, the boundary of the rule.
        password.setText("abcde");
        assertFalse(confirm.hasError() || password.hasError());
        // A changed e-mail is checked against its confirmation too.
        field(login, R.id.signup_email).setText("nina@talmefen.org");
        assertEquals("The emails don't match", confirm.getErrorText());
        assertFalse(menuItem(login, R.id.signup_action_next).isEnabled());
        field(login, R.id.signup_email).setText("nina@talmefen.com");
        assertFalse(confirm.hasError());
        // The age is checked only on submit. The error keeps the pager on its first page.
        tapMenu(login, R.id.signup_action_next);
        assertEquals("You must be 13 or older to sign up", shownError(login, R.id.signup_error_text));
        assertEquals(0, ((ViewPager) login.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void signUpGetsPastTakenNameAndServerFailure() throws Exception {
        LoginActivity login = openSignUp();
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        fillFirstPage(login, "nina@talmefen.com", "nina12345", 1990);
        tapMenu(login, R.id.signup_action_next);
        IconEditText username = field(login, R.id.signup_username);
        // A name the backend already holds. The check is asynchronous, so the test waits for the
        // error to show.
        username.setText("hunter");
        AppHost.waitUntil("the name check", username::hasError);
        assertEquals("Username has already been taken", username.getErrorText());
        assertFalse(menuItem(login, R.id.signup_action_next).isEnabled());
        username.setText("nina");
        AppHost.waitUntil("the name check", () -> menuItem(login, R.id.signup_action_next).isEnabled());
        // With the backend gone, the submit fails with the generic message instead of a field
        // error.
        backend.stop();
        tapMenu(login, R.id.signup_action_next);
        AppHost.waitUntil("the generic error", () -> shownError(login, R.id.signup_error_text)
                .equals("Something went wrong. Please try again."));
        // No action view is left on the item after the failure, so the submit can be tapped again.
        assertNull(menuItem(login, R.id.signup_action_next).getActionView());
        // Back on the second page returns to the first page without finishing the screen.
        login.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(login.isFinishing());
        backend = StandInBackend.start(AppConfig.getBaseUrl());
        // The first tap moves past the first page, which is still valid. The second submits, and
        // the screen finishes.
        tapMenu(login, R.id.signup_action_next);
        tapMenu(login, R.id.signup_action_next);
        AppHost.waitUntil("the sign-up", login::isFinishing);
        // The result names the form type, which lets the caller tell sign-up from sign-in.
        assertEquals("signup", shadowOf(login).getResultIntent().getStringExtra(NuxActivity.ARG_FORMTYPE));
        assertEquals("nina", MainApplication.getCurrentUser().username);
    }

    // A5, A6 --------------------------------------------------------------------------------------

    @Test
    public void facebookShowsFailureThenSignsInKnownPerson() throws Exception {
        // An account name the backend doesn't know leads to an error toast, with no access token
        // and no session.
        addAccount("not-an-email", FACEBOOK);
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.fb_connect_button).performClick();
        AppHost.waitUntil("the Facebook error", () -> "Facebook sign-in failed: unknown token".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(APIClient.isLoggedIn());
        // Replaces the account, so the next tap signs in a person the backend knows. The intro
        // finishes once the feed opens.
        switchAccount("not-an-email", "maya@talmefen.com", FACEBOOK);
        intro.findViewById(R.id.fb_connect_button).performClick();
        assertTrue(next("the feed") instanceof BrowseActivity);
        assertTrue(intro.isFinishing());
        assertEquals("maya", MainApplication.getCurrentUser().username);
        assertEquals("maya", AppHost.backendGet("/users.json").getString("username"));
    }

    @Test
    public void facebookNewPersonCompletesProfile() throws Exception {
        // A person the backend doesn't know gets the profile screen instead of the feed.
        addAccount("ivy@talmefen.com", FACEBOOK);
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.fb_connect_button).performClick();
        Intent signUp = AppHost.nextStartedActivity("the profile screen");
        LoginActivity login = AppHost.launch(signUp);
        // On the profile-only form, back doesn't leave the screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        field(login, R.id.signup_username).setText("ivy");
        field(login, R.id.signup_location).setText("Porto");
        AppHost.waitUntil("the name check", () -> menuItem(login, R.id.signup_action_next).isEnabled());
        tapMenu(login, R.id.signup_action_next);
        returnResult(intro, signUp, login);
        assertTrue(next("onboarding") instanceof OnboardingTagActivity);
        assertEquals("Porto", AppHost.backendGet("/users.json").getString("location"));
        assertEquals("ivy", AppHost.backendGet("/users.json").getString("username"));
        // For a new Facebook person, the avatar URL is built from the account name.
        assertEquals("https://graph.facebook.com/ivy@talmefen.com/picture?type=large",
                MainApplication.getCurrentUser().avatarURL);
    }

    @Test
    public void googleShowsFailureThenSignsInKnownPerson() throws Exception {
        // An unknown name makes the Google exchange fail with a toast and no session, the same
        // shape as the Facebook test.
        addAccount("nobody", GOOGLE);
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.google_plus_connect_button).performClick();
        AppHost.waitUntil("the Google error", () -> "Google sign-in failed: unknown code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(APIClient.isLoggedIn());
        switchAccount("nobody", "leo@talmefen.com", GOOGLE);
        intro.findViewById(R.id.google_plus_connect_button).performClick();
        assertTrue(next("the feed") instanceof BrowseActivity);
        assertEquals("leo", MainApplication.getCurrentUser().username);
        assertEquals("leo", AppHost.backendGet("/users.json").getString("username"));
    }

    // A7 ------------------------------------------------------------------------------------------

    @Test
    public void onboardingOfNewGooglePersonFollowsTagsAndOpensBrowse() throws Exception {
        addAccount("zoe@talmefen.com", GOOGLE);
        NuxActivity intro = (NuxActivity) startApp();
        intro.findViewById(R.id.google_plus_connect_button).performClick();
        Intent signUp = AppHost.nextStartedActivity("the profile screen");
        LoginActivity login = AppHost.launch(signUp);
        field(login, R.id.signup_username).setText("zoe");
        AppHost.waitUntil("the name check", () -> menuItem(login, R.id.signup_action_next).isEnabled());
        // The toolbar shows the page's submit, as a word or an icon, and a tap on it saves.
        ActionMenuItemView submit = login.findViewById(R.id.signup_action_next);
        // The submit item must be visible and show either a title or a left-side icon, whichever
        // the toolbar picked.
        assertTrue(submit.isShown() && (submit.hasText() || submit.getCompoundDrawables()[0] != null));
        submit.performClick();
        AppHost.idle(50);
        returnResult(intro, signUp, login);
        assertEquals("zoe", AppHost.backendGet("/users.json").getString("username"));

        OnboardingTagActivity onboarding = next("onboarding");
        assertEquals("Welcome, @zoe", text(onboarding, R.id.onboarding_welcome_greeting_tv));
        onboarding.findViewById(R.id.onboarding_welcome_get_started_b).performClick();
        // Lets the move from the welcome page to the tag page finish on the looper clock.
        advance(600);
        ViewGroup tags = (ViewGroup) onboarding.findViewById(R.id.onboarding_tag_tpl);
        View check = onboarding.findViewById(R.id.onboarding_tag_checkmark_ib);
        Set<String> picked = new HashSet<>();
        // The checkmark stays hidden until three tags are picked: it is checked before each of the
        // three taps and must be visible after the third. Names are kept without "#" to match the
        // backend's list.
        for (int i = 0; i < 3; i++) {
            assertTrue(check.getVisibility() != View.VISIBLE);
            tags.getChildAt(i).performClick();
            picked.add(((TagButton) tags.getChildAt(i)).getTagModel().getName().replace("#", ""));
        }
        assertEquals(View.VISIBLE, check.getVisibility());
        int shown = tags.getChildCount();
        // Tapping the shake text must add more tags than were shown before.
        onboarding.findViewById(R.id.onboarding_tags_shake_text).performClick();
        assertTrue(tags.getChildCount() > shown);
        check.performClick();
        advance(2000);
        assertTrue(next("the feed") instanceof BrowseActivity);
        JSONArray followed = AppHost.backendGet("/users/followed_tags.json").getJSONArray("tags");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < followed.length(); i++) {
            names.add(followed.getString(i));
        }
        // The backend's followed tags must match the three picked ones exactly, with none missing
        // and none extra.
        assertEquals(picked, names);
        assertEquals("zoe", MainApplication.getCurrentUser().username);
    }

    // A8 ------------------------------------------------------------------------------------------

    @Test
    public void signOutFromSettingsReturnsToIntro() throws Exception {
        startApp();
        assertTrue(signIn("hunter@talmefen.com", "hunter123"));
        BrowseActivity browse = (BrowseActivity) startApp();
        ((NavigationView) browse.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settingsIntent = AppHost.nextStartedActivity("SettingsActivity");
        SettingsActivity settings = AppHost.launch(settingsIntent);
        settings.findViewById(R.id.itvLogout).performClick();
        // Browse must receive the logout result from settings before it can reopen the intro and
        // finish.
        returnResult(browse, settingsIntent, settings);
        assertTrue(next("the intro") instanceof NuxActivity);
        assertTrue(browse.isFinishing());
        assertFalse(APIClient.isLoggedIn());
        // Signing out also empties the cookie jar and clears the current user.
        assertTrue(APIClient.cookieJar.getCookieStore().getCookies().isEmpty());
        assertNull(MainApplication.getCurrentUser());
    }

    // Host's part -----------------------------------------------------------------------------------

    private <T extends Activity> T next(String what) throws Exception {
        // Waits for the app to ask for an activity and builds it. T is cast unchecked, so a wrong
        // type fails only where the result is used.
        return AppHost.launch(AppHost.nextStartedActivity(what));
    }

    private Activity startApp() throws Exception {
        // The launcher intent opens SplashActivity, which decides where to go next.
        AppHost.launch(AppHost.launcherIntent());
        return next("the screen after SplashActivity");
    }

    private String deepLinkAfterStart(Intent intent) throws Exception {
        // setClass sends the intent to SplashActivity while keeping its action, data and extras.
        // The result is null if the next intent has no ARG_DEEPLINK.
        AppHost.launch(intent.setClass(mApp, SplashActivity.class));
        return AppHost.nextStartedActivity("the intro").getStringExtra(SplashActivity.ARG_DEEPLINK);
    }

    private static boolean signIn(String email, String password) {
        APIClientResponseHandler handler = new APIClientResponseHandler();
        // Goes straight through the client without screens. A refused sign-in returns false rather
        // than throwing, unlike AppHost.startSignedIn.
        new APIClient(null).logInWithCredentials(email, password, null, handler);
        AppHost.waitUntil("the sign-in answer", handler::isDone);
        return APIClient.isLoggedIn();
    }

    /** Gives the caller the result of the activity it started, once that one finished. */
    private static void returnResult(Activity caller, Intent started, Activity callee) {
        // Waits for the callee to finish, then reads its result code and intent from its shadow.
        AppHost.waitUntil(callee.getClass().getSimpleName() + " to finish", callee::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private void addAccount(String name, String type) {
        // Registers the account with Robolectric's account manager shadow.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account(name, type));
    }

    private void switchAccount(String from, String to, String type) {
        // removeAccountExplicitly is true only when the account existed, so a wrong name or type
        // fails here.
        assertTrue(AccountManager.get(mApp).removeAccountExplicitly(new Account(from, type)));
        addAccount(to, type);
    }

    private LoginActivity openSignUp() throws Exception {
        // Starts signed out on the intro and taps its sign-up button.
        startApp().findViewById(R.id.btnSignupWithEmail).performClick();
        return next("LoginActivity");
    }

    private static void fillFirstPage(Activity login, String email, String password, int birthYear) {
        field(login, R.id.signup_email).setText(email);
        field(login, R.id.signup_confirm_email).setText(email);
        field(login, R.id.signup_password).setText(password);
        // A tap on the birthday field's text opens a DatePickerDialog. The idle lets it show
        // before it is fetched as the latest dialog.
        field(login, R.id.signup_birthday).getEditText().performClick();
        AppHost.idle(20);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so APRIL is index 3. The day is fixed at 9.
        picker.updateDate(birthYear, Calendar.APRIL, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener fill the field before the caller goes on.
        AppHost.idle(20);
    }

    private static IconEditText field(Activity activity, int id) {
        // Throws ClassCastException if the view at that id isn't an IconEditText.
        return (IconEditText) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of an error bar: its text while shown, kept in its tag once the bar slid away. */
    private static String shownError(Activity activity, int id) {
        TextView message = (TextView) activity.findViewById(id);
        // Never returns null: an empty text with no tag gives "null", so callers can compare with
        // equals directly.
        return message.length() > 0 ? message.getText().toString() : String.valueOf(message.getTag());
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // Assumes a StandardActivity. findItem returns null when the toolbar menu has no such
        // item.
        return ((StandardActivity) activity).getToolbar().getMenu().findItem(id);
    }

    private static void tapMenu(Activity activity, int id) {
        // performIdentifierAction is false when no item handled the id, which fails the test at
        // once.
        assertTrue(((StandardActivity) activity).getToolbar().getMenu().performIdentifierAction(id, 0));
        AppHost.idle(50);
    }

    /** Runs the main looper with its clock moved on, for delayed posts and animations. */
    private static void advance(long millis) {
        // Moves the looper's clock, unlike AppHost.idle, which waits in real time. Posts that are
        // delayed past the given span stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
