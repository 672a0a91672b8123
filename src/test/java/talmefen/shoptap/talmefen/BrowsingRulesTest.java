/*
 * Checks the home screen's browsing rules: which tab opens first, how the feed pages, what it
 * shows from cache with the backend stopped, how save and follow state shows on cards, and where
 * feed links lead. Each test signs in through BrowsingJobsTest's helpers, reaches a feed page by
 * its index in the home pager, and polls with waitFor until the screen matches. The private
 * helpers at the end read cards from a feed's RecyclerView and return null until a card is bound,
 * so they can be polled inside waitFor.
 */
package talmefen.shoptap.talmefen;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseZinesDataAdapter;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.fragments.ContinuousPollDetailFragment;
import talmefen.shoptap.talmefen.fragments.NoteDetailFragment;
import talmefen.shoptap.talmefen.fragments.ProfileFragment;
import talmefen.shoptap.talmefen.fragments.feeds.TagFeedFragment;
import talmefen.shoptap.talmefen.holders.EndOfLineHolder;
import talmefen.shoptap.talmefen.holders.NoteFeedHolder;
import talmefen.shoptap.talmefen.holders.ZineFeedHolder;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.call;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.current;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.home;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.list;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.names;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.openedTag;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.page;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.pager;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.row;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.run;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.signIn;
import static talmefen.shoptap.talmefen.BrowsingJobsTest.waitFor;

/**
 * The rules the browsing jobs rest on: the home's default tab, feed paging, the feed cache,
 * metadata and deep links.
 */
public class BrowsingRulesTest extends AppTest {

    @Test
    public void homeOpensOnTheTabTheConfigNames() throws Exception {
        BrowseActivity browse = signIn();
        JSONObject config = AppHost.backendGet("/api.json?version=5");
        // Only the parsed config names the default tab, so a fresh BrowseActivity has to be
        // launched to build its pager from it; the test expects following_feed at pager index 2.
        config.getJSONObject("home_feed").put("default", "following_feed");
        RouteDB.parseConfigJson(config);
        BrowseActivity again = AppHost.launch(new Intent(browse, BrowseActivity.class));
        assertEquals(2, pager(home(again)).getCurrentItem());
    }

    @Test
    public void feedLoadsPagesUntilItsEnd() {
        signIn();
        // The For You feed already holds 3 items, as the cache test shows, so 3 + 25 gives the 28
        // names expected below.
        BrowsingJobsTest.addZines(25, "vintage");
        Fragment forYou = page(home(BrowsingJobsTest.start()), 0);
        waitFor("the first pages", () -> names(forYou).size() >= 10 && !list(forYou).isAnimating());
        run(500);
        // After 500 ms with no scrolling, fewer than 28 names shows that the feed did not load
        // every item at once.
        assertTrue(names(forYou).size() < 28);
        RecyclerView list = list(forYou);
        waitFor("the last page", () -> {
            // Each attempt scrolls to the current last row, which asks for the next page; the loop
            // ends only when all 28 are listed and the last row is the end-of-line holder.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            run(100);
            return names(forYou).size() == 28 && row(forYou, list.getAdapter().getItemCount() - 1) instanceof EndOfLineHolder;
        });
        // 28 distinct names among 28 rows means no page was added twice.
        assertEquals(28, new HashSet<>(names(forYou)).size());
    }

    @Test
    public void feedShowsWhatItCachedWhenTheBackendIsGone() {
        BrowseActivity browse = signIn();
        waitFor("the For You feed", () -> names(page(home(browse), 0)).size() == 3);
        // The first load has already finished, so the relaunched activity can only get these three
        // names from what the app stored.
        backend.stop();
        BrowseActivity offline = AppHost.launch(new Intent(browse, BrowseActivity.class));
        waitFor("the cached feed", () -> names(page(home(offline), 0)).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Should I get these sneakers in white?", "Green linen midi dress",
                "Vintage leather boots")), new HashSet<>(names(page(home(offline), 0))));
    }

    @Test
    public void feedItemsTakeTheirStateFromMetadata() {
        BrowseActivity browse = signIn();
        // hunter saved the work boots, not the wrap dress.
        Fragment finds = page(home(browse), 3);
        // saveLabel returns null while a card is off screen, so the wait needs both cards bound
        // before their labels are compared.
        waitFor("the popular finds", () -> saveLabel(finds, "Worn-in work boots") != null
                && saveLabel(finds, "Linen wrap dress") != null);
        assertEquals(Translations.getStringFromKey("noteItemSaved"), saveLabel(finds, "Worn-in work boots"));
        assertEquals(Translations.getStringFromKey("noteItemSave"), saveLabel(finds, "Linen wrap dress"));

        // hunter follows the linen dress zine, not the boots; then follows the boots elsewhere.
        Fragment forYou = page(home(browse), 0);
        waitFor("the For You feed", () -> followButton(forYou, "Green linen midi dress") != null
                && followButton(forYou, "Vintage leather boots") != null);
        assertTrue(followButton(forYou, "Green linen midi dress").isEnabled());
        // Going by the comment above, an enabled button marks a zine the user follows.
        assertTrue(!followButton(forYou, "Vintage leather boots").isEnabled());
        ZineModel boots = (ZineModel) model(forYou, "Vintage leather boots");
        // The follow goes through APIClient directly, not the card, so only the pull-to-refresh
        // below can bring the new state into the feed.
        call(h -> new APIClient(null).followZine(boots, h));
        ((SwipeRefreshLayout) forYou.getView().findViewById(R.id.browse_item_list_swipe_layout)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) forYou).onRefresh();
        // The wait passes once the refreshed feed binds the boots zine with its button enabled.
        waitFor("the followed zine", () -> followButton(forYou, "Vintage leather boots") != null
                && followButton(forYou, "Vintage leather boots").isEnabled());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        BrowseActivity browse = signIn();
        // Each link is the site path of the first search hit, built by path, so it points to an
        // item the backend holds.
        browse.feedStatusLinkClicked(path("/search/zines.json?query=sneakers", "zines"));
        waitFor("the poll", () -> current(browse) instanceof ContinuousPollDetailFragment);
        browse.feedStatusLinkClicked(path("/search/notes.json?query=wrap", "notes"));
        waitFor("the find", () -> current(browse) instanceof NoteDetailFragment);
        browse.feedStatusLinkClicked(path("/search/people.json?query=maya", "users"));
        waitFor("the profile", () -> current(browse) instanceof ProfileFragment);
        assertEquals("@maya", ((ProfileFragment) current(browse)).mUserModel.displayName);
        // The index query is expected to choose the tag screen's tab, which is checked once the
        // pager has an adapter.
        browse.feedStatusLinkClicked("/tags/hashtagshoes?index=1");
        assertEquals("#shoes", openedTag(browse));
        waitFor("the tag's tabs", () -> pager((TagFeedFragment) current(browse)).getAdapter() != null);
        // Gives the pager time to move to the requested tab before its current item is read.
        run(300);
        assertEquals(1, pager((TagFeedFragment) current(browse)).getCurrentItem());
        // A link outside the site is expected to leave the app as an ACTION_VIEW intent carrying
        // the same URL.
        browse.feedStatusLinkClicked("https://shop.example/sale");
        Intent web = BrowsingJobsTest.startedView();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example/sale", web.getDataString());
    }

    /** The site path (as a link carries it) of the first item a backend search answers. */
    private static String path(String search, String key) throws Exception {
        String url = AppHost.backendGet(search).getJSONArray(key).getJSONObject(0).getString("url");
        // Drops the base URL and every ".json": for base B, the url B + "/notes/n1.json" becomes
        // "/notes/n1".
        return url.substring(AppConfig.getBaseUrl().length()).replace(".json", "");
    }

    private static ServerDataModel model(Fragment feed, String name) {
        // Assumes names(feed) lists items in the same order as the adapter's models; a name that
        // is not there gives index -1, and get then throws.
        return ((StandardAdapter) list(feed).getAdapter()).getModels().get(names(feed).indexOf(name));
    }

    /** The save label of the find with this name, when its card is on screen. */
    private static String saveLabel(Fragment feed, String name) {
        // Only attached child views are checked, so a card scrolled out of view gives null.
        for (int i = 0; i < list(feed).getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list(feed).getChildViewHolder(list(feed).getChildAt(i));
            if (holder instanceof NoteFeedHolder && ((NoteFeedHolder) holder).noteModel.product_name.equals(name)) {
                return ((NoteFeedHolder) holder).tvSave.getText().toString();
            }
        }
        return null;
    }

    /** Scrolls to the zine with this title and returns its follow button, or null before it loads. */
    private static View followButton(Fragment feed, String title) {
        // Before the fragment has a view, list(feed) cannot be used, so null keeps the caller
        // polling.
        if (feed.getView() == null) {
            return null;
        }
        BrowseZinesDataAdapter adapter = (BrowseZinesDataAdapter) list(feed).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type is checked before the cast because other rows hold no ZineModel.
            if (adapter.getItemViewType(i) == FeedTypes.ZINE_ITEM.ordinal() && ((ZineModel) adapter.getModel(i)).title.equals(title)) {
                list(feed).scrollToPosition(i);
                // Scrolling alone does not bind the row; running the looper for 100 ms lets it lay
                // out, and a row that is still unbound gives null so waitFor tries again.
                run(100);
                return row(feed, i) == null ? null : ((ZineFeedHolder) row(feed, i)).ibFollow;
            }
        }
        return null;
    }
}
