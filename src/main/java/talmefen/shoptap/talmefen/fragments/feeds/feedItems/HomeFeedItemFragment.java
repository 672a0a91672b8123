/*
 * Builds a zine feed for a URL the caller gives, with an empty query string, and stores
 * highlightWeekly under the contest_banner key.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;

import talmefen.shoptap.talmefen.adapters.feeds.BrowseZinesDataAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.TagFeedDataAdapter;

public class HomeFeedItemFragment extends ZineItemFeedFragment {

    public static ZineItemFeedFragment newFeed(String feedURL, boolean highlightWeekly) {
        HomeFeedItemFragment fragment = new HomeFeedItemFragment();
        Bundle args = new Bundle();

        args.putString("queryString", "");
        args.putString("feedURL", feedURL);
        args.putBoolean("contest_banner", highlightWeekly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BrowseZinesDataAdapter getAdapter(boolean contest) {
        // Unlike AllFeedItemFragment, no filter listener is passed, so this feed has no filter bar
        // state.
        return new TagFeedDataAdapter(mDataModels, this, mFeedURL, contest);
    }
}
