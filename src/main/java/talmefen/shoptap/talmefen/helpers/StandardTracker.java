/*
 * Static entry points that send diagnostic logs and exceptions to Crashlytics and logcat, attach
 * user details to Crashlytics, Google Analytics and the Parse installation, and record screen
 * views in Google Analytics and Answers.
 */
package talmefen.shoptap.talmefen.helpers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.util.Map;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class StandardTracker {

    private static boolean firstOpen = false;

    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, Map<String, String> params) {
    }

    public static void trackOpenedApp() {
        if (!firstOpen) {
            firstOpen = true;
        }
    }

    /**
     * Each message goes both to the Crashlytics log and to logcat at info level under the given
     * tag.
     */
    public static void log(String TAG, String msg) {
        Crashlytics.getInstance().core.log(msg);

        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        log("TRACKER", msg);
    }

    /**
     * Uses the caller's simple class name as the logcat tag, so log(this, msg) inside a class
     * named FeedFragment logs under FeedFragment.
     */
    public static void log(Object context, String msg) {
        log(context.getClass().getSimpleName(), msg);
    }

    /**
     * The message is written first so it sits in the Crashlytics log next to the recorded
     * non-fatal exception.
     */
    public static void logException(Exception exc) {
        log("Exception caught: " + exc.getMessage());
        Crashlytics.getInstance().core.logException(exc);
    }

    public static void logKey(String key, String value) {
        Crashlytics.setString(key, value);
    }

    /**
     * Fills the current Parse installation with the user's tracking id, client details and
     * marketing opt-in, then saves it in the background; any exception on the way, including one
     * from a null currentUser, is logged instead of thrown.
     */
    public static void identifyUser(CurrentUserModel currentUser, String identifier) {
        //Parse only
        try {

            ParseInstallation installation = ParseInstallation.getCurrentInstallation();

            if (currentUser.trackingId != null) {
                installation.put("userSlug", currentUser.trackingId);
            }
            installation.put("clientVersion", "1.8.12");
            installation.put("clientCode", 84);
            installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
            installation.put("marketingNotifications", String.valueOf(currentUser.hasNotificationPushNoteMarketing));
            installation.put("pushVersion", 1);

            installation.saveInBackground();
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    /**
     * Each Crashlytics field is set only when present; the Analytics user id is tied to serverId,
     * so a user without one is not identified in Analytics.
     */
    public static void setupUserTracking(CurrentUserModel user) {
        if (user != null) {
            if (user.email != null) {
                Crashlytics.getInstance().core.setUserEmail(user.email);
            }

            if (user.displayName != null) {
                Crashlytics.getInstance().core.setUserName(user.displayName);
            }

            if (user.serverId != null) {
                Crashlytics.getInstance().core.setUserIdentifier(user.serverId);
                Tracker tracker = MainApplication.getAnalyticsTracker();
                tracker.set("&uid", user.serverId);
            }
        } else {
            log("Tracker - Passed null model");
        }
    }

    public static void setScreenName(String screenName) {
        Tracker tracker = MainApplication.getAnalyticsTracker();

        // The screen name has to be set before send so the screen-view hit is recorded under it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(screenName));
    }

}
