package talmefen.shoptap.talmefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.fragments.EmptySearchFragment;
import talmefen.shoptap.talmefen.fragments.feeds.SearchFragment;
import talmefen.shoptap.talmefen.fragments.feeds.TagFeedFragment;
import talmefen.shoptap.talmefen.holders.AnnouncementBannerHolder;
import talmefen.shoptap.talmefen.holders.ContestBannerHolder;
import talmefen.shoptap.talmefen.holders.FilterHolder;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.views.TagButton;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B1-B11 (browsing), each run from the app's start, signed in, through its screens against
 * the stand-in backend.
 */
public class BrowsingJobsTest extends AppTest {
    static final String HUNTER = "hunter@talmefen.com";

    /**
     * Robolectric keeps static state from test to test where a device would start a new process:
     * the local databases, the onboarding and banner preferences CurrentUserModel holds, and
     * ButterKnife's click debouncing (left off when a test ends right after a tap).
     */
    @Before
    public void forgetEarlierTests() throws Exception {
        CurrentUserModel.cleanUpUser();
        Field preferences = CurrentUserModel.class.getDeclaredField("onboardingPreferencesEditor");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(null)).edit().clear().commit();
        Field debouncing = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncing.setAccessible(true);
        debouncing.set(null, true);
    }

    @Test
    public void homeFeedShowsTheConfigTabsAndRefreshes() {
        BrowseActivity browse = signIn(HUNTER, "hunter123");
        Fragment home = home(browse);
        assertEquals(Arrays.asList("FOR YOU", "ALL", "FOLLOWING", "POPULAR FINDS"), tabs(home, R.id.feed_tab_bar_layout));
        assertEquals(0, pager(home).getCurrentItem());
        Fragment forYou = page(home, 0);
        // hunter follows shoes, vintage and spring: the zines and the poll with those tags.
        waitFor("the For You feed", () -> names(forYou).size() == 3);
        assertEquals(Arrays.asList("Should I get these sneakers in white?", "Green linen midi dress", "Vintage leather boots"),
                names(forYou));

        call(h -> new APIClient(null).postNewZine(null, "Denim overalls", "Loose fit", "exact", "90", "vintage", h));
        SwipeRefreshLayout swipe = forYou.getView().findViewById(R.id.browse_item_list_swipe_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) forYou).onRefresh();
        waitFor("the refreshed feed", () -> names(forYou).size() == 4 && !swipe.isRefreshing());
        assertEquals("Denim overalls", names(forYou).get(0));
    }

    @Test
    public void allTabFiltersByKindAndOrder() {
        Fragment all = page(home(signIn(HUNTER, "hunter123")), 1);
        waitFor("the All feed", () -> names(all).size() == 7);
        View filter = row(all, 0).itemView;
        click(filter.findViewById(R.id.filter_item_top_layout));
        click(filter.findViewById(R.id.filter_item_polls));
        waitForValue("polls only", Arrays.asList(
                "Should I get these sneakers in white?", "Which bag for every day?"), () -> names(all));
        // Zines only, most popular first (stars, finds and comments), then newest first.
        click(filter.findViewById(R.id.filter_item_zines));
        waitForValue("popular zines", Arrays.asList("Green linen midi dress", "Vintage leather boots",
                "Cropped denim jacket", "Reading nook lamp", "Bag for everyday"), () -> names(all));
        click(filter.findViewById(R.id.filter_item_sw));
        waitForValue("new zines", Arrays.asList("Cropped denim jacket", "Reading nook lamp",
                "Green linen midi dress", "Bag for everyday", "Vintage leather boots"), () -> names(all));
        click(filter.findViewById(R.id.filter_item_reset));
        waitFor("everything again", () -> names(all).size() == 7);
    }

    @Test
    public void bannersOpenTheirLinksAndTheClosedOneStaysClosed() {
        BrowseActivity browse = signIn(HUNTER, "hunter123");
        waitFor("the announcement", () -> row(page(home(browse), 1), 1) instanceof AnnouncementBannerHolder);
        row(page(home(browse), 1), 1).itemView.findViewById(R.id.announcement_banner_rl).performClick();
        assertEquals("#spring", openedTag(browse));

        browse.onBackPressed();
        waitFor("the home feed again", () -> row(page(home(browse), 1), 1) != null);
        Fragment all = page(home(browse), 1);
        row(all, 1).itemView.findViewById(R.id.announcement_banner_ib).performClick();
        run(500);
        // The All feed keeps its filter row on top; the contest banner takes the closed one's place.
        assertTrue(row(all, 0) instanceof FilterHolder);
        assertTrue(row(all, 1) instanceof ContestBannerHolder);
        row(all, 1).itemView.findViewById(R.id.contest_banner_rl).performClick();
        assertEquals("#giveaway", openedTag(browse));

        BrowseActivity again = AppHost.launch(new Intent(browse, BrowseActivity.class));
        waitFor("a new home feed", () -> row(page(home(again), 0), 0) != null);
        assertTrue(row(page(home(again), 0), 0) instanceof ContestBannerHolder);
    }

    @Test
    public void searchShowsTrendingTagsSuggestionsAndResultTabs() {
        BrowseActivity browse = signIn(HUNTER, "hunter123");
        shadowOf(browse).clickMenuItem(R.id.action_search);
        waitFor("the trending tags", () -> current(browse) instanceof SearchFragment
                && ((RecyclerView) current(browse).getView().findViewById(R.id.search_trending_tags_rv)).getAdapter().getItemCount() > 0);
        SearchFragment search = (SearchFragment) current(browse);
        // Curated tags first, then the trending ones.
        assertEquals(Arrays.asList("shoes", "dresses", "home", "vintage", "bags"), tagNames(search).subList(0, 5));

        AutoCompleteTextView bar = browse.findViewById(R.id.etSearchBar);
        bar.requestFocus();
        bar.setText("dr");
        waitFor("suggestions", () -> bar.getAdapter().getCount() > 0);
        assertEquals("#dresses", bar.getAdapter().getItem(0));
        bar.setText("shoes");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the result tabs", () -> search.mSearchPagerAdapter != null);
        run(800);
        assertEquals(Arrays.asList("ZINES", "FINDS", "PEOPLE"), tabs(search, R.id.search_tab_bar_layout));
        waitFor("the zine results", () -> names(page(search, 0)).size() == 2);
        assertEquals(Arrays.asList("Should I get these sneakers in white?", "Vintage leather boots"), names(page(search, 0)));

        bar.setText("zzzz");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the empty result", () -> search.getChildFragmentManager().getFragments().size() == 1
                && search.getChildFragmentManager().getFragments().get(0) instanceof EmptySearchFragment);
        run(800);
        TextView cta = search.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.tvEmptySearchResultsCTA);
        assertTrue(cta.getText().toString().endsWith("zzzz"));
    }

    @Test
    public void tagPageListsTheTagFollowsAndSharesIt() throws Exception {
        BrowseActivity browse = signIn(HUNTER, "hunter123");
        browse.pushTagSearchPage("bags", false);
        assertEquals("#bags", openedTag(browse));
        TagFeedFragment tagPage = (TagFeedFragment) current(browse);
        waitFor("the tag's tabs", () -> tabs(tagPage, R.id.feed_tab_bar_layout).size() > 0);
        // Only the kinds holding the tag: no find is tagged #bags.
        assertEquals(Arrays.asList("ZINES", "PEOPLE"), tabs(tagPage, R.id.feed_tab_bar_layout));
        waitFor("the tag's zines", () -> names(page(tagPage, 0)).size() == 2);

        TagButton tagButton = browse.findViewById(R.id.tag_toolbar_tag_button);
        assertTrue(!tagButton.isSelected());
        tagButton.performClick();
        waitFor("the followed tag on the backend", () -> followedTags().contains("bags"));
        assertTrue(tagButton.isSelected());

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "Compose";
        shadowOf(browse.getPackageManager()).addResolveInfoForIntent(share, messages);
        shadowOf(browse).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(browse).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.getBaseUrl() + "/tags/bags", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    //region helpers

    /**
     * Starts the app signed in and waits for the home feed and for the app's start-up jobs (user,
     * tags, routes, copy), as a person would see the app settle before tapping.
     */
    static BrowseActivity signIn(String email, String password) {
        BrowseActivity browse = (BrowseActivity) AppHost.startSignedIn(email, password);
        waitFor("the home feed", () -> home(browse) != null && home(browse).getView() != null);
        waitFor("the start-up jobs", () -> MainApplication.getJobManager().count() == 0);
        return browse;
    }

    /** A tap: the view's click, then a frame of the main looper (taps are at least a frame apart). */
    static void click(View view) {
        assertTrue(view.performClick());
        run(20);
    }

    /** Runs the main looper for this much of its clock, letting network threads work. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(2);
        }
    }

    /** Waits until the value is the expected one; fails showing the last value otherwise. */
    static <T> void waitForValue(String what, T expected, Supplier<T> value) {
        try {
            waitFor(what, () -> expected.equals(value.get()));
        } catch (AssertionError e) {
            assertEquals(what, expected, value.get());
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs one call of the app's own client (with the app's cookies) and waits for its answer. */
    static void call(Consumer<APIClientResponseHandler> request) {
        APIClientResponseHandler handler = new APIClientResponseHandler();
        request.accept(handler);
        waitFor("the backend's answer", handler::isDone);
    }

    static Fragment home(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("homeFeed");
    }

    static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static ViewPager pager(Fragment fragment) {
        return fragment.getView().findViewById(R.id.pager);
    }

    /** The fragment a pager shows at this position, or null while the pager is not on screen. */
    static Fragment page(Fragment host, int position) {
        if (host == null || host.getView() == null) {
            return null;
        }
        ViewPager pager = pager(host);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static List<String> tabs(Fragment fragment, int tabLayoutId) {
        TabLayout tabLayout = fragment.getView().findViewById(tabLayoutId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    static RecyclerView list(Fragment feed) {
        return feed.getView().findViewById(R.id.browse_item_list_recycler_view);
    }

    /** What a feed's list holds: zine titles, poll questions, note and user names. */
    static List<String> names(Fragment feed) {
        List<String> names = new ArrayList<>();
        if (feed == null || feed.getView() == null || list(feed).getAdapter() == null) {
            return names;
        }
        for (ServerDataModel model : ((StandardAdapter) list(feed).getAdapter()).getModels()) {
            if (model instanceof ZineModel) {
                names.add(((ZineModel) model).title);
            } else if (model instanceof PollModel) {
                names.add(((PollModel) model).description);
            } else if (model instanceof NoteModel) {
                names.add(((NoteModel) model).product_name);
            } else if (model instanceof UserModel) {
                names.add(((UserModel) model).displayName);
            }
        }
        return names;
    }

    /** The view holders on screen, top to bottom. */
    static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }

    /** The row at this adapter position of a feed's list, or null when it is not on screen. */
    static RecyclerView.ViewHolder row(Fragment feed, int position) {
        return feed == null || feed.getView() == null ? null : list(feed).findViewHolderForAdapterPosition(position);
    }

    /** Waits for a tag page to open and returns the tag its toolbar shows. */
    static String openedTag(BrowseActivity browse) {
        waitFor("the tag page", () -> current(browse) instanceof TagFeedFragment && current(browse).getView() != null);
        return ((TagButton) browse.findViewById(R.id.tag_toolbar_tag_button)).getTagModel().getName();
    }

    static List<String> tagNames(SearchFragment search) {
        List<String> names = new ArrayList<>();
        for (ServerDataModel tag : search.mTrendingTagsAdapter.getModels()) {
            names.add(((TagModel) tag).name);
        }
        return names;
    }

    /** The signed-in user's tags as the backend holds them. */
    static String followedTags() {
        try {
            return AppHost.backendGet("/users/followed_tags.json").getJSONArray("tags").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    //endregion
}
