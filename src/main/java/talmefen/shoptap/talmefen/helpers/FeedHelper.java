/*
 * Process-wide singleton that holds feed configuration: maps from feed URL to title key and to
 * feed type, the home feed lists, and a few special feed URLs. getInstance loads it once, lazily,
 * from a Gson JSON string in SharedPreferences. save writes it back and makes the saved object the
 * singleton. The static factory turns a feed type, URL and optional search query into the matching
 * fragment, looking up the special URLs on the singleton.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.EmptySearchFragment;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.AllFeedItemFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.HomeFeedItemFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.NoteItemFeedFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.SearchResultNoteItemFeedFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.UserItemFeedFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.ZineItemFeedFragment;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class FeedHelper {

    //region variables
    private static final String ARG_SAVED_STATE = "FEED_HELPER";

    /**
     * Created on first getInstance, and replaced by whatever object calls save.
     */
    private static FeedHelper sFeedHelper;

    //a feed needs a url to load, a title and a type

    public LinkedHashMap<String, String> allFeeds;
    public LinkedHashMap<String, String> allFeedTitles;
    public LinkedHashMap<String, String> allFeedTypes;
    public LinkedHashMap<String, String> homeFeeds;
    public ArrayList<String> homeFeedNames;

    public String noteFeedURL;
    public String tagFeedURL;
    public String allFeedURL;

    public String defaultHomeFeedUrl;

    //endregion

    //region singleton

    protected FeedHelper() {
    }

    /**
     * synchronized so that concurrent first calls create or load only one instance. On a new
     * instance with nothing saved, all the map and URL fields are null until they are filled in
     * and saved.
     */
    public static synchronized FeedHelper getInstance() {
        if (sFeedHelper == null) {

            String savedState = MainApplication.getContext().getSharedPreferences(
                    MainApplication.getContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE
            ).getString(ARG_SAVED_STATE, "");
            if (!savedState.equals("")) {
                // Gson fills the instance fields from the stored JSON; static fields such as the
                // singleton itself are not serialized by default.
                sFeedHelper = MainApplication.getGson().fromJson(savedState, FeedHelper.class);
            } else {
                sFeedHelper = new FeedHelper();
            }
        }
        return sFeedHelper;
    }

    public void save() {
        // Serializes the whole object into the preferences file named after the app_name string,
        // under the same key getInstance reads.
        String restoreRequests = MainApplication.getGson().toJson(FeedHelper.this);
        MainApplication.getContext().getSharedPreferences(
                MainApplication.getContext().getResources().getString(R.string.app_name), Context.MODE_PRIVATE
        ).edit().putString(ARG_SAVED_STATE, restoreRequests).apply();
        // Makes this object the one getInstance returns from now on, even if a different instance
        // was loaded before.
        sFeedHelper = this;
    }

    //endregion

    //region building feeds
    public String getTitleForFeed(String feedUrl) {
        // The map holds a translation key, not display text; a URL with no entry is returned as
        // its own title.
        if (allFeedTitles.containsKey(feedUrl)) {
            return Translations.getStringFromKey(allFeedTitles.get(feedUrl));
        }
        return feedUrl;

    }

    public String getTypeForFeed(String feedUrl) {
        if (allFeedTypes.containsKey(feedUrl)) {
            return allFeedTypes.get(feedUrl);
        }
        // Any URL without a type entry is treated as a zine feed.
        return "zine";
    }

    public static StandardFragment getFragmentForFeed(String feedType, String feedUrl, String query) {
        StandardFragment feedFragment;
        // "poll" feeds reuse the zine fragment, and unknown types get the unsupported empty
        // fragment. A null feedType throws NullPointerException, because a switch on a String
        // dereferences it.
        switch (feedType) {
            case "zine":
                feedFragment = getNewZineFeedFragment(feedUrl, query);
                break;
            case "note":
                feedFragment = getNewNoteFeedFragment(feedUrl, query);
                break;
            case "sponsored_note":
                feedFragment = getNewSponsoredNoteItemFeedFragment(feedUrl, query);
                break;
            case "user":
                feedFragment = getNewUserFeedFragment(feedUrl, query);
                break;
            case "poll":
                feedFragment = getNewZineFeedFragment(feedUrl, query);
                break;
            case "empty":
                feedFragment = getEmptySearchFragment(query);
                break;
            default:
                feedFragment = getUnsupportedFragment();
        }

        return feedFragment;
    }

    protected static ZineItemFeedFragment getNewZineFeedFragment(String feedUrl, String query) {
        ZineItemFeedFragment zineFeedFragment;
        // A null query means a plain feed, and special URLs get special fragments.
        // AllFeedItemFragment is built without the URL. A non-null query always builds a query
        // fragment, whatever the URL.
        if (query == null) {
            boolean contestBannerEnabled = CurrentUserModel.isContestBannerEnabled();

            // Compared with equals on the URL passed in, so a null feedUrl throws
            // NullPointerException here.
            if (feedUrl.equals(getInstance().tagFeedURL)) {
                zineFeedFragment = HomeFeedItemFragment.newFeed(feedUrl, contestBannerEnabled);
            } else if (feedUrl.equals(getInstance().allFeedURL)) {
                zineFeedFragment = AllFeedItemFragment.newFeed(contestBannerEnabled);
            }
            else {
                zineFeedFragment = ZineItemFeedFragment.newFeed(feedUrl, contestBannerEnabled);
            }
        } else {
            zineFeedFragment = ZineItemFeedFragment.newQuery(feedUrl, query);
        }
        return zineFeedFragment;
    }

    protected static NoteItemFeedFragment getNewNoteFeedFragment(String feedUrl, String query) {
        return NoteItemFeedFragment.newFeed(feedUrl, false, query);
    }

    protected static UserItemFeedFragment getNewUserFeedFragment(String feedUrl, String query) {
        return UserItemFeedFragment.newFeed(feedUrl, query);
    }

    protected static SearchResultNoteItemFeedFragment getNewSponsoredNoteItemFeedFragment(String feedUrl, String query) {
        return SearchResultNoteItemFeedFragment.newFeed(feedUrl, query);
    }

    protected static StandardFragment getEmptySearchFragment(String query) {
        // The query goes through Common.stripOctothorpe and is appended to the translated
        // call-to-action text, with the flag set to true.
        return EmptySearchFragment.newInstance(Translations.getStringFromKey("searchResultsEmptyCTA") + Common.stripOctothorpe(query), true);
    }

    protected static StandardFragment getUnsupportedFragment() {
        // Built with no text and the flag false, in contrast with the empty-search fragment above.
        return EmptySearchFragment.newInstance(null, false);
    }

    //endregion
}
