/*
 * Shows a feed of zine and poll items in a vertical staggered grid. The feed is built from either
 * a feed URL or a search query, through two static factories that store their inputs in the
 * fragment arguments. When the view is created, those arguments decide whether the
 * BrowseZinesDataAdapter shows a contest banner, and the adapter gets this fragment as its
 * listener. Taps on items, users and intro cards go to mBrowseTransitionListener when one is set,
 * while long presses flip the follow state on the item model itself. Feed loading uses a single
 * ZineFeedClient, created the first time it is requested.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseZinesDataAdapter;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.ZineFeedClient;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class ZineItemFeedFragment extends ItemFeedFragment implements ZineFeedListener, Translations.LanguageChangeObserver {
    protected ZineFeedClient zineFeedClient;

    public static final String ARG_BUNDLE_CONTEST_BANNER = "contest_banner";

    public ZineItemFeedFragment() {
        super();
    }

    /**
     * Feed mode stores an empty query string, so isContestBannerAllowed falls back to
     * shouldAllowContestBanner.
     */
    public static ZineItemFeedFragment newFeed(String feedUrl, boolean shouldAllowContestBanner) {
        ZineItemFeedFragment zineItemFeedFragment = new ZineItemFeedFragment();
        Bundle args = new Bundle();

        //set up the feed using base class
        args.putString("queryString", "");
        args.putString("feedURL", feedUrl);
        args.putBoolean(ARG_BUNDLE_CONTEST_BANNER, shouldAllowContestBanner);

        zineItemFeedFragment.setArguments(args);

        return zineItemFeedFragment;
    }

    /**
     * Query mode stores no banner flag, so the banner appears only if the lowercased query equals
     * the contest banner query.
     */
    public static ZineItemFeedFragment newQuery(String queryUrl, String queryString) {
        ZineItemFeedFragment zineItemFeedFragment = new ZineItemFeedFragment();
        Bundle args = new Bundle();

        //set up the feed using base class
        args.putString("queryString", queryString);
        args.putString("feedURL", queryUrl);

        zineItemFeedFragment.setArguments(args);

        return zineItemFeedFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // sets up the adapter
        mAdapter = getAdapter(isContestBannerAllowed());

        // The column count comes from a resource, so it can differ by screen configuration; with a
        // value of 2, items flow into two vertical columns of uneven height.
        int gridColumnCount = getResources().getInteger(R.integer.grid_column_count);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(gridColumnCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // sets the feed data
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment from Translations language-change callbacks when it is
        // destroyed.
        Translations.removeLanguageChangeObserver(this);
    }

    @Override
    public void handleDeeplink(final String deeplink) {
        // Without a transition listener the deeplink is dropped silently, and the click handlers
        // below follow the same rule.
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushDeeplink(deeplink);
        }
    }

    @Override
    public void setLocalizedStrings() {
    }

    @Override
    public FeedClient getFeedClient() {
        // Lazy creation keeps one client per fragment instance, so every later call returns the
        // same ZineFeedClient.
        if (zineFeedClient == null) {
            zineFeedClient = new ZineFeedClient();
        }
        return zineFeedClient;
    }

    /**
     * Protected so subclasses can supply another adapter; this fragment is passed in so item
     * clicks come back to the listener methods below.
     */
    protected BrowseZinesDataAdapter getAdapter(final boolean isContestBannerAllowed) {
        return new BrowseZinesDataAdapter(mDataModels, ZineItemFeedFragment.this,
                mFeedURL, isContestBannerAllowed);
    }

    @Override
    public void zineFeedItemClicked(final ZineModel zineModel, final ImageView sharedView) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushZineDetailPage(zineModel, sharedView);
        }
    }

    @Override
    public void zineFeedItemLongClicked(final ZineModel zineModel) {
        // A long press changes follow state directly on the model instead of navigating, and a
        // null model is ignored.
        if (zineModel != null) {
            zineModel.toggleIsFollowed();
        }
    }

    @Override
    public void pollFeedItemLongClicked(final PollModel pollModel) {
        if (pollModel != null) {
            pollModel.toggleIsFollowed();
        }
    }

    @Override
    public void pollFeedItemClicked(final PollModel pollModel, final ImageView imageView) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushContinuousPollDetailFragment(pollModel, imageView);
        }
    }

    @Override
    public void ftueCardClicked(final int position) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.launchHubToPage(position);
        }
    }

    @Override
    public void userClicked(final UserModel user) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(user);
        }
    }

    /**
     * A non-empty query overrides the stored flag. For the query "Summer", the result is true only
     * when the contest banner model's query is exactly "summer". An empty or missing query returns
     * the flag, which reads as false when it was never stored.
     */
    private boolean isContestBannerAllowed() {
        boolean shouldAllowContestBanner = getArguments().getBoolean(ARG_BUNDLE_CONTEST_BANNER);
        String queryString = getArguments().getString("queryString");
        if (!TextUtils.isEmpty(queryString)) {
            return queryString.toLowerCase(Locale.US).equals(CurrentUserModel.getContestBannerModel().query);
        }
        return shouldAllowContestBanner;
    }
}
