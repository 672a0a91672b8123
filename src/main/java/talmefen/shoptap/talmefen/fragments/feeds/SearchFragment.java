/*
 * Search screen that shows a grid of trending tags until a query is submitted from the toolbar
 * search bar, then shows the downloaded result pages in a tabbed pager. Layout views are bound in
 * onCreateView. The toolbar widgets come from the host activity's custom toolbar and are fetched
 * again in setupSearchEvents on each onStart. Downloads run as background jobs, and their results
 * come back through the Otto subscriber methods: onTagsLoaded appends tags, and
 * onSearchPagesLoaded builds mSearchPagerAdapter, which linkAdapter then shows. The query and the
 * adapters live in fields that survive view destruction, so results come back on return; the
 * cancel button nulls the query and the pager adapter to go back to trending tags.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.TrendingTagsAdapter;
import talmefen.shoptap.talmefen.adapters.pagers.SearchFeedSwitchAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.events.SearchPagesEvent;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.helpers.SuggestedSearchHelper;
import talmefen.shoptap.talmefen.helpers.TabClickedListener;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.jobs.DownloadSearchPages;
import talmefen.shoptap.talmefen.jobs.DownloadTrendingTags;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;

/**
 * setupSearchEvents looks up ibCancelSearch, llSearchIcon, etSearchBar and cvSearchBar inside the
 * custom toolbar view, so that toolbar layout must contain them.
 */
@FragmentStyle(customToolbarView = R.layout.toolbar_search)
public class SearchFragment extends StandardFragment implements TrendingTagsAdapter.BrowseSearchListener {

    @Bind(R.id.pbLoading)
    ProgressBar mPbLoading;
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.search_tab_bar_layout)
    TabLayout mTabLayout;
    @Bind(R.id.search_trending_tags_rv)
    RecyclerView mTrendingTags;
    @Bind(R.id.shadow)
    View mShadow;

    @Bind(R.id.vSearchGradient)
    View mSearchGradient;

    /**
     * These belong to the activity's toolbar, not this fragment's layout, so ButterKnife does not
     * bind them; they are set in setupSearchEvents and nulled in onDestroyView.
     */
    private ImageButton cancelButton;
    private AutoCompleteTextView searchBar;
    private LinearLayout searchIcon;

    /**
     * Created only when null in onCreateView, so tags already downloaded stay in place when the
     * view is rebuilt.
     */
    public TrendingTagsAdapter mTrendingTagsAdapter;
    public SearchFeedSwitchAdapter mSearchPagerAdapter;

    /**
     * A null value means trending-tags mode. A non-null value is the query whose results
     * onSearchPagesLoaded will accept, and onStart writes it back into the search bar.
     */
    public String mSearchQuery;

    public BrowseTransitionListener mBrowseTransitionListener;

    private SuggestedSearchHelper suggestedSearchHelper;
    /**
     * Sentinel for linkAdapter meaning leave the pager on whatever page it is showing.
     */
    private static final int KEEP_CURRENT_TAB = -1;

    /**
     * A tap on the dimmed overlay ends the search interaction by hiding the overlay and pulling
     * focus off the search bar.
     */
    @OnClick(R.id.vSearchGradient) void gradientClicked() {
        mSearchGradient.setVisibility(View.INVISIBLE);
        clearSearchBar();
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BrowseTransitionListener; a failed cast is rethrown
        // with a message naming the context.
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BrowseTransitionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);

        // Reuse keeps already loaded tags; displayTrendingTags downloads only when this adapter is
        // empty.
        if (mTrendingTagsAdapter == null) {
            mTrendingTagsAdapter = new TrendingTagsAdapter(this);
        }

        // The grid's column count comes from a resource, so it can differ between screen
        // configurations.
        int columnCount = getResources().getInteger(R.integer.search_column_count);
        mTrendingTags.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        mTrendingTags.setAdapter(mTrendingTagsAdapter);
        // A query from before the view was rebuilt means results mode, so tabs and pager start
        // visible and onStart relinks the adapter.
        if (mSearchQuery != null) {
            mTabLayout.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This must run first, because the steps below use searchIcon, searchBar and cancelButton.
        setupSearchEvents();

        // With results kept, the new pager is relinked without changing the tab. Otherwise the
        // search icon slides in from the right over 500 ms, starting at toolbar width minus 160
        // dp. For example, a 1080 px toolbar at density 3 starts 1080 - 480 = 600 px to the right.
        if(mSearchPagerAdapter != null) {
            linkAdapter(KEEP_CURRENT_TAB);
        } else {
            int toolbarWidth = mStandardActivityListener.getToolbarWidth();
            int widthToTranslateFrom = toolbarWidth - UIHelper.dpToPx(getActivity(), 160);
            Animation animate = new TranslateAnimation(widthToTranslateFrom, 0, 0, 0);
            animate.setDuration(500);
            searchIcon.startAnimation(animate);
        }

        // Restore the previous query text; without one, show the shadow and the trending tags.
        if(searchBar != null && mSearchQuery != null) {
            searchBar.setText(mSearchQuery);
        } else {
            mShadow.setVisibility(View.VISIBLE);
            displayTrendingTags();
        }
    }


    /**
     * Input stays off while paused and is enabled again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(searchBar != null) {
            searchBar.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(searchBar != null) {
            searchBar.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is tied to this searchBar, so it is cleaned up and dropped along with the
        // view.
        if (suggestedSearchHelper != null) {
            suggestedSearchHelper.cleanUp();
            suggestedSearchHelper = null;
        }
        // The toolbar views outlive this fragment's view, so the references are released here;
        // unbind then nulls the six bound fields.
        searchBar = null;
        cancelButton = null;
        searchIcon = null;
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // browseTagClicked checks for null, so tag taps after detach are ignored.
        mBrowseTransitionListener = null;
    }

    public void setupSearchEvents() {
        View toolbar = mStandardActivityListener.getCustomToolbarView();
        // With no custom toolbar, nothing is wired and the toolbar fields stay as they were.
        if (toolbar != null) {
            cancelButton = (ImageButton) toolbar.findViewById(R.id.ibCancelSearch);
            searchIcon = (LinearLayout) toolbar.findViewById(R.id.llSearchIcon);
            searchBar = (AutoCompleteTextView) toolbar.findViewById(R.id.etSearchBar);
            toolbar.findViewById(R.id.cvSearchBar).setVisibility(View.VISIBLE);
            // onStart calls this each time, so the previous helper is cleaned up before a new one
            // is attached to the bar.
            if (suggestedSearchHelper != null) {
                suggestedSearchHelper.cleanUp();
            }
            suggestedSearchHelper = new SuggestedSearchHelper(getActivity(), searchBar);
            searchBar.setHint(Translations.getStringFromKey("searchBarHintText"));

            // The gradient overlay is visible only while the search bar has focus; clearSearchBar
            // removes focus, which hides it.
            searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        mSearchGradient.setVisibility(View.VISIBLE);
                    } else {
                        mSearchGradient.setVisibility(View.INVISIBLE);
                    }
                }
            });

            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A null event comes from the keyboard's action button. IME_NULL with an event
                    // comes from the Enter key, which sends both down and up, so only ACTION_DOWN
                    // submits, and the query goes out once. Returning true consumes every action.
                    if(event == null) {
                        updateQuery(searchBar.getText().toString());
                    } else if (actionId == EditorInfo.IME_NULL) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            updateQuery(searchBar.getText().toString());
                        }
                    }
                    return true;
                }
            });

            // Drops the results and query to go back to trending mode; displayTrendingTags only
            // acts when mSearchPagerAdapter is null, so it must be cleared first.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchPagerAdapter = null;
                    mSearchQuery = null;
                    searchBar.setText("");
                    mTabLayout.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    mPager.setVisibility(View.INVISIBLE);
                    mShadow.setVisibility(View.VISIBLE);
                    mPbLoading.setVisibility(View.INVISIBLE);
                    displayTrendingTags();
                    clearSearchBar();
                }
            });
        }
    }

    /**
     * Stores the query before queuing the job, so that onSearchPagesLoaded recognises the matching
     * result. It detaches the old pages and shows the spinner until that event arrives.
     */
    public void updateQuery(String query) {
        clearSearchBar();
        mSearchQuery = query;
        mPager.setAdapter(null);
        mTrendingTags.setVisibility(View.INVISIBLE);
        mPager.setVisibility(View.INVISIBLE);
        mTabLayout.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
        mShadow.setVisibility(View.VISIBLE);
        MainApplication.getJobManager().addJobInBackground(new DownloadSearchPages(mSearchQuery));
    }

    /**
     * Switches the screen from trending tags to the result pager and optionally selects a tab.
     */
    private void linkAdapter(final int desiredTabIndex) {
        mTrendingTags.setVisibility(View.INVISIBLE);
        mShadow.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.VISIBLE);
        showOrHideSearchTabs();
        mPager.setAdapter(mSearchPagerAdapter);
        if (desiredTabIndex != KEEP_CURRENT_TAB) {
            // The tab jump runs 700 ms later and is skipped if the view was unbound meanwhile,
            // because unbind leaves mPager null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPager != null) {
                        mPager.setCurrentItem(desiredTabIndex);
                    }
                }
            }, 700);
        }
        // Tabs are rebuilt from the current adapter; the TabClickedListener then replaces the tab
        // selection listener that setupWithViewPager installed.
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.setOnTabSelectedListener(new TabClickedListener(mPager, getChildFragmentManager()));
    }

    private void showOrHideSearchTabs() {
        // A single result page, or none, gets no tab bar; for example, a count of 1 hides it.
        if (mSearchPagerAdapter.getCount() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void displayTrendingTags() {
        // Acts only in trending mode. An empty adapter shows the spinner and queues a download
        // whose result arrives in onTagsLoaded.
        if(mSearchPagerAdapter == null) {
            if(mTrendingTagsAdapter.getItemCount() == 0) {
                mPbLoading.setVisibility(View.VISIBLE);
                mTrendingTags.setVisibility(View.INVISIBLE);
                MainApplication.getJobManager().addJob(new DownloadTrendingTags());
            } else {
                mTrendingTags.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Disabling the bar and moving focus to the search icon takes focus away from the bar, which
     * hides the gradient and the keyboard's target. Focusability is then restored so the bar can
     * be tapped again.
     */
    private void clearSearchBar() {
        if(searchBar != null) {
            searchBar.setEnabled(false);
            searchBar.setFocusable(false);
            searchIcon.setFocusableInTouchMode(true);
            searchIcon.setFocusable(true);
            searchIcon.requestFocus();
            searchBar.setFocusableInTouchMode(true);
            searchBar.setFocusable(true);
            searchBar.setEnabled(true);
        }
    }

    @Override public void browseTagClicked(String tag) {
        if(mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushTagSearchPage(tag, false);
        }
    }

    /**
     * Refreshes the hint and, when results are shown, rebuilds the pager items and tabs so the tab
     * titles use the new strings.
     */
    @Override
    public void setLocalizedStrings() {
        if (searchBar != null) {
            searchBar.setHint(Translations.getStringFromKey("searchBarHintText"));
        }

        if (mSearchPagerAdapter != null) {
            mSearchPagerAdapter.buildFeedItems();
            mTabLayout.setupWithViewPager(mPager);
            mTabLayout.setOnTabSelectedListener(new TabClickedListener(mPager, getChildFragmentManager()));
        }

    }

    @Subscribe
    public void onTagsLoaded(ArrayList<TagModel> tagModelList) {
        // New tags are appended after the existing ones. With 4 present and 6 arriving, this
        // notifies an insert of 6 items starting at position 4.
        int insertStart = mTrendingTagsAdapter.getModels().size();
        mTrendingTagsAdapter.getModels().addAll(tagModelList);
        mTrendingTagsAdapter.notifyItemRangeInserted(insertStart, tagModelList.size());
        mPbLoading.setVisibility(View.INVISIBLE);
        // The spinner is hidden either way, but the grid stays hidden while results are on screen.
        if (mSearchPagerAdapter == null) {
            mTrendingTags.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onSearchPagesLoaded(SearchPagesEvent event) {
        // Results for any query other than the current one are ignored. If "a" and then "b" are
        // submitted, late results for "a" are dropped.
        if(event.query.equals(mSearchQuery)) {
            mPbLoading.setVisibility(View.INVISIBLE);
            mTrendingTags.setVisibility(View.INVISIBLE);
            mSearchPagerAdapter = new SearchFeedSwitchAdapter(getChildFragmentManager(), mSearchQuery, event.searchPages);
            // Opens on the tab whose page matches the event's default item.
            linkAdapter(mSearchPagerAdapter.getPositionOfUrl(event.defaultItem));
        }
    }
}
