/*
 * Drives the app end to end under Robolectric through its settings, notification toggles, account
 * details, rating survey, push notifications, feature announcer, upgrade receiver and start-up
 * housekeeping, then checks each result on screen and on the backend. Each test starts the app
 * through AppHost and acts on real views, menus and dialogs. It then waits with AppHost.waitUntil
 * for the asynchronous jobs to finish before asserting. Results are read from backend JSON fetched
 * with backendGet, from MainApplication's cached current user, or from the backend's internal
 * store, read reflectively. Helpers such as nextStarted and openSettings pick the next intent the
 * app starts and launch it through AppHost, since the shadow application only records started
 * activities.
 */
package talmefen.shoptap.talmefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import talmefen.shoptap.backend.StandInBackend;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.activities.FeatureAnnouncerActivity;
import talmefen.shoptap.talmefen.activities.ImagePickerActivity;
import talmefen.shoptap.talmefen.activities.SettingsActivity;
import talmefen.shoptap.talmefen.activities.SplashActivity;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.databases.StandardProvider;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.fragments.NoteDetailFragment;
import talmefen.shoptap.talmefen.helpers.NPSHelper;
import talmefen.shoptap.talmefen.jobs.DownloadCommentsJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.UpgradeBannerModel;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.receivers.PushReceiver;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconlessEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs E1-E8: settings, notification settings, account details, survey, push, announcer, upgrade
 * and housekeeping, each from the app's start (or the broadcast Android delivers) to its result.
 */
public class SettingsJobsTest extends AppTest {
    /**
     * Account e-mail for every sign-in here; the notification test expects its username to read
     * hunter on the settings screen.
     */
    private static final String HUNTER = "hunter@talmefen.com";

    /**
     * Lets the app's queued jobs finish before the process ends: a job still waiting for an
     * answer would otherwise post its late event into the next test's application.
     */
    /** E1: username, location and a picked avatar saved with PUT /users.json. */
    @Test
    public void settingsSaveUsernameLocationAndAvatar() throws Exception {
        // startSignedIn signs in and returns the activity the app lands on, which openSettings
        // then uses for the drawer.
        Activity browse = AppHost.startSignedIn(HUNTER, "hunter123");
        SettingsActivity settings = openSettings(browse);
        // Nothing has changed yet, so the Save action must be disabled.
        assertFalse(menuItem(settings, R.id.settings_action_save).isEnabled());

        field(settings, R.id.signup_username).setText("hunter_two");
        field(settings, R.id.signup_location).setText("Seattle");
        // The avatar button starts the image picker; nextStarted discards any other intents
        // started before it.
        settings.findViewById(R.id.avatarImageButton).performClick();
        ImagePickerActivity picker = AppHost.launch(nextStarted("the image picker", intent ->
                intent.getComponent().getClassName().equals(ImagePickerActivity.class.getName())));
        // Picking and cropping are job D4's; the picker hands on the cropped file as it does then.
        picker.onImageCropped(imageFile().getPath());
        // Once the cropped file arrives, Save turns on even without a text change.
        assertTrue(menuItem(settings, R.id.settings_action_save).isEnabled());
        clickMenu(settings, R.id.settings_action_save);

        // Save only sends the request, and the activity finishes after the answer, so the test
        // polls isFinishing rather than checking right away.
        AppHost.waitUntil("settings to close", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        JSONObject user = AppHost.backendGet("/users.json");
        assertEquals("hunter_two", user.getString("username"));
        assertEquals("Seattle", user.getString("location"));
        // The avatar name ends in .jpg because imageFile writes JPEG data.
        assertTrue(user.getString("avatar").endsWith(".jpg"));
        // The app's cached current user must be updated too, not only the server copy.
        assertEquals("hunter_two", MainApplication.getCurrentUser().username);
    }

    /** E1 rules: a taken username shows on its field; a first location enables Save. */
    @Test
    public void settingsFieldErrorAndFirstLocation() throws Exception {
        AppHost.startSignedIn(HUNTER, "hunter123");
        // Sends an update whose second argument is an empty string, which clears the account's
        // location before settings opens.
        APIClientResponseHandler cleared = new APIClientResponseHandler();
        new APIClient(null).updateUserPreferences(null, "", null, null, null, cleared);
        // Waits for the answer so the settings screen opened next loads the cleared account.
        AppHost.waitUntil("the location cleared", cleared::isDone);
        // Starts the app again so a fresh Browse and Settings read the updated user.
        SettingsActivity settings = openSettings(AppHost.startApp());

        // A username the backend already holds for another account; the error comes back from the
        // server and is shown on the field.
        field(settings, R.id.signup_username).setText("maya");
        clickMenu(settings, R.id.settings_action_save);
        AppHost.waitUntil("the field error", () -> field(settings, R.id.signup_username).hasError());
        assertEquals("has already been taken", field(settings, R.id.signup_username).getErrorText());

        // Typing the current username back makes the form equal to the saved state, so Save turns
        // off again.
        field(settings, R.id.signup_username).setText("hunter");
        assertFalse(menuItem(settings, R.id.settings_action_save).isEnabled());
        // With no saved location, any non-empty location counts as a change and enables Save.
        field(settings, R.id.signup_location).setText("Denver");
        assertTrue(menuItem(settings, R.id.settings_action_save).isEnabled());
        clickMenu(settings, R.id.settings_action_save);
        AppHost.waitUntil("settings to close", settings::isFinishing);
        assertEquals("Denver", AppHost.backendGet("/users.json").getString("location"));
    }

    /**
     * E2: the 13 notification toggles saved with PUT /users.json; back on the settings list each
     * field shows its own text and Save stays off.
     */
    @Test
    public void notificationTogglesSaved() throws Exception {
        SettingsActivity settings = openSettings(AppHost.startSignedIn(HUNTER, "hunter123"));
        settings.findViewById(R.id.settings_notifications_fl).performClick();
        // Gives the fragment transaction to the notifications page time to run.
        AppHost.idle(50);
        ListView list = settings.findViewById(R.id.notifications_lv);
        Adapter adapter = list.getAdapter();
        int toggles = 0;
        // getView with a null convert view builds each row afresh; rows lacking the toggle are
        // skipped and not counted.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View toggle = row.findViewById(R.id.notifications_toggle_rl);
            if (toggle != null) {
                toggle.performClick();
                toggles++;
            }
        }
        // One click per toggle; the later asserts expect push_note_added and email_marketing to be
        // false afterwards.
        assertEquals(13, toggles);
        clickMenu(settings, R.id.settings_action_save);

        // Saving returns to the settings list, detected by the notifications list being gone from
        // the layout.
        AppHost.waitUntil("the settings list again", () -> settings.findViewById(R.id.notifications_lv) == null);
        // After coming back, each field must show its own value (the username field shows the
        // username).
        assertEquals("hunter", field(settings, R.id.signup_username).getText().toString());
        assertFalse(menuItem(settings, R.id.settings_action_save).isEnabled());
        JSONObject user = AppHost.backendGet("/users.json");
        assertFalse(user.getBoolean("push_note_added"));
        assertFalse(user.getBoolean("email_marketing"));
        // The cached user is updated along with the server copy.
        assertFalse(MainApplication.getCurrentUser().hasNotificationEmailMarketing);
    }

    /** E3: language and local content saved, and the strings reloaded in the new language. */
    @Test
    public void accountDetailsChangeLanguage() throws Exception {
        SettingsActivity settings = openSettings(AppHost.startSignedIn(HUNTER, "hunter123"));
        settings.findViewById(R.id.settings_account_details_fl).performClick();
        AppHost.idle(50);
        Spinner spinner = settings.findViewById(R.id.spinner);
        // Item 1 of the language spinner is expected to be Spanish, saved as "es".
        spinner.setSelection(1);
        // Flipping the content switch turns show_local_content on.
        settings.findViewById(R.id.accountDetailsContentBasedSwitch).performClick();
        AppHost.idle(50);
        // account_info_load is this page's save action, enabled once something changed.
        assertTrue(menuItem(settings, R.id.account_info_load).isEnabled());
        clickMenu(settings, R.id.account_info_load);

        // The spinner's absence marks the return to the settings list.
        AppHost.waitUntil("the settings list again", () -> settings.findViewById(R.id.spinner) == null);
        JSONObject user = AppHost.backendGet("/users.json");
        assertEquals("es", user.getString("preferred_language"));
        assertTrue(user.getBoolean("show_local_content"));
        // The list header must now come from the Spanish strings, showing the reload took place.
        assertEquals("Detalles de la cuenta", ((TextView) settings.findViewById(R.id.textView)).getText().toString());
        assertEquals("Español", Translations.getCurrentLanguage());
    }

    /** E3: disconnecting Google with e-mail and password; a taken e-mail shows on its field. */
    @Test
    public void accountDetailsDisconnectGoogle() throws Exception {
        AppHost.startApp();
        APIClientResponseHandler handler = new APIClientResponseHandler();
        // Signs in through the Google path with a code built from HUNTER, so the account is a
        // Google user before settings opens.
        new APIClient(null).loginWithGoogle("google-code:" + HUNTER, null, handler);
        AppHost.waitUntil("the Google sign-in", handler::isDone);
        // Restarted so the settings screen reads the Google-linked user.
        SettingsActivity settings = openSettings(AppHost.startApp());
        settings.findViewById(R.id.settings_account_details_fl).performClick();
        AppHost.idle(50);
        TextView link = settings.findViewById(R.id.googlePlusAccountTextView);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Clicking the span on the Google account text is expected to open the disconnect dialog,
        // fetched as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        IconlessEditText email = dialog.findViewById(R.id.emailIconlessEditText);
        IconlessEditText password = dialog.findViewById(R.id.passwordIconlessEditText);

        // An e-mail another account already uses; the server's error shows on the dialog's e-mail
        // field.
        email.setText("maya@talmefen.com");
        password.setText("secret1");
        dialog.findViewById(R.id.disconnectSubmitTextView).performClick();
        // IconlessEditText shows errors through its mErrorLabel, so visibility of that label is
        // what is polled.
        AppHost.waitUntil("the field error", () -> email.mErrorLabel.getVisibility() == View.VISIBLE);
        assertEquals("has already been taken", email.mErrorLabel.getText().toString());

        // Only the e-mail changes; the password typed earlier stays in its field.
        email.setText("hunter.new@talmefen.com");
        dialog.findViewById(R.id.disconnectSubmitTextView).performClick();
        AppHost.waitUntil("the dialog to close", () -> !dialog.isShowing());
        // After a successful disconnect, the Google section of account details is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.accountDetailsGooglePlusWrapper).getVisibility());
        JSONObject user = AppHost.backendGet("/users.json");
        assertFalse(user.getBoolean("is_google_plus_user"));
        assertEquals("hunter.new@talmefen.com", user.getString("email"));
    }

    /** E4: a low rating leads to the feedback page, and the feedback is posted to feedback_url. */
    @Test
    public void surveyLowRatingPostsFeedback() throws Exception {
        BrowseActivity browse = (BrowseActivity) AppHost.startSignedIn(HUNTER, "hunter123");
        // Advances the main looper's clock by 1.3 s so any delayed showing of the survey's first
        // page runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        DialogFragment page1 = dialog(browse, "NPSPage1DialogFragment");
        RadioGroup ratings = page1.getView().findViewById(R.id.radioGroup);
        // Child index matches the rating given: index 3 posts "rated 3", index 7 below posts
        // "rated 7".
        ratings.getChildAt(3).performClick();
        // Lets the switch to the next survey page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // A low rating leads to the page tagged NPSPage2DialogFragment.
        DialogFragment page2 = dialog(browse, "NPSPage2DialogFragment");
        ((EditText) page2.getView().findViewById(R.id.tvFeedback)).setText("Search is slow");
        page2.getView().findViewById(R.id.tvSubmit).performClick();

        // The feedback list lives in the backend's store and is read reflectively through
        // feedback().
        AppHost.waitUntil("the feedback", () -> !feedback().isEmpty());
        // endsWith skips whatever prefix the backend adds; the rest has the form "rated N (app
        // version): text".
        assertTrue(feedback().get(0).endsWith("rated 3 (app 1.8.12): Search is slow"));
        // Answering the survey clears the user's nps_prompt flag on the server.
        assertFalse(AppHost.backendGet("/users.json").getBoolean("nps_prompt"));
    }

    /** E4: a rating of 7 leads to the promoter page, whose text is posted as the feedback. */
    @Test
    public void surveyHighRatingPostsPromoterFeedback() throws Exception {
        BrowseActivity browse = (BrowseActivity) AppHost.startSignedIn(HUNTER, "hunter123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        RadioGroup ratings = dialog(browse, "NPSPage1DialogFragment").getView().findViewById(R.id.radioGroup);
        // Index 7 gives a rating of 7, which leads to the promoter page tagged
        // NPSPage3DialogFragment.
        ratings.getChildAt(7).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        DialogFragment page3 = dialog(browse, "NPSPage3DialogFragment");
        ((EditText) page3.getView().findViewById(R.id.tvFeedback)).setText("Love the polls");
        page3.getView().findViewById(R.id.tvSubmit).performClick();
        AppHost.waitUntil("the feedback", () -> !feedback().isEmpty());
        assertTrue(feedback().get(0).endsWith("rated 7 (app 1.8.12): Love the polls"));
    }

    /** E4 rules: asked only when the user is flagged, the account a day old, once in 90 days. */
    @Test
    public void surveyShownOnlyWhenDue() {
        AppHost.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // Seconds, the unit createdAtTimestamp is set in through surveyUser.
        long now = System.currentTimeMillis() / 1000;
        int[] shown = {0};
        // Counts how many times the helper asks for the survey.
        NPSHelper.NPSHelperListener listener = () -> shown[0]++;
        // Flagged, but 12 h old (43200 s), less than a day, so not asked.
        MainApplication.setCurrentUser(surveyUser(true, now - 12 * 3600));
        NPSHelper.appLaunched(app, listener, false);
        // 40 days old but not flagged, so not asked.
        MainApplication.setCurrentUser(surveyUser(false, now - 40 * 86400));
        NPSHelper.appLaunched(app, listener, false);
        assertEquals(0, shown[0]);
        // Flagged and 2 days old (172800 s), so asked on the first launch.
        MainApplication.setCurrentUser(surveyUser(true, now - 2 * 86400));
        NPSHelper.appLaunched(app, listener, false);
        // A second launch at once falls within the 90 days after that prompt, so the count stays
        // at 1.
        NPSHelper.appLaunched(app, listener, false);
        assertEquals(1, shown[0]);
    }

    /** E5: a push shows its notification; opening it opens the note and reports the open. */
    @Test
    public void pushShownAndOpened() throws Exception {
        AppHost.startSignedIn(HUNTER, "hunter123");
        // The first popular note's url is the deep-link target of the push.
        String note = AppHost.backendGet("/feeds/popular-notes.json?page=1").getJSONArray("notes")
                .getJSONObject(0).getString("url");
        // Keeps the part from "finds/" up to ".json": a url ending in /finds/abc.json gives
        // finds/abc.
        String notePath = note.substring(note.indexOf("/finds/") + 1, note.length() - ".json".length());
        Context app = RuntimeEnvironment.getApplication();
        // A push as Parse delivers it; note_path is the target, t the tracking id reported on
        // open, alert the shown text.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("alert", "Maya added a find")
                        .put("note_path", notePath).put("t", "track-7").put("case", "note_added").toString());
        app.sendBroadcast(push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver builds the notification asynchronously, so the test polls for it.
        AppHost.waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's text is the payload's alert.
        assertEquals("Maya added a find", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Android sends the notification's broadcast and starts the activity stack the receiver
        // asks for; Robolectric records no stack started from a broadcast, so this context does.
        List<Intent> started = new ArrayList<>();
        Context device = new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                started.addAll(Arrays.asList(intents));
                // The capture is all that matters; the returned value is not read by the test.
                return 0;
            }
        };
        // Hands PushReceiver the intent saved in the notification's content PendingIntent, as the
        // tap would.
        new PushReceiver().onReceive(device, shadowOf(notification.contentIntent).getSavedIntent());
        // The last intent of the started stack is the one carrying the note's deep link.
        Intent view = started.get(started.size() - 1);
        assertEquals(Uri.parse("talmefen://" + notePath), view.getData());
        // Resolves which activity handles the deep link so the intent names a component before
        // AppHost launches it.
        view.setComponent(view.resolveActivity(app.getPackageManager()));
        AppHost.launch(view);
        // The deep-link activity is expected to start Browse with ARG_DEEPLINK set.
        BrowseActivity browse = AppHost.launch(nextStarted("Browse with the deep link",
                intent -> intent.getStringExtra(SplashActivity.ARG_DEEPLINK) != null));
        AppHost.waitUntil("the note", () -> top(browse) instanceof NoteDetailFragment);
        // The backend counts opens per tracking id; exactly one open for track-7 is expected.
        AppHost.waitUntil("the open report", () -> Integer.valueOf(1).equals(pushOpened().get("track-7")));
        // A logged throwable mentioning TrackPushOpenedJob would mean the open report failed, even
        // if the count arrived.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashlyticsCore")) {
            assertFalse(item.throwable != null && Log.getStackTraceString(item.throwable).contains("TrackPushOpenedJob"));
        }
    }

    /** E5 rules: each payload form is rewritten to an app-scheme uri; no alert shows nothing. */
    @Test
    public void pushPayloadRewrittenAndChecked() throws Exception {
        AppHost.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // A relative hunt_url gets the app scheme prefixed.
        assertEquals("talmefen://the-hunt/z4", rewritten(app, new JSONObject().put("hunt_url", "the-hunt/z4")));
        // A leading slash in uri is dropped after the scheme.
        assertEquals("talmefen://polls/p2", rewritten(app, new JSONObject().put("uri", "/polls/p2")));
        // An absolute web uri is kept as it is.
        assertEquals("https://talmefen.com/x", rewritten(app, new JSONObject().put("uri", "https://talmefen.com/x")));
        // A payload with no path still gets the bare app scheme.
        assertEquals("talmefen://", rewritten(app, new JSONObject().put("alert", "Hi")));

        // This payload has no alert, so no notification may appear.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("image_url", "x").toString()));
        // Gives the receiver time to act before the check for no notifications.
        AppHost.idle(200);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Puts the payload into an intent, lets rewriteNotifPayload replace the extra in place, and
     * reads back the rewritten uri field.
     */
    private static String rewritten(Context app, JSONObject payload) throws Exception {
        Intent intent = new Intent().putExtra("com.parse.Data", payload.toString());
        PushReceiver.rewriteNotifPayload(app, intent);
        return new JSONObject(intent.getStringExtra("com.parse.Data")).getString("uri");
    }

    /** E6: the announcements RouteDB holds, paged; a link button opens it, "close" closes. */
    @Test
    public void featureAnnouncerPagesAndButtons() throws Exception {
        // The app is started first so RouteDB can be written before sign-in.
        AppHost.startApp();
        RouteDB.addAnnouncement(banner("New: polls", "https://talmefen.com/polls"));
        // The deeplink value "close" makes this page's button close the announcer.
        RouteDB.addAnnouncement(banner("New: comments", "close"));
        // signIn starts the app again, and that start is what opens the announcer.
        signIn(HUNTER, "hunter123");
        FeatureAnnouncerActivity announcer = AppHost.launch(nextStarted("the announcer",
                intent -> intent.getComponent().getClassName().equals(FeatureAnnouncerActivity.class.getName())));
        // With two pages, the page indicator shows.
        assertEquals(View.VISIBLE, announcer.findViewById(R.id.feature_announcer_indicator).getVisibility());

        ViewPager pager = announcer.findViewById(R.id.feature_announcer_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("New: polls", ((TextView) page(pager, 0).findViewById(R.id.feature_announcer_title)).getText().toString());
        page(pager, 0).findViewById(R.id.feature_announcer_button).performClick();
        // A link button starts an activity whose data is the announcement's deeplink.
        assertEquals(Uri.parse("https://talmefen.com/polls"), AppHost.nextStartedActivity("the link").getData());

        // Switches pages without smooth scrolling so the idle that follows is enough.
        pager.setCurrentItem(1, false);
        AppHost.idle(50);
        page(pager, 1).findViewById(R.id.feature_announcer_button).performClick();
        AppHost.idle(20);
        assertTrue(announcer.isFinishing());
        // After the close, RouteDB holds no banners.
        assertEquals(0, RouteDB.upgradeBannerCount());
    }

    /** E7: PACKAGE_REPLACED for this package is logged, for another package not. */
    @Test
    public void upgradeReceiverLogsOwnPackage() throws Exception {
        AppHost.startApp();
        // Replacing another package must log nothing under UpgradeReceiver.
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        assertTrue(ShadowLog.getLogsForTag("UpgradeReceiver").isEmpty());
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:talmefen.shoptap.talmefen")));
        assertEquals("Application was upgraded", ShadowLog.getLogsForTag("UpgradeReceiver").get(0).msg);
    }

    /** E8: the start clears TEMPORARY cache files and syncs the followed tags from the server. */
    @Test
    public void startClearsCacheAndSyncsFollowedTags() throws Exception {
        AppHost.startApp();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Only names starting with TEMPORARY are cleared at start; kept.jpg must survive.
        File temporary = new File(cache, "TEMPORARY-crop.jpg");
        File kept = new File(cache, "kept.jpg");
        // createNewFile returns false for a file that already exists, so leftovers from elsewhere
        // fail this assert.
        assertTrue(temporary.createNewFile() && kept.createNewFile());
        // Seeds the local tag state with only "home" followed, so the sync must both add and
        // remove tags.
        TagsDB.syncTagNamesState(Arrays.asList("home"));
        assertTrue(TagsDB.isTagFollowed("home"));

        signIn(HUNTER, "hunter123");
        // The server's followed tags replace the local set: shoes, vintage and spring followed,
        // home dropped.
        AppHost.waitUntil("the followed tags", () -> TagsDB.isTagFollowed("shoes") && !TagsDB.isTagFollowed("home"));
        assertTrue(TagsDB.isTagFollowed("vintage") && TagsDB.isTagFollowed("spring"));
        AppHost.waitUntil("the cache cleared", () -> !temporary.exists());
        assertTrue(kept.exists());
    }

    /** E8: the comments a note's download stores are served and deleted by the provider. */
    @Test
    public void commentsProviderServesDownloadedComments() throws Exception {
        AppHost.startSignedIn(HUNTER, "hunter123");
        String url = null;
        JSONArray notes = AppHost.backendGet("/feeds/popular-notes.json?page=1").getJSONArray("notes");
        // Picks the first popular note with at least one comment.
        for (int i = 0; i < notes.length() && url == null; i++) {
            if (notes.getJSONObject(i).getInt("comments_count") > 0) {
                url = notes.getJSONObject(i).getString("comments_url");
            }
        }
        // Strips the base URL so backendGet gets the path, and counts the comments the server
        // holds.
        int count = AppHost.backendGet(url.substring(AppConfig.getBaseUrl().length())).getJSONArray("comments").length();
        MainApplication.getJobManager().addJobInBackground(new DownloadCommentsJob(url, true));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Rows for this feed_url whose deleted column is "0".
        String[] args = {url, "0"};
        // The provider must hold as many live rows for the feed as the server returned.
        AppHost.waitUntil("the comments", () -> rows(resolver.query(StandardProvider.URI_COMMENTS, CommentsDB.FIELDS,
                "feed_url = ? AND deleted = ?", args, null)) == count);
        // A path under the authority the provider does not serve deletes nothing.
        assertEquals(0, resolver.delete(Uri.parse("content://" + StandardProvider.AUTHORITY + "/other"), null, null));
        // Deleting by feed_url returns the number of rows removed, equal to the downloaded count.
        assertEquals(count, resolver.delete(StandardProvider.URI_COMMENTS, "feed_url = ?", new String[]{url}));
    }

    /**
     * Closes each cursor once counted, because waitUntil queries again on every poll.
     */
    private static int rows(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A user with only the survey flag and the creation time, in seconds, set.
     */
    private static CurrentUserModel surveyUser(boolean prompt, long createdSeconds) {
        CurrentUserModel user = new CurrentUserModel();
        user.npsPrompt = prompt;
        user.createdAtTimestamp = createdSeconds;
        return user;
    }

    /**
     * Delivers a system broadcast to the receiver the manifest declares for it, as Android would
     * (Robolectric does not route this broadcast, which carries data, to manifest receivers).
     */
    private static void deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager which receivers the manifest declares for this intent,
        // expecting exactly one.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** Waits for the app to start an activity the test is after, passing over the others. */
    private static Intent nextStarted(String what, Predicate<Intent> wanted) {
        // A one-slot array, so the lambda can hand its result out.
        Intent[] next = new Intent[1];
        AppHost.waitUntil(what, () -> {
            // Each poll takes the next recorded intent; ones the predicate rejects are consumed
            // and lost to later calls.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && wanted.test(next[0]);
        });
        return next[0];
    }

    /** Opens the drawer's Settings item and starts the screen Browse asks for. */
    private static SettingsActivity openSettings(Activity browse) {
        NavigationView drawer = browse.findViewById(R.id.navigation);
        // Runs the drawer's Settings item as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return AppHost.launch(AppHost.nextStartedActivity("SettingsActivity"));
    }

    /** Signs in through the app's client while the app runs, then starts it again (to Browse). */
    private static Activity signIn(String email, String password) {
        APIClientResponseHandler handler = new APIClientResponseHandler();
        // Signs in through the client while the app runs, then waits for the answer before
        // restarting it.
        new APIClient(null).logInWithCredentials(email, password, null, handler);
        AppHost.waitUntil("the sign-in answer", handler::isDone);
        // Starts the launcher intent; the app goes on to start Browse, which the next line picks
        // up.
        AppHost.launch(AppHost.launcherIntent());
        return AppHost.launch(nextStarted("Browse", intent -> intent.getComponent().getClassName().equals(BrowseActivity.class.getName())));
    }

    private static IconEditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // Idles first so a menu invalidated by the last edit is rebuilt before its enabled state
        // is read.
        AppHost.idle(20);
        return ((Toolbar) activity.findViewById(R.id.action_toolbar)).getMenu().findItem(id);
    }

    /**
     * Runs the action directly, with no idle before it.
     */
    private static void clickMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.action_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static DialogFragment dialog(BrowseActivity browse, String tag) {
        // The dialog fragment is added asynchronously, so the tag is polled until it shows up.
        AppHost.waitUntil(tag, () -> browse.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) browse.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fragments come in the order added, so the last one is treated as the top; null when there
     * are none.
     */
    private static Fragment top(BrowseActivity browse) {
        List<Fragment> fragments = browse.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Idles so the pager's fragments are attached, then takes the page's fragment from the adapter
     * and returns its view.
     */
    private static View page(ViewPager pager, int position) {
        AppHost.idle(20);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Body derives from the title: "New: polls" gives "New: polls are here".
     */
    private static UpgradeBannerModel banner(String title, String deeplink) {
        UpgradeBannerModel model = new UpgradeBannerModel();
        model.title = title;
        model.body = title + " are here";
        model.button = "Show me";
        model.deeplink = deeplink;
        return model;
    }

    /**
     * A 64 by 64 bitmap compressed as JPEG at quality 90 into the cache as cropped.jpg.
     */
    private static File imageFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Feedback texts the backend received, in arrival order.
     */
    @SuppressWarnings("unchecked")
    private List<String> feedback() {
        return (List<String>) backendStore("feedback");
    }

    /**
     * Open reports per tracking id, mapped to their count.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Integer> pushOpened() {
        return (Map<String, Integer>) backendStore("pushOpened");
    }

    /** A field of the stand-in backend's state, read in this process. */
    private Object backendStore(String name) {
        // Walks backend, then its mApi, then that object's mStore, then the named field.
        try {
            Object api = read(StandInBackend.class, backend, "mApi");
            Object store = read(api.getClass(), api, "mStore");
            return read(store.getClass(), store, name);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an assertion rather than an exception.
            throw new AssertionError(e);
        }
    }

    private static Object read(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField finds private fields of that exact class only, not its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
