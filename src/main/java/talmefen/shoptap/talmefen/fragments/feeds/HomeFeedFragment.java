/*
 * The home feed screen: a FeedFragment whose pages come from HomeFeedSwitchAdapter, shown as fixed
 * full-width tabs, with search and edit-tags menu actions and one-time tooltips on the tabs. The
 * host must also implement NavDrawerListener, and its home entry is highlighted from onStart until
 * the view is destroyed. displayViewPager swaps in a HomeTabClickedListener and selects the
 * default page. Tooltips are posted on a lazily created Handler, and onDestroyView cancels them
 * and cleans up the tab listener.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Arrays;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.pagers.HomeFeedSwitchAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.fragments.EmptyHomeFragment;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.helpers.HomeTabClickedListener;
import talmefen.shoptap.talmefen.interfaces.EmptyFeedView;
import talmefen.shoptap.talmefen.interfaces.NavDrawerListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.Tooltip;

@FragmentStyle(
        customToolbarView = R.layout.toolbar_feeds,
        iconUpState = MaterialMenuDrawable.IconState.BURGER)
public class HomeFeedFragment extends FeedFragment implements HomeTabClickedListener.HomeTooltipInterface, EmptyFeedView {

    /**
     * Created in displayViewPager and released in onDestroyView, so there is one per view.
     */
    private HomeTabClickedListener mHomeTabClickedListener;
    /**
     * Created on the first tooltip request; its pending callbacks are dropped in onDestroyView.
     */
    private Handler mHandler;
    /**
     * Set when the menu is built and null until then, which setLocalizedStrings checks.
     */
    protected MenuItem mSearchActionButton;
    private NavDrawerListener mNavDrawerListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the cast in the base class, a host lacking NavDrawerListener gets a plain
        // ClassCastException with no custom message.
        mNavDrawerListener = (NavDrawerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView has bound mTabLayout; fixed mode with fill gravity spreads
        // the tabs evenly across the width.
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mNavDrawerListener.highlightNavDrawer(R.id.nav_home, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the highlight turned on in onStart.
        mNavDrawerListener.highlightNavDrawer(R.id.nav_home, false);
        if (mHandler != null) {
            // Passing null removes every pending callback, so a tooltip posted less than 400 ms
            // earlier never runs against a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHomeTabClickedListener != null) {
            mHomeTabClickedListener.cleanup();
            mHomeTabClickedListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNavDrawerListener = null;
    }

    /*******************************************************************************
     *                           Create/Respond to Actions
     *******************************************************************************/

    @Override
    protected PagerAdapter getFeedAdapter() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        return new HomeFeedSwitchAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_feed, menu);
        mSearchActionButton = menu.findItem(R.id.action_search);
        // The title comes from the translation table rather than the menu resource, so
        // setLocalizedStrings can refresh it later.
        mSearchActionButton.setTitle(Translations.getStringFromKey("actionButtonTitleSearch"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            if (mTabLayout != null) {
                // INVISIBLE hides the tabs and pager while keeping their layout space; mTabLayout
                // is null between unbind and the next view.
                mTabLayout.setVisibility(View.INVISIBLE);
                mPager.setVisibility(View.INVISIBLE);
            }
            mBrowseTransitionListener.pushViewPagerForSearch();
        } else if (item.getItemId() == R.id.action_edit_tags) {
            // The reveal grows from the edit-tags action view over the host's overlay in
            // hunt_blue, and the tag picker is launched only when the animation ends.
            CustomAnimation.circularReveal(
                    getActivity().findViewById(R.id.action_edit_tags),
                    mBrowseTransitionListener.getCircularRevealOverlay(),
                    ContextCompat.getColor(getContext(),R.color.hunt_blue),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mBrowseTransitionListener.launchTagPickerActivity();
                        }
                    });
        }
        // Both handled actions still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLocalizedStrings() {
        // super rebuilds the tabs first; the search title is then refreshed only if the menu
        // already exists.
        super.setLocalizedStrings();
        if (mSearchActionButton != null) {
            mSearchActionButton.setTitle(Translations.getStringFromKey("actionButtonTitleSearch"));
        }
    }

    /*******************************************************************************
     *               Add Empty Feed content depending on defaultFeedUrl
     *******************************************************************************/

    @Override
    public StandardFragment getLayoutForEmptyFeed(String defaultFeedUrl) {
        StandardFragment fragment = null;
        // defaultFeedUrl must be non-null because equals is called on it; any URL other than the
        // tag feed URL yields null.
        if (defaultFeedUrl.equals(FeedHelper.getInstance().tagFeedURL)) {
            fragment = EmptyHomeFragment.newInstance();
        }
        return fragment;
    }

    /*******************************************************************************
     *                          Select Default Home Feed
     *******************************************************************************/

    @Override
    protected void displayViewPager() {
        // super attaches the adapter only to a pager that has none, but the code below runs on
        // every call.
        super.displayViewPager();

        FeedHelper feedHelper = FeedHelper.getInstance();

        // Replaces the TabClickedListener set by super; this fragment is passed as its
        // HomeTooltipInterface.
        mHomeTabClickedListener = new HomeTabClickedListener(this, mPager, getChildFragmentManager());
        mTabLayout.setOnTabSelectedListener(mHomeTabClickedListener);

        // The default page is picked by the position of defaultHomeFeedUrl (the config's
        // home_feed.default, a feed name) among the homeFeeds names. For example, names [a, b, c]
        // with default b select page 1. That position is used as a page index, so the map's order
        // must match the pager's page order. This is skipped during welcome onboarding or when the
        // name is not in the map.
        if (!CurrentUserModel.getShouldSeeWelcomeOnboarding() &&
                feedHelper.homeFeeds.containsKey(feedHelper.defaultHomeFeedUrl)) {
            // Copied into a list only to use indexOf.
            Object[] homeFeedUrls = feedHelper.homeFeeds.keySet().toArray();
            ArrayList<Object> urlList = new ArrayList<>(Arrays.asList(homeFeedUrls));
            // indexOf cannot return -1 here because containsKey passed above.
            mPager.setCurrentItem(urlList.indexOf(feedHelper.defaultHomeFeedUrl));
        }
    }

    /*******************************************************************************
     *                              Tooltip Methods
     *******************************************************************************/

    @Override
    public void showTooltipForAllFeed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag is written when the callback is posted, not when it runs, so later calls find
        // it set and post nothing.
        boolean hasSeen = preferences.getBoolean("smallFeatureAnnouncerForFilterFeedAllFeed", false);
        if (!hasSeen) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // Runs 400 ms later, and the TabLayout is looked up through the activity at that point
            // rather than through the bound field.
            mHandler.postDelayed(() -> {
                // Reach into the TabLayout's child views to anchor the tooltip on the second tab
                TabLayout tabLayout = ButterKnife.findById(getActivity(), R.id.feed_tab_bar_layout);
                // Child 0 of the TabLayout is the LinearLayout holding the tab views; index 1
                // picks the second tab view, and that view's child at index 1 is the anchor.
                ViewGroup tabs = (ViewGroup) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1);
                View targetView = tabs.getChildAt(1);
                new Tooltip(getActivity(), Translations.getStringFromKey("tooltipAllFeed")).show(targetView);
            }, 400);
            preferences.edit().putBoolean("smallFeatureAnnouncerForFilterFeedAllFeed", true).apply();
        }
    }

    @Override
    public void showTooltipForHomeFeed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean hasSeen = preferences.getBoolean("smallFeatureAnnouncerForFilterFeedHomeFeed", false);
        // Beyond the unseen flag, this tooltip also requires TagsDB.hasFollowedTags() to be true.
        if (!hasSeen && TagsDB.hasFollowedTags()) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(() -> {
                // Reach into the TabLayout's child views to anchor the tooltip on the first tab
                TabLayout tabLayout = ButterKnife.findById(getActivity(), R.id.feed_tab_bar_layout);
                // Same lookup as the all-feed tooltip, but on the first tab view at index 0.
                ViewGroup tabs = (ViewGroup) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(0);
                View targetView = tabs.getChildAt(1);
                new Tooltip(getActivity(), Translations.getStringFromKey("tooltipTagFeed")).show(targetView);
            }, 400);
            // Uses its own preference key, so the two tooltips are tracked separately.
            preferences.edit().putBoolean("smallFeatureAnnouncerForFilterFeedHomeFeed", true).apply();
        }
    }
}
