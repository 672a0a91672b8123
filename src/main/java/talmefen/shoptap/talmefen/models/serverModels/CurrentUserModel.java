/*
 * Holds the signed-in user's account data and notification settings parsed from server JSON, plus
 * static helpers that keep onboarding flags and announcement and contest banner content in a
 * shared preferences file named "onboarding". The JSON constructor extends UserModel parsing with
 * account keys, then marks the model valid and passes it to StandardTracker for user tracking.
 * Other static helpers act on the app-wide current user held by MainApplication: setUserAvatar
 * rewrites it, cleanUpUser clears it along with the metadata, tags and comments databases, and
 * syncUser queues a tag download. Each banner setter has a getter that reads the same preference
 * keys.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.jobs.DownloadTagsJob;
import talmefen.shoptap.talmefen.models.AnnouncementModel;
import talmefen.shoptap.talmefen.models.ContestBannerModel;

public class CurrentUserModel extends UserModel {
    /**
     * These constant values equal the JSON key literals matched in the constructor's switch, so a
     * change to one must be mirrored in the other.
     */
    public static final String EMAIL_NOTE_ADDED_KEY = "email_note_added";
    public static final String EMAIL_PERFECT_NOTE_KEY = "email_perfect_note";
    public static final String EMAIL_NOTE_ADDED_STARTER_KEY = "email_note_added_starter";
    public static final String EMAIL_NOTE_COMMENTED_KEY = "email_note_commented";
    public static final String EMAIL_FOLLOWED_ME_KEY = "email_followed_me";
    public static final String EMAIL_RECOMMENDATIONS_KEY  = "email_recommendations";
    public static final String EMAIL_MARKETING_KEY = "email_marketing";
    public static final String PUSH_NOTE_ADDED_KEY = "push_note_added";
    public static final String PUSH_NOTE_PERFECT_KEY = "push_note_perfect";
    public static final String PUSH_NOTE_ADDED_FOLLOW_KEY = "push_note_added_follow";
    public static final String PUSH_NOTE_FOLLOWEE_ZINE_KEY = "push_note_followee_zine";
    public static final String PUSH_NOTE_ZINE_FOLLOWED_KEY = "push_note_zine_followed";
    public static final String PUSH_NOTE_MARKETING_KEY = "push_note_marketing";
    public String email;
    public String feedbackUrl;
    public String trackingId;
    public String followTagURL;
    public boolean showLocalContent;
    public boolean countrySeesLocalContent;
    public boolean isGooglePlusUser;
    public boolean isSigningUpWithFacebook;
    public boolean npsPrompt;
    public long createdAtTimestamp;
    public boolean hasNotificationPushNoteAdded;
    public boolean hasNotificationPushNoteAddedFollow;
    public boolean hasNotificationPushNotePerfect;
    public boolean hasNotificationPushNoteFolloweeZine;
    public boolean hasNotificationPushNoteMarketing;
    public boolean hasNotificationPushNoteZineFollowed;
    public boolean hasNotificationEmailNoteAdded;
    public boolean hasNotificationEmailNoteAddedStarter;
    public boolean hasNotificationEmailPerfectNote;
    public boolean hasNotificationEmailNoteCommented;
    public boolean hasNotificationEmailFollowedMe;
    public boolean hasNotificationEmailRecommendations;
    public boolean hasNotificationEmailMarketing;
    public static String temporaryAvatarUrl;
    /**
     * Both preference handles open the same "onboarding" file, so onboarding flags and banner
     * entries share one key space, and banner keys passed to setNewAnnouncementBanner must not
     * reuse names such as "aaf". Because they are static initializers,
     * MainApplication.getContext() must already return a context when this class is first loaded.
     */
    private final static SharedPreferences onboardingPreferencesEditor =  MainApplication.getContext().getSharedPreferences("onboarding", Context.MODE_PRIVATE);
    private final static SharedPreferences bannerPreferences =  MainApplication.getContext().getSharedPreferences("onboarding", Context.MODE_PRIVATE);

    public CurrentUserModel() {
    }

    /**
     * The try sits inside the loop, unlike in CommentModel: a bad value for one key is logged and
     * that key skipped while the remaining keys still parse, and isValid is set true regardless.
     */
    public CurrentUserModel(JSONObject userObj) {
        super(userObj);

        Iterator<String> keys = userObj.keys();

        while(keys.hasNext()) {
            try {
                String key = keys.next();
                switch (key) {
                    case "email":
                        this.email = userObj.getString(key);
                        break;
                    case "feedback_url":
                        this.feedbackUrl = userObj.getString(key);
                        break;
                    case "show_local_content":
                        this.showLocalContent = userObj.getBoolean(key);
                        break;
                    case "country_sees_local":
                        this.countrySeesLocalContent = userObj.getBoolean(key);
                        break;
                    case "is_google_plus_user":
                        this.isGooglePlusUser = userObj.getBoolean(key);
                        break;
                    case "mp_identity":
                        this.trackingId = userObj.getString(key);
                        break;
                    case "tag_follow_url":
                        this.followTagURL = userObj.getString(key);
                        break;
                    case "nps_prompt":
                        this.npsPrompt = userObj.getBoolean(key);
                        break;
                    case "created_timestamp":
                        this.createdAtTimestamp = userObj.getLong(key);
                        break;
                    case "push_note_added":
                        this.hasNotificationPushNoteAdded = userObj.getBoolean(key);
                        break;
                    case "push_note_added_follow":
                        this.hasNotificationPushNoteAddedFollow = userObj.getBoolean(key);
                        break;
                    case "push_note_perfect":
                        this.hasNotificationPushNotePerfect = userObj.getBoolean(key);
                        break;
                    case "push_note_followee_zine":
                        this.hasNotificationPushNoteFolloweeZine = userObj.getBoolean(key);
                        break;
                    case "push_note_marketing":
                        this.hasNotificationPushNoteMarketing = userObj.getBoolean(key);
                        break;
                    case "push_note_zine_followed":
                        this.hasNotificationPushNoteZineFollowed = userObj.getBoolean(key);
                        break;
                    case "email_note_added":
                        this.hasNotificationEmailNoteAdded = userObj.getBoolean(key);
                        break;
                    case "email_note_added_starter":
                        this.hasNotificationEmailNoteAddedStarter = userObj.getBoolean(key);
                        break;
                    case "email_perfect_note":
                        this.hasNotificationEmailPerfectNote = userObj.getBoolean(key);
                        break;
                    case "email_note_commented":
                        this.hasNotificationEmailNoteCommented = userObj.getBoolean(key);
                        break;
                    case "email_followed_me":
                        this.hasNotificationEmailFollowedMe = userObj.getBoolean(key);
                        break;
                    case "email_recommendations":
                        this.hasNotificationEmailRecommendations = userObj.getBoolean(key);
                        break;
                    case "email_marketing":
                        this.hasNotificationEmailMarketing = userObj.getBoolean(key);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                StandardTracker.logException(e);
                StandardTracker.log("Failed to load json");
            }
        }
        this.isValid = true;

        // Tracking setup runs last so it sees every parsed field, and it runs for each instance
        // built from JSON.
        StandardTracker.setupUserTracking(this);
    }

    /**
     * Assumes a current user is set; the instance from getCurrentUser is changed and then handed
     * back through setCurrentUser.
     */
    public static void setUserAvatar(String userAvatar) {
        CurrentUserModel user = MainApplication.getCurrentUser();
        user.avatarURL = userAvatar;
        MainApplication.setCurrentUser(user);
    }

    /**
     * Each onboarding flag is read with a default, and unset flags read false, so an onboarding
     * step is pending only after markForOnboarding or its setter stores true. Writes use apply(),
     * which updates the in-memory values at once and commits to disk asynchronously.
     */
    public static boolean getShouldSeeWelcomeOnboarding() {
        return onboardingPreferencesEditor.getBoolean("welcome_screen", false);
    }

    public static void setShouldSeeWelcomeOnboarding(boolean shouldSeeWelcomeOnboarding) {
        onboardingPreferencesEditor.edit().putBoolean("welcome_screen", shouldSeeWelcomeOnboarding).apply();
    }

    public static boolean getShouldSeeFtueFollowOnboarding() {
        return onboardingPreferencesEditor.getBoolean("follow_card", false);
    }

    public static void setShouldSeeFtueFollowOnboarding(boolean shouldSeeFtueFollowOnboarding) {
        onboardingPreferencesEditor.edit().putBoolean("follow_card", shouldSeeFtueFollowOnboarding).apply();
    }

    public static boolean getShouldSeeFtueSAHOnboarding() {
        return onboardingPreferencesEditor.getBoolean("sah_card", false);
    }

    public static void setShouldSeeFtueSAHOnboarding(boolean shouldSeeFtueSAHOnboarding) {
        onboardingPreferencesEditor.edit().putBoolean("sah_card", shouldSeeFtueSAHOnboarding).apply();
    }

    public static boolean getShouldSeeAAFOnboarding() {
        return onboardingPreferencesEditor.getBoolean("aaf", false);
    }

    public static void setShouldSeeAAFOnboarding(boolean shouldSeeAAFOnboarding) {
        onboardingPreferencesEditor.edit().putBoolean("aaf", shouldSeeAAFOnboarding).apply();
    }

    /**
     * The default here is true, unlike the other onboarding flags, so the private-saves notice
     * counts as pending until something stores false.
     */
    public static boolean getShouldSeeSavesArePrivate() {
        return onboardingPreferencesEditor.getBoolean("private_saves", true);
    }

    public static void setShouldSeeSavesArePrivate(boolean shouldSeeSavesArePrivate) {
        onboardingPreferencesEditor.edit().putBoolean("private_saves", shouldSeeSavesArePrivate).apply();
    }

    /**
     * The key acts as a once-only marker. The first call with a given key stores the banner
     * fields, records the key as true and reopens the banner. Later calls with the same key do
     * nothing even if the content differs, so a new banner needs a new key.
     */
    public static void setNewAnnouncementBanner(String key, String title, String body, String image, String colorHsl, String deepRef, String feedUrl) {
        boolean hasStored = bannerPreferences.getBoolean(key, false);
        if (hasStored == false) {
            bannerPreferences.edit().putString("banner_title", title).putString("banner_body", body).putString("banner_image", image)
                                            .putString("banner_color", colorHsl).putString("banner_deep", deepRef).putString("feedUrl", feedUrl)
                                            .putBoolean(key, true).putBoolean("is_announcement_open", true).apply();
        }

    }

    /**
     * Missing entries fall back to empty strings, "255,255,255" for the color and "all" for the
     * feed; getShouldSeeAnnouncementBanner uses the same "all" default.
     */
    public static AnnouncementModel getAnnouncementModel() {
        AnnouncementModel announcement = new AnnouncementModel();
        announcement.title = bannerPreferences.getString("banner_title", "");
        announcement.body = bannerPreferences.getString("banner_body", "");
        announcement.deeplink = bannerPreferences.getString("banner_deep", "");
        announcement.imageUrl = bannerPreferences.getString("banner_image", "");
        announcement.color = bannerPreferences.getString("banner_color", "255,255,255");
        announcement.feedUrl = bannerPreferences.getString("feedUrl", "all");
        return announcement;
    }

    public static void setShouldSeeAnnouncementBanner(boolean shouldSeeAnnouncementBanner) {
        bannerPreferences.edit().putBoolean("is_announcement_open", shouldSeeAnnouncementBanner).apply();
    }

    /**
     * Returns true only when the banner is open, currentFeedUrl is non-null, and the stored feed
     * is "all" or equals currentFeedUrl. For example, stored feed "deals" with current "deals"
     * gives true, and current "home" gives false. Stored "all" shows on any feed, and a null
     * currentFeedUrl gives false.
     */
    public static boolean getShouldSeeAnnouncementBanner(String currentFeedUrl) {
        boolean shouldOpen = bannerPreferences.getBoolean("is_announcement_open", false);
        if (shouldOpen && currentFeedUrl != null) {
            String bannerFeed = bannerPreferences.getString("feedUrl", "all");
            if (currentFeedUrl.equals(bannerFeed) == false && bannerFeed.equals("all") == false) {
                shouldOpen = false;
            }
        } else {
            shouldOpen = false;
        }
        return shouldOpen;
    }

    public static ContestBannerModel getContestBannerModel() {
        ContestBannerModel model = new ContestBannerModel();
        model.query = bannerPreferences.getString("contest_banner_query", "");
        model.deeplink = bannerPreferences.getString("contest_banner_deeplink", "");
        model.imageUrl = bannerPreferences.getString("contest_banner_image", "");
        return model;
    }

    /**
     * The enabled flag defaults to false when setContestBanner has never run; setContestBanner
     * writes all four contest values in one apply.
     */
    public static boolean isContestBannerEnabled() {
        return bannerPreferences.getBoolean("contest_banner_enabled", false);
    }

    public static void setContestBanner(boolean isEnabled, String image, String deeplink, String query) {
        bannerPreferences.edit().putString("contest_banner_image", image)
                .putString("contest_banner_deeplink", deeplink)
                .putString("contest_banner_query", query)
                .putBoolean("contest_banner_enabled", isEnabled).apply();
    }

    /**
     * Sets the four first-run flags true; the private-saves flag is left as it is.
     */
    public static void markForOnboarding() {
        CurrentUserModel.setShouldSeeWelcomeOnboarding(true);
        CurrentUserModel.setShouldSeeFtueFollowOnboarding(true);
        CurrentUserModel.setShouldSeeFtueSAHOnboarding(true);
        CurrentUserModel.setShouldSeeAAFOnboarding(true);
    }

    /**
     * Clears the current user first, then empties the three local databases.
     */
    public static void cleanUpUser() {
        MainApplication.setCurrentUser(null);
        MetadataDB.clearDatabase();
        TagsDB.clearDatabase();
        CommentsDB.clearDatabase();
    }

    public static void syncUser() {
        MainApplication.getJobManager().addJob(new DownloadTagsJob());
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.CurrentUser;
    }
}
