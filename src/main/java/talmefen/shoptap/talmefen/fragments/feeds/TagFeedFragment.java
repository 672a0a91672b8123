/*
 * Feed for a single tag, shown as tabbed result pages with a follow button in the toolbar. Factory
 * arguments hold the tag without '#', a title, a back flag and a starting tab, and getFeedAdapter
 * copies them into fields. onStart sets up the toolbar and, if no pager adapter exists yet, queues
 * a download for "#" plus the tag. onSearchPagesLoaded builds the adapter when the matching result
 * arrives. Tapping the tag button toggles its follow state and posts the change through
 * TagFollowService.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.pagers.SearchFeedSwitchAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.events.SearchPagesEvent;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.jobs.DownloadSearchPages;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.views.TagButton;

@FragmentStyle(customToolbarView = R.layout.tag_toolbar,
        toolBarTextColor = R.color.white,
        statusBarColor = R.color.hunt_blue_status_bar,
        toolBarColor = R.color.hunt_blue,
        upButtonColor = R.color.white)
public class TagFeedFragment extends FeedFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newTagSearch and getFeedAdapter.
     */
    public static String ARG_QUERY_STRING = "QUERY";
    public static String ARG_TITLE_STRING = "TITLE";
    public static String ARG_HAS_BACK = "HAS_BACK";
    public static String ARG_INDEX = "INDEX";

    private String mTitle;
    private String mQueryString;
    private TagButton mTagButton;
    /**
     * A value of -1 means use the position of the server's default item, chosen in
     * onSearchPagesLoaded.
     */
    private int mDefaultTabIndex;
    private boolean mHasBack;

    private IntentHelper mIntentHelper;

    public static TagFeedFragment newTagSearch(String s, String title, boolean hasBack, int index) {
        TagFeedFragment fragment = new TagFeedFragment();
        Bundle args = new Bundle();
        // Every '#' is stripped, so "#shoes" is stored as "shoes"; '#' is added back for the
        // download, the tag model, the share text and event matching.
        args.putString(ARG_QUERY_STRING, s.replace("#",""));
        args.putString(ARG_TITLE_STRING, title);
        args.putBoolean(ARG_HAS_BACK, hasBack);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentHelper = new IntentHelper();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_tag_fragment, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        shareItem.setTitle(Translations.getStringFromKey("actionButtonTitleShareThis"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // For tag "shoes" this shares the base URL plus "/tags/shoes", with "#shoes" as the
            // last argument.
            String url = AppConfig.getBaseUrl() + "/tags/" +mQueryString;
            mIntentHelper.shareWebAddress(getActivity(), url, url, "#" + mQueryString);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // With a title given, the text title is cleared and the up icon is an arrow when hasBack
        // is set, otherwise an X.
        if (mTitle != null) {
            setToolbarTitle("");
            if(mHasBack) {
                mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.ARROW);
            } else {
                mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.X);
            }
        }

        mTagButton = (TagButton) mStandardActivityListener.getCustomToolbarView().findViewById(R.id.tag_toolbar_tag_button);
        if (mQueryString != null) {
            TagModel model = new TagModel("#" + mQueryString);
            mTagButton.setTagModelAndStyle(model, 0);
            // The initial selected state mirrors whether TagsDB has the tag as followed.
            mTagButton.setSelected(TagsDB.isTagFollowed(mQueryString));
            mTagButton.setOnClickListener(this);
        }

        // Downloads only when no pager adapter exists, so returning to the fragment with results
        // loaded reuses them.
        if (mAdapter == null) {
            mTabLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            MainApplication.getJobManager().addJobInBackground(new DownloadSearchPages("#" + mQueryString));
        }
    }

    @Override
    protected PagerAdapter getFeedAdapter() {
        // Fills the fields from the arguments and returns the current adapter, which stays null
        // until onSearchPagesLoaded creates one.
        if (getArguments() != null) {
            mQueryString = getArguments().getString(ARG_QUERY_STRING);
            mTitle = getArguments().getString(ARG_TITLE_STRING);
            mHasBack = getArguments().getBoolean(ARG_HAS_BACK);
            mDefaultTabIndex = getArguments().getInt(ARG_INDEX);
        }

        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tag_toolbar_tag_button) {
            // The snackbar shows only on the change from not followed to followed; the button then
            // flips its state and the change is posted either way.
            if (!mTagButton.isSelected()) {
              mFabListener.showSnackbarDelayed("#"+mQueryString + " " + Translations.getStringFromKey("followedTagToast"));
            }
            mTagButton.setSelected(!mTagButton.isSelected());
            TagFollowService.fromTagName(mQueryString).post();
        }
    }

    @Subscribe
    public void onSearchPagesLoaded(SearchPagesEvent event) {
        // The download was queued with '#', so the match adds it back, while the adapter below
        // receives the bare tag.
        if(event.query.equals("#" + mQueryString)) {
            mTabLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mAdapter = new SearchFeedSwitchAdapter(getChildFragmentManager(), mQueryString, event.searchPages);
            displayViewPager();

            // When no starting tab was given, the page of the event's default item is used
            // instead.
            if (mDefaultTabIndex == -1) {
                mDefaultTabIndex = ((SearchFeedSwitchAdapter) mAdapter).getPositionOfUrl(event.defaultItem);
            }

            mPager.setCurrentItem(mDefaultTabIndex);
        }
    }
}
