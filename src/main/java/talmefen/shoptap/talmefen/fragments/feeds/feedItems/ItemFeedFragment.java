package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.helpers.FeedFragmentScroll;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.EmptyFeedView;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.interfaces.FeedReadyListener;
import talmefen.shoptap.talmefen.interfaces.FeedRefreshListener;
import talmefen.shoptap.talmefen.interfaces.ScrollToTopListener;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

/**
 *
 * Handles a list of {@link RecyclerView} items.  Delegates all heavy lifting of how to
 * display the Views to the {@link BrowseFeedAdapter}
 *
 * Class encapsulates the common functionality required for any content stream that
 * operates as a browsable feed where creation, savings, pagination, and refresh
 * are all contained in one class.
 *
 * @see {@link BrowseFeedAdapter}
 */
public abstract class ItemFeedFragment extends StandardFragment
        implements SwipeRefreshLayout.OnRefreshListener, FeedReadyListener, FeedRefreshListener, ScrollToTopListener {


    /**
     * String variable used as a key for storing the Url for this fragment's feed data source
     */
    public static final String ARG_BUNDLE_FEED_URL = "feedURL";
    public static final String ARG_BUNDLE_FEED_QUERY = "queryString";
    public static final String ARG_FEED_TITLE = "feed_title";
    public static final String ARG_MAX_ITEMS = "max_items";
    public static final String ARG_BUNDLE_DISABLE_CACHE = "disableCache";

    private static final String ARG_SAVE_STATE_DATA_MODELS = "dataModels";
    private static final String ARG_SAVE_STATE_EMPTY = "emptyViewDisplayed";
    private static final String ARG_SAVE_STATE_NEXT_PAGE = "nextPage";
    private static final String ARG_SAVE_STATE_NEXT_SINCE = "nextSince";

    /**
     * Sentinel for more than one removal. Valid indexes are never negative, so -2 cannot collide
     * with a real position.
     */
    private static final int MULTIPLE_ITEMS_REMOVED = -2;

    @Bind(R.id.browse_item_list_swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.browse_item_list_recycler_view)
    public RecyclerView mRecyclerView;

    @Bind(R.id.browse_item_list_progress_bar)
    ProgressBar mProgressBar;

    protected BrowseFeedAdapter mAdapter;
    protected FeedFragmentScroll mFeedFragmentScroll;
    protected ArrayList<ServerDataModel> mDataModels = new ArrayList<>();

    public String mFeedURL;
    protected String mFeedTitle;
    protected String mQueryString;
    protected int mMaxItems;

    public BrowseTransitionListener mBrowseTransitionListener;
    public FabListener mFabListener;

    /**
     * Called when a fragment is first attached to its activity.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both BrowseTransitionListener and FabListener.
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
            mFabListener = (FabListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BrowseTransition");
        }
    }

    /**
     * Called to do initial creation of a fragment.  This is called after {@link #onAttach(Context)} and
     * before {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.
     * @param savedInstanceState If the fragment is being re-created from a previous saved
     *                           state, {@param savedInstanceState...} contains the data most recently supplied in {@link #onSaveInstanceState}.
     *                           <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQueryString = getArguments().getString(ARG_BUNDLE_FEED_QUERY);
            mFeedURL = getArguments().getString(ARG_BUNDLE_FEED_URL);
            mMaxItems = getArguments().getInt(ARG_MAX_ITEMS, -1);
            mFeedTitle = getArguments().getString(ARG_FEED_TITLE);
            mDisableCache = getArguments().getBoolean(ARG_BUNDLE_DISABLE_CACHE, false);
        }
        // Runs even without arguments, so mMaxItems is then 0 (the int default), not -1; -1
        // applies only when arguments exist but lack ARG_MAX_ITEMS.
        getFeedClient().setMaxItems(mMaxItems);
        if (savedInstanceState != null) {
            // Restore state for any dataModels that were previously saved.
            Parcelable[] models = savedInstanceState.getParcelableArray(ARG_SAVE_STATE_DATA_MODELS);
            if (models != null) {
                ArrayList<ServerDataModel> modelArray = new ArrayList<>(models.length);
                for (Parcelable model : models) {
                    modelArray.add((ServerDataModel) model);
                }
                mDataModels = modelArray;
            }
            // Read in the value for nextPage
            int nextPage = savedInstanceState.getInt(ARG_SAVE_STATE_NEXT_PAGE, -1);
            String nextSince = savedInstanceState.getString(ARG_SAVE_STATE_NEXT_SINCE);
            // Load the values into the feed client
            getFeedClient().setNextPageValue(nextPage);
            getFeedClient().setNextSinceValue(nextSince);
            // Make sure to set the emptyViewDisplayed so that onCreateView can remove the previous empty content fragment.
            mEmptyContentViewDisplayed = savedInstanceState.getBoolean(ARG_SAVE_STATE_EMPTY);
        }
    }

    /**
     * Inflates the feed layout, removes a previously displayed empty content fragment and
     * wires up the refresh and scroll listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment manager restores the empty-content child along with the saved flag. It is
        // removed and the client reset so the feed reloads from its first page.
        if (mEmptyContentViewDisplayed) {
            mEmptyContentViewDisplayed = false;
            getFeedClient().reset();
            Fragment emptyContentFragment = getChildFragmentManager().findFragmentByTag("emptyContent");
            getChildFragmentManager().beginTransaction()
                    .remove(emptyContentFragment)
                    .commit();
        }

        View v = inflater.inflate(R.layout.browse_item_list, container, false);
        ButterKnife.bind(this, v);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Disables change animations so rebinding an item after notifyDataSetChanged does not
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        UIHelper.setSwipeRefreshColorScheme(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mFeedFragmentScroll = new FeedFragmentScroll(this);
        mRecyclerView.addOnScrollListener(mFeedFragmentScroll);
        return v;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        processModels();
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before ButterKnife.unbind, which sets the bound view fields to null.
        mRecyclerView.removeOnScrollListener(mFeedFragmentScroll);
        mFeedFragmentScroll.cleanUp();
        mFeedFragmentScroll = null;
        mSwipeRefreshLayout.setOnRefreshListener(null);
        ButterKnife.unbind(this);
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the detached activity.
        mBrowseTransitionListener = null;
        mFabListener = null;
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it
     * can later be reconstructed in a new instance if its process is
     * restarted.  If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available
     * in the Bundle given to {@link #onCreate(Bundle)},
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, and
     * {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>This corresponds to {@link Activity#onSaveInstanceState(Bundle)
     * Activity.onSaveInstanceState(Bundle)} and most of the discussion there
     * applies here as well.  Note however: <em>this method may be called
     * at any time before {@link #onDestroy()}</em>.  There are many situations
     * where a fragment may be mostly torn down (such as when placed on the
     * back stack with no UI showing), but its state will not be saved until
     * its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Models are saved from the adapter, not mDataModels. Each must implement Parcelable, or
        // the cast throws ClassCastException.
        if (this.mAdapter != null) {
            int size = this.mAdapter.getModels().size();
            Parcelable[] models = new Parcelable[size];
            for (int i = 0; i < size; i++) {
                models[i] = (Parcelable) this.mAdapter.getModels().get(i);
            }
            outState.putParcelableArray(ARG_SAVE_STATE_DATA_MODELS, models);
        }
        outState.putInt(ARG_SAVE_STATE_NEXT_PAGE, getFeedClient().getNextPageValue());
        outState.putString(ARG_SAVE_STATE_NEXT_SINCE, getFeedClient().getNextSinceValue());
        outState.putBoolean(ARG_SAVE_STATE_EMPTY, mEmptyContentViewDisplayed);
    }

    /**
     * Callback method to be invoked when the refresh swipe view has been triggered.
     */
    @Override
    public void onRefresh() {
        // A swipe during a running request is ignored; only the spinner is hidden.
        if (getFeedClient().isLoading()) {
            this.mSwipeRefreshLayout.setRefreshing(false);
        } else {
            refreshFeed();
        }
    }

    /**
     * When fetching items from the server.  This will display a progress spinner and
     * respond as needed.
     *
     * @param isLoading - boolean: if true progress spinner will be displayed.  If false
     *                  progress spinner will be hidden.
     */
    public void setLoading(final boolean isLoading) {
        // May be called from any thread. Off the main thread it re-posts itself to the UI thread,
        // and the call is dropped if the activity is gone.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (mAdapter != null && mProgressBar != null) {
                mAdapter.setIsLoading(isLoading);
                int oldVisibility = mProgressBar.getVisibility();
                int newVisibility;
                // A count of one or less counts as an empty list here. The centre progress bar is
                // shown only then, and not while the swipe spinner is already showing, so two
                // spinners never appear together.
                if (mAdapter.getItemCount() <= 1 && isLoading) {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        newVisibility = View.VISIBLE;
                    } else {
                        newVisibility = oldVisibility;
                    }
                } else if (mAdapter.getItemCount() > 1 || !isLoading) {
                    newVisibility = View.GONE;
                } else {
                    newVisibility = oldVisibility;
                }
                if (oldVisibility != newVisibility) {
                    mProgressBar.setVisibility(newVisibility);
                }
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> setLoading(isLoading));
            }
        }
    }

    /**
     * Checks if the currently processing feed has returned empty from the server to determine whether
     * or not to launch an {@link StandardFragment} for a description 'no content' message if this
     * fragment supports {@link EmptyFeedView}.  If the fragment does not support the {@link EmptyFeedView}
     * interface nothing will happen.
     */
    final void checkFeedNotEmpty() {
        if (mDataModels.isEmpty()) {
            // When the parent fragment implements EmptyFeedView, the parent supplies the empty
            // layout; otherwise this fragment does.
            if(getParentFragment() instanceof EmptyFeedView || this instanceof EmptyFeedView) {
                StandardFragment emptyFeedFragment;
                if(!(getParentFragment() instanceof EmptyFeedView)) {
                    emptyFeedFragment = ((EmptyFeedView)this).getLayoutForEmptyFeed(mFeedURL);
                } else {
                    emptyFeedFragment = ((EmptyFeedView) getParentFragment()).getLayoutForEmptyFeed(mFeedURL);
                }
                if (emptyFeedFragment != null) {
                    // commit throws IllegalStateException once the host's state has been saved.
                    // The empty view is then skipped and mEmptyContentViewDisplayed stays false.
                    try {
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.browse_item_list_empty_container, emptyFeedFragment, "emptyContent")
                                .commit();
                        // Runs the replace immediately so mEmptyContentViewDisplayed matches what
                        // is on screen.
                        getChildFragmentManager().executePendingTransactions();
                        mEmptyContentViewDisplayed = true;
                    } catch (IllegalStateException e) {
                        StandardTracker.log("Fragment not possible to commit for feed");
                    }
                }
            }
        }
    }

    private boolean mEmptyContentViewDisplayed;
    protected boolean mFetchNextPage;
    protected boolean mDisableCache;

    private int mIdxOfItemRemoved;


    /**
     * Fetches a feed of content.  Whenever possible use this method rather than calling getFeedClient() directly.
     */
    protected void fetchFeedData() {
        // While the empty-content view is shown or the client reports the end of the feed, no
        // request is made. The swipe spinner is stopped and the adapter is marked as finished.
        if (mEmptyContentViewDisplayed || getFeedClient().isAtEndOfFeed()) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (!mAdapter.isAtEndOfFeed()) {
                mAdapter.setIsAtEndOfFeed(true);
            }
        } else {
            setLoading(true);
            // Cleared here so that only page requests arriving during this fetch cause a follow-up
            // in onFinish.
            mFetchNextPage = false;
            getFeedClient().getFeed(mFeedURL, mQueryString, new FeedClient.FeedClientMetaDataResponseHandler() {
                @Override
                public void onMetadataLoaded() {
                    notifyDataSetUpdated();
                }

                @Override
                public void onSuccess(ServerDataModel serverResponse, ArrayList<ServerDataModel> dataModelList) {
                    setLoading(false);
                    if (dataModelList == null || dataModelList.size() == 0) {
                        checkFeedNotEmpty();
                    } else {
                        // Clear mDataModels when refreshing content.  Without this call the feed will continue to grow with each refresh.
                        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mDataModels.clear();
                        }
                        for (ServerDataModel model : dataModelList) {
                            // Make sure each item is only displayed once.
                            if (!mDataModels.contains(model)) {
                                mDataModels.add(model);
                            } else {
                                // Replace the existing entry in place so it keeps its position.
                                mDataModels.set(mDataModels.indexOf(model), model);
                            }
                        }
                        mAdapter.setModelsWithoutUpdating(mDataModels);
                        notifyDataSetUpdated();
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorResponse) {
                    setLoading(false);
                    StandardTracker.log("APIClient", "Failed to load feed with status code: " + statusCode);
                    checkFeedNotEmpty();
                }

                @Override
                public void onFinish() {
                    // Cancel progress.
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Keeps the adapter's end-of-feed flag in step with the client in both
                        // directions.
                        if (getFeedClient().isAtEndOfFeed()) {
                            mAdapter.setIsAtEndOfFeed(true);
                        } else if (mAdapter.isAtEndOfFeed()) {
                            mAdapter.setIsAtEndOfFeed(false);
                        }
                        // Set by fetchNextPage while a request was in flight. The flag is cleared
                        // before re-fetching so each queued request runs only once.
                        if (mFetchNextPage) {
                            mFetchNextPage = false;
                            fetchFeedData();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setLocalizedStrings() {
        // Nothing to set here.  This fragment refreshes its feed on language change.
    }

    @Override
    public void handleLanguageChange() {
        super.handleLanguageChange();
        refreshFeed();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Nothing to do
    }

    @Override
    public void fetchNextPage() {
        // If a request is in flight or the fragment is not ready, the page request is queued
        // through mFetchNextPage and the spinner is shown.
        if (getFeedClient() != null && mDataModels != null && mAdapter != null && !getFeedClient().isLoading()) {
            fetchFeedData();
        } else {
            this.mFetchNextPage = true;
            this.setLoading(true);
        }
    }

    /**
     * Resets the feed client and fetches the feed from scratch.
     */
    protected void refreshFeed() {
        // This class never assigns mAdapter. Until it is set, a refresh does nothing.
        if (getFeedClient() != null && mDataModels != null && mAdapter != null) {
            getFeedClient().reset();
            fetchFeedData();
        }
    }

    @Override
    public void feedReady() {
        // Acts only when the empty view is showing: removes it, then refetches from the first
        // page.
        if (mEmptyContentViewDisplayed) {
            mEmptyContentViewDisplayed = false;
            try {
                Fragment emptyContentFragment = getChildFragmentManager().findFragmentByTag("emptyContent");
                getChildFragmentManager().beginTransaction()
                        .remove(emptyContentFragment)
                        .commit();
            } catch (IllegalStateException e) {
                StandardTracker.logException(e);
            }
            refreshFeed();
        }
    }

    @Override
    public void smoothScrollUp() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    protected void processModels() {
        if (mRecyclerView != null) {
            if (mDataModels.isEmpty()) {
                restoreModelsFromCache();
            } else {
                checkIntegrityOfModels();
            }
        }
    }

    /**
     * Restores any feed data that has already been downloaded.
     */
    protected void restoreModelsFromCache() {
        // With the cache disabled, the feed is requested straight from the network.
        if (mDisableCache) {
            fetchFeedData();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            new Thread(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Cache key is the feed URL plus the query. For example, URL ".../items" with
                // query "shoes" gives ".../items?query=shoes".
                String feedURL = mFeedURL;
                if (mQueryString != null) {
                    feedURL += "?query=" + mQueryString;
                }
                mDataModels = MetadataDB.parcelModelsForFeed(feedURL);
                Handler handler = new Handler(Looper.getMainLooper());
                // Results are applied on the main thread. A null mProgressBar means the view was
                // destroyed, so nothing is applied or fetched.
                handler.post(() -> {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                        mAdapter.setModels(mDataModels);
                        notifyDataSetUpdated();
                        fetchFeedData();
                    }
                });
            }).start();
        }
    }

    /**
     * To be called when a feed is on the screen and we need to check it's integrity with current DB state.
     */
    protected void checkIntegrityOfModels() {
        // The per-item database check runs only if content was deleted during this session.
        if(MetadataDB.userDeletedContentThisSession) {
            final ArrayList<ServerDataModel> snapshot = new ArrayList<>(mDataModels);
            new Thread(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ArrayList<ServerDataModel> removed = new ArrayList<>();
                boolean itemRemoved = false;
                for (ServerDataModel model : snapshot) {
                    if (!MetadataDB.doesFeedItemStillExist(model.serverId)) {
                        removed.add(model);
                        // The first missing item records its index in the old list. A second one
                        // switches to MULTIPLE_ITEMS_REMOVED, so the whole list is redrawn instead
                        // of one removal being animated.
                        if (!itemRemoved) {
                            itemRemoved = true;
                            mIdxOfItemRemoved = snapshot.indexOf(model);
                        } else {
                            mIdxOfItemRemoved = MULTIPLE_ITEMS_REMOVED;
                        }
                    }
                }
                if (itemRemoved) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (mIdxOfItemRemoved != MULTIPLE_ITEMS_REMOVED) {
                            mIdxOfItemRemoved = mDataModels.indexOf(removed.get(0));
                        }
                        mDataModels.removeAll(removed);
                        mAdapter.setModels(mDataModels);
                        if(mIdxOfItemRemoved < 0) {
                            mAdapter.notifyDataSetChanged();
                        } else{
                            mAdapter.notifyItemRemoved(mIdxOfItemRemoved);
                        }
                    });
                }
            }).start();
        }
    }

    protected void notifyDataSetUpdated() {
        mAdapter.notifyDataSetChanged();
    }

    protected abstract FeedClient getFeedClient();

}
