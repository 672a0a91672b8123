/*
 * Shows the full zine and poll feed behind a filter bar that picks the content type and the
 * ordering. Each filter callback updates its field and calls rebuildFeed, which turns the fields
 * into a query URL and starts a fresh ZineFeedClient. A scroll listener records whether the top
 * item is out of view, and the adapter reads and clears that flag through shouldReBindState and
 * resetBindState. Opening or closing the filter bar moves the refresh spinner so it is not hidden
 * behind the bar.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.support.annotation.StringDef;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.adapters.feeds.AllFeedDataAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseZinesDataAdapter;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.helpers.feedClients.ZineFeedClient;
import talmefen.shoptap.talmefen.interfaces.FilterHolderListener;

public class AllFeedItemFragment extends ZineItemFeedFragment implements FilterHolderListener {

    @StringDef({ALL, POLLS_ONLY, ZINES_ONLY})
    public @interface ContentFilter{}

    public static final String ALL = "all";
    public static final String POLLS_ONLY = "polls";
    public static final String ZINES_ONLY = "classic_zines";
    /**
     * RECENT and POPULAR are not content filters. They are the two values of the ordering
     * parameter, chosen by mDisplayNewContent.
     */
    public static final String RECENT = "recent";
    public static final String POPULAR = "popular";

    private boolean mDisplayNewContent;
    private boolean mFilterBarExpaned;
    @ContentFilter private String mContentType = ALL;
    /**
     * Set by the scroll listener, returned by shouldReBindState and cleared by resetBindState.
     */
    boolean mResetFilterState;

    private RecyclerView.OnScrollListener mOnScrollListener;

    public static ZineItemFeedFragment newFeed(boolean contest) {
        AllFeedItemFragment fragment = new AllFeedItemFragment();
        Bundle args = new Bundle();

        args.putString("queryString", "");
        // This base URL is only a starting value, because onCreateView runs buildFeedUrl and
        // replaces mFeedURL with the filtered URL.
        args.putString("feedURL", FeedHelper.getInstance().allFeedURL);
        args.putBoolean("contest_banner", contest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the same offsets as the collapsed case in setFilterBarExpanded, so the spinner
        // starts in the collapsed-bar position.
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, 200);
        buildFeedUrl();

        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // A staggered grid has one first-visible position per span, so the check must
                    // look at every span. With two spans, {0, 1} finds item 0 and leaves the flag
                    // false, while {4, 5} sets it true.
                    int[] positions = new int[staggeredGridLayoutManager.getSpanCount()];
                    staggeredGridLayoutManager.findFirstVisibleItemPositions(positions);
                    boolean foundFirst = false;
                    for (int position : positions) {
                        if (position == 0)
                            foundFirst = true;
                    }
                    mResetFilterState = !foundFirst;
                }
            }
        };
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super tears down the view, and the field is nulled so a
        // second call does nothing.
        if ( mOnScrollListener != null ) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
            mOnScrollListener = null;
        }

        super.onDestroyView();
    }

    @Override
    protected BrowseZinesDataAdapter getAdapter(boolean contest) {
        // The fragment is passed twice: once in the slot HomeFeedItemFragment also fills, and
        // again as the FilterHolderListener.
        return new AllFeedDataAdapter(mDataModels, this, mFeedURL, contest, this);
    }

    @Override
    public void onPollsOnlyClicked() {
        mContentType = POLLS_ONLY;
        rebuildFeed();
    }

    @Override
    public void onAllClicked() {
        mContentType = ALL;
        rebuildFeed();
    }

    @Override
    public void onZinesOnlyClicked() {
        mContentType = ZINES_ONLY;
        rebuildFeed();
    }

    @Override
    public void onNewSwitched(boolean isNew) {
        mDisplayNewContent = isNew;
        rebuildFeed();
    }

    @Override
    public void setFilterBarExpanded(boolean isExpanded) {
        mFilterBarExpaned = isExpanded;
        if ( mFilterBarExpaned ) {
            // The spinner is pushed down to 400–650 pixels so it appears below the expanded bar.
            // Collapsing the bar restores 0–200.
            mSwipeRefreshLayout.setProgressViewOffset(true, 400, 650);
        } else {
            mSwipeRefreshLayout.setProgressViewOffset(true, 0, 200);
        }
    }

    @Override
    @ContentFilter
    public String getContentFilter() {
        return mContentType;
    }

    @Override
    public boolean isFilterBarExpanded() {
        return mFilterBarExpaned;
    }

    @Override
    public boolean isFilteringNewContent() {
        return mDisplayNewContent;
    }

    @Override
    public void onResetClicked() {
        mDisplayNewContent = false;
        // onAllClicked sets ALL and rebuilds, so the cleared new-content flag and the content type
        // are applied in one rebuild.
        onAllClicked();
    }

    @Override
    public boolean shouldReBindState() {
        return mResetFilterState;
    }

    @Override
    public void resetBindState() {
        mResetFilterState = false;
    }

    private void buildFeedUrl() {
        // For example, with POLLS_ONLY and mDisplayNewContent true, the URL is allFeedURL +
        // "?content_type=polls&ordering=recent".
        mFeedURL = FeedHelper.getInstance().allFeedURL + "?content_type=" + mContentType + "&ordering=";
        if ( mDisplayNewContent ) {
            mFeedURL += RECENT;
        } else {
            mFeedURL += POPULAR;
        }
    }

    private void rebuildFeed() {
        // The URL is rebuilt first so that every step after it sees the new filter. The old client
        // is told to abort before a new ZineFeedClient replaces it.
        buildFeedUrl();
        zineFeedClient.abort();
        mSwipeRefreshLayout.setRefreshing(true);
        zineFeedClient = new ZineFeedClient();
        restoreModelsFromCache();
    }
}
