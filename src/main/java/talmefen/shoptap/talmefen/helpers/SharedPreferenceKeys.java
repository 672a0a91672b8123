/*
 * Holds the string constants used as SharedPreferences file names and keys for onboarding flags,
 * first-use cards, home and contest banners, feature announcers, the feed URL and private saves.
 */
package talmefen.shoptap.talmefen.helpers;

public class SharedPreferenceKeys {

    public static final String onboardingPreferences = "onboarding";
    /**
     * Same value as onboardingPreferences, so the banner keys are stored in the same preferences
     * file as the onboarding flags and their key strings must stay distinct from those.
     */
    public static final String bannerPreferences = "onboarding";

    public static final String welcomeScreenOnboarding = "welcome_screen";
    public static final String aafOnboarding = "aaf";

    public static final String ftueCardSAH = "sah_card";
    public static final String ftueCardFollow = "follow_card";

    /**
     * Stored values are found by these exact strings, so changing one leaves data saved under the
     * old key unread.
     */
    public static final String bannerImage = "banner_image";
    public static final String bannerTitle = "banner_title";
    public static final String bannerDeeplink = "banner_deep";
    public static final String bannerBody = "banner_body";
    public static final String bannerColor = "banner_color";

    public static final String contestBannerQuery = "contest_banner_query";
    public static final String contestBannerDeeplink = "contest_banner_deeplink";
    public static final String contestBannerEnabled = "contest_banner_enabled";
    public static final String contestBannerImage = "contest_banner_image";

    public static final String feedUrl = "feedUrl";
    public static final String isAnnouncementOpen = "is_announcement_open";
    public static final String smallFeatureAnnouncerForFilterFeedsHomeFeed = "smallFeatureAnnouncerForFilterFeedHomeFeed";
    public static final String smallFeatureAnnouncerForFilterFeedsAllFeed = "smallFeatureAnnouncerForFilterFeedAllFeed";
    public static final String smallFeatureAnnouncerForContinuousVoting = "smallFeatureAnnouncerForContinuousVoting";
    public static final String largeFeatureAnnouncerForFilterFeeds = "largeFeatureAnnouncerForFilterFeed";

    public static final String savesPrivate = "private_saves";
}
