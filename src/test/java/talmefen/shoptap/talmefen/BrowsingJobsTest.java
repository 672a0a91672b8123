/*
 * Drives the app's browsing screens end to end under Robolectric: each test starts the app through
 * AppHost, mostly via signIn, then taps views, menu items and drawer entries and waits for the
 * feeds, pages and profiles the app builds from the backend's answers. Progress comes only from
 * pumping the main looper in 20 ms steps with short real sleeps, so the app's network threads can
 * answer in between; waitFor bounds every wait at 20 seconds and names what it awaited. Screens
 * the app asks for are read from the recorded start requests with started, and some are then
 * launched by hand. Backend state is read with backend and changed through the app's own client
 * with call.
 */
package talmefen.shoptap.talmefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;



import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.activities.HubActivity;
import talmefen.shoptap.talmefen.activities.OnboardingTagActivity;
import talmefen.shoptap.talmefen.activities.SettingsActivity;
import talmefen.shoptap.talmefen.activities.SplashActivity;
import talmefen.shoptap.talmefen.activities.TagPickerActivity;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.events.OutboundEvent;
import talmefen.shoptap.talmefen.fragments.EmptyHomeFragment;
import talmefen.shoptap.talmefen.fragments.EmptySearchFragment;
import talmefen.shoptap.talmefen.fragments.NoteDetailFragment;
import talmefen.shoptap.talmefen.fragments.ProfileFragment;
import talmefen.shoptap.talmefen.fragments.ZineDetailFragment;
import talmefen.shoptap.talmefen.fragments.feeds.HomeFeedFragment;
import talmefen.shoptap.talmefen.fragments.feeds.SearchFragment;
import talmefen.shoptap.talmefen.fragments.feeds.TagFeedFragment;
import talmefen.shoptap.talmefen.helpers.BoldClickableSpan;
import talmefen.shoptap.talmefen.holders.AnnouncementBannerHolder;
import talmefen.shoptap.talmefen.holders.ContestBannerHolder;
import talmefen.shoptap.talmefen.holders.FilterHolder;
import talmefen.shoptap.talmefen.holders.NoteFeedHolder;
import talmefen.shoptap.talmefen.holders.PollFeedHolder;
import talmefen.shoptap.talmefen.holders.SearchResultNoteHolder;
import talmefen.shoptap.talmefen.holders.ZineFeedHolder;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.services.FeedReadyService;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.HubTransaction;
import talmefen.shoptap.talmefen.views.TagButton;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B1-B11 (browsing), each run from the app's start, signed in, through its screens against
 * the stand-in backend.
 */
public class BrowsingJobsTest extends AppTest {
    @Test
    public void homeFeedShowsTheConfigTabsAndRefreshes() {
        // signIn returns only once the home fragment has a view and the job manager has stayed
        // empty across a 500 ms run, so the feed's first answers are in.
        BrowseActivity browse = signIn();
        Fragment home = home(browse);
        // tabs reads the titles in tab order, so this checks both which tabs the config gives and
        // their order.
        assertEquals(Arrays.asList("FOR YOU", "ALL", "FOLLOWING", "POPULAR FINDS"), tabs(home, R.id.feed_tab_bar_layout));
        assertEquals(0, pager(home).getCurrentItem());
        // page goes through the pager adapter's instantiateItem for position 0; names reads the
        // adapter's models, not the drawn rows, so the count below is true before anything is laid
        // out.
        Fragment forYou = page(home, 0);
        // hunter follows shoes, vintage and spring: the zines and the poll with those tags.
        waitFor("the For You feed", () -> names(forYou).size() == 3);
        assertEquals(Arrays.asList("Should I get these sneakers in white?", "Green linen midi dress", "Vintage leather boots"),
                names(forYou));

        // call waits until the handler reports done, so the new zine exists on the backend before
        // the refresh asks for the feed.
        call(h -> new APIClient(null).postNewZine(null, "Denim overalls", "Loose fit", "exact", "90", "vintage", h));
        SwipeRefreshLayout swipe = forYou.getView().findViewById(R.id.browse_item_list_swipe_layout);
        // onRefresh is called directly rather than by a swipe, so the spinner is turned on by
        // hand; the wait below needs it off again, which shows the fragment ended its refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) forYou).onRefresh();
        // The count goes from three to four, and the new zine must come first.
        waitFor("the refreshed feed", () -> names(forYou).size() == 4 && !swipe.isRefreshing());
        assertEquals("Denim overalls", names(forYou).get(0));
    }

    /**
     * A newly signed-up account follows no tags, so the For You tab shows the empty home instead
     * of a feed.
     */
    @Test
    public void emptyHomeAsksForTagsThenNotifiesWhenTheFeedIsReady() {
        AppHost.startApp();
        call(h -> new APIClient(null).signUpWithDetails("nina@talmefen.com", "nina", "nina12345", "02/03/1995", null, "Boston", h));
        EmptyHomeFragment empty = emptyHome(start());
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.empty_home_no_followed_tags).getVisibility());
        click(empty.getView().findViewById(R.id.empty_home_get_started_b));
        // The extra is read with a default of true, so a request without it fails this check as
        // well as one that asks for the welcome.
        Intent onboarding = started(OnboardingTagActivity.class);
        assertTrue(!onboarding.getBooleanExtra(OnboardingTagActivity.ARG_DISPLAY_WELCOME, true));

        // With a followed tag nobody has used yet the home waits; leaving it hands the wait to
        // FeedReadyService, which Android starts.
        call(h -> new APIClient(null).updateTags(new ArrayList<>(Arrays.asList("hats")), null, MainApplication.getCurrentUser(), h));
        start();
        waitFor("the followed tag on this device", TagsDB::hasFollowedTags);
        // A fresh BrowseActivity is launched once the device knows the tag, so its home builds the
        // loading state rather than the no-tags one.
        BrowseActivity browse = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class));
        assertEquals(View.VISIBLE, emptyHome(browse).getView().findViewById(R.id.empty_home_loading_root_rl).getVisibility());
        // Opening search takes the user off the waiting home; after 100 ms of looper time the next
        // recorded service start must be FeedReadyService.
        shadowOf(browse).clickMenuItem(R.id.action_search);
        run(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FeedReadyService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and delivers one start command (flags 0, start id 1).
        Robolectric.buildService(FeedReadyService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) browse.getSystemService(Context.NOTIFICATION_SERVICE);
        run(1000);
        // With no item carrying the tag yet, a second of looper time must pass without
        // notification id 2 appearing.
        assertTrue(shadowOf(notifications).getNotification(2) == null);
        // A zine tagged with the followed tag makes the feed non-empty, which the running service
        // is expected to turn into notification id 2.
        call(h -> new APIClient(null).postNewZine(null, "Straw hat", "Wide brim", "exact", "30", "hats", h));
        waitFor("the feed-ready notification", () -> shadowOf(notifications).getNotification(2) != null);
        assertEquals("Your feed is ready!", shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }

    @Test
    public void allTabFiltersByKindAndOrder() {
        // Page 1 is the All tab; its unfiltered list holds seven models, and row 0 is the filter
        // row whose top layout opens the choices.
        Fragment all = page(home(signIn()), 1);
        waitFor("the All feed", () -> names(all).size() == 7);
        View filter = row(all, 0).itemView;
        click(filter.findViewById(R.id.filter_item_top_layout));
        click(filter.findViewById(R.id.filter_item_polls));
        // waitForValue polls until the list equals the expected one and, on timeout, fails showing
        // the last list seen.
        waitForValue("polls only", Arrays.asList(
                "Should I get these sneakers in white?", "Which bag for every day?"), () -> names(all));
        // Zines only, most popular first (stars, finds and comments), then newest first.
        click(filter.findViewById(R.id.filter_item_zines));
        waitForValue("popular zines", Arrays.asList("Green linen midi dress", "Vintage leather boots",
                "Cropped denim jacket", "Reading nook lamp", "Bag for everyday"), () -> names(all));
        // With zines chosen, this control switches the order from popular to newest: the same five
        // zines come back reordered.
        click(filter.findViewById(R.id.filter_item_sw));
        waitForValue("new zines", Arrays.asList("Cropped denim jacket", "Reading nook lamp",
                "Green linen midi dress", "Bag for everyday", "Vintage leather boots"), () -> names(all));
        // Reset drops both the kind and the order, bringing back all seven models.
        click(filter.findViewById(R.id.filter_item_reset));
        waitFor("everything again", () -> names(all).size() == 7);
    }

    @Test
    public void bannersOpenTheirLinksAndTheClosedOneStaysClosed() {
        BrowseActivity browse = signIn();
        // The All feed keeps its filter row at 0, so the announcement banner is expected at row 1;
        // home and page are re-queried on every poll because the fragments can be replaced.
        waitFor("the announcement", () -> row(page(home(browse), 1), 1) instanceof AnnouncementBannerHolder);
        row(page(home(browse), 1), 1).itemView.findViewById(R.id.announcement_banner_rl).performClick();
        assertEquals("#spring", openedTag(browse));

        // Back leaves the tag page; the All page is fetched again afterwards rather than reusing
        // an older reference.
        browse.onBackPressed();
        waitFor("the home feed again", () -> row(page(home(browse), 1), 1) != null);
        Fragment all = page(home(browse), 1);
        // Zines only, so that the rows under the banner are all of one kind.
        click(row(all, 0).itemView.findViewById(R.id.filter_item_top_layout));
        click(row(all, 0).itemView.findViewById(R.id.filter_item_zines));
        waitFor("zines only", () -> names(all).size() == 5 && row(all, 1) instanceof AnnouncementBannerHolder);
        // Tapping the top layout a second time closes the filter choices; the 500 ms runs let the
        // layout change finish before the banner's close button is tapped.
        click(row(all, 0).itemView.findViewById(R.id.filter_item_top_layout));
        run(500);
        row(all, 1).itemView.findViewById(R.id.announcement_banner_ib).performClick();
        run(500);
        // The All feed keeps its filter row on top; the contest banner takes the closed one's place.
        assertTrue(row(all, 0) instanceof FilterHolder);
        assertTrue(row(all, 1) instanceof ContestBannerHolder);
        // The rows under it stay in place: the first item still shows right below the banner.
        assertEquals(names(all).get(0), ((ZineFeedHolder) row(all, 2)).title.getText().toString());
        row(all, 1).itemView.findViewById(R.id.contest_banner_rl).performClick();
        assertEquals("#giveaway", openedTag(browse));

        // A new BrowseActivity builds a new home; row 0 of For You must be the contest banner, so
        // the closed announcement stays closed across screens.
        BrowseActivity again = AppHost.launch(new Intent(browse, BrowseActivity.class));
        waitFor("a new home feed", () -> row(page(home(again), 0), 0) != null);
        assertTrue(row(page(home(again), 0), 0) instanceof ContestBannerHolder);
    }

    @Test
    public void onboardingCardsOpenTheHubAndCloseForGood() {
        // What signing up leaves for a new account.
        CurrentUserModel.markForOnboarding();
        signIn();
        // Fourteen extra zines tagged vintage plus the three items For You already held give the
        // 17 models the wait expects.
        addZines(14, "vintage");
        // start() restarts the app so the new zines and the onboarding flag are read by a new
        // home.
        Fragment forYou = page(home(start()), 0);
        waitFor("both pages of For You", () -> names(forYou).size() == 17);
        // Every item shows, the cards standing between them.
        Set<String> shown = new HashSet<>();
        // Only rows near the screen have holders, so each position is scrolled to and the looper
        // run before its holder is read; banners and cards are skipped, and a set of 17 titles
        // shows each model drawn once.
        for (int i = 0; i < list(forYou).getAdapter().getItemCount(); i++) {
            list(forYou).scrollToPosition(i);
            run(100);
            RecyclerView.ViewHolder item = row(forYou, i);
            if (item instanceof ZineFeedHolder || item instanceof PollFeedHolder) {
                shown.add((item instanceof ZineFeedHolder ? ((ZineFeedHolder) item).title : ((PollFeedHolder) item).pollQuestion).getText().toString());
            }
        }
        assertEquals(17, shown.size());
        list(forYou).scrollToPosition(0);
        run(100);
        // The announcement comes first; closed, the welcome banner takes its place.
        click(row(forYou, 0).itemView.findViewById(R.id.announcement_banner_ib));
        // The 500 ms run lets the list replace the closed announcement before row 0 is read as the
        // welcome banner.
        run(500);
        View welcome = row(forYou, 0).itemView;
        click(welcome.findViewById(R.id.welcome_banner_rl));
        // hubPage reads the card number from the next HubActivity request, or -1 when the extra is
        // missing, so welcome, follow and start-a-zine must open cards 0, 1 and 2.
        assertEquals(0, hubPage());
        View follow = card(forYou, FeedTypes.FTUE_FOLLOW);
        click(follow.findViewById(R.id.ftue_card_rl));
        assertEquals(1, hubPage());
        View startAZine = card(forYou, FeedTypes.FTUE_SAH);
        click(startAZine.findViewById(R.id.ftue_card_rl));
        assertEquals(2, hubPage());

        // The follow card closed first: the start-a-zine card moves up with the rows around it.
        int startAZineRow = list(forYou).getChildAdapterPosition(card(forYou, FeedTypes.FTUE_SAH));
        click(card(forYou, FeedTypes.FTUE_FOLLOW).findViewById(R.id.ftue_card_close));
        run(500);
        assertEquals(startAZineRow - 1, list(forYou).getChildAdapterPosition(card(forYou, FeedTypes.FTUE_SAH)));
        click(card(forYou, FeedTypes.FTUE_SAH).findViewById(R.id.ftue_card_close));
        list(forYou).scrollToPosition(0);
        run(300);
        // The list is scrolled back to the top first, as row 0 has no holder while off screen.
        click(row(forYou, 0).itemView.findViewById(R.id.welcome_banner_ib));
        run(500);
        // The contest banner takes its place, not the closed announcement again.
        assertTrue(row(forYou, 0) instanceof ContestBannerHolder);
        // A restarted app must remember every close: the contest banner on top and no row of
        // either onboarding kind, compared by FeedTypes ordinal as card does.
        Fragment again = page(home(start()), 0);
        // At least ten rather than seventeen, so the check does not wait on the feed's second
        // page.
        waitFor("For You again", () -> names(again).size() >= 10 && row(again, 0) != null);
        assertTrue(row(again, 0) instanceof ContestBannerHolder);
        for (int i = 0; i < list(again).getAdapter().getItemCount(); i++) {
            int type = list(again).getAdapter().getItemViewType(i);
            assertTrue(type != FeedTypes.FTUE_FOLLOW.ordinal() && type != FeedTypes.FTUE_SAH.ordinal());
        }
    }

    @Test
    public void searchShowsTrendingTagsSuggestionsAndResultTabs() {
        BrowseActivity browse = signIn();
        shadowOf(browse).clickMenuItem(R.id.action_search);
        // The search menu item replaces the main fragment; the wait needs both the fragment and a
        // non-empty trending list before the adapter is read.
        waitFor("the trending tags", () -> current(browse) instanceof SearchFragment
                && ((RecyclerView) current(browse).getView().findViewById(R.id.search_trending_tags_rv)).getAdapter().getItemCount() > 0);
        SearchFragment search = (SearchFragment) current(browse);
        // Curated tags first, then the trending ones.
        List<String> curated = Arrays.asList("shoes", "dresses", "home", "vintage", "bags");
        // Only the first five models are checked, so any trending tags after the curated ones may
        // vary.
        for (int i = 0; i < curated.size(); i++) {
            assertEquals(curated.get(i), ((TagModel) search.mTrendingTagsAdapter.getModels().get(i)).name);
        }

        AutoCompleteTextView bar = browse.findViewById(R.id.etSearchBar);
        bar.requestFocus();
        // Suggestions come through the bar's own adapter and are shown with a leading '#'.
        bar.setText("dr");
        waitFor("suggestions", () -> bar.getAdapter().getCount() > 0);
        assertEquals("#dresses", bar.getAdapter().getItem(0));
        bar.setText("shoes");
        // The IME search action runs the query; mSearchPagerAdapter stays null until results
        // arrive, and the 800 ms run lets the tabs lay out.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the result tabs", () -> search.mSearchPagerAdapter != null);
        run(800);
        assertEquals(Arrays.asList("ZINES", "FINDS", "PEOPLE"), tabs(search, R.id.search_tab_bar_layout));
        waitFor("the zine results", () -> names(page(search, 0)).size() == 2);
        assertEquals(Arrays.asList("Should I get these sneakers in white?", "Vintage leather boots"), names(page(search, 0)));
        // A find's "added to <zine> by <name>" line: the name's tappable span starts at the name.
        waitFor("a find result", () -> row(page(search, 1), 0) instanceof SearchResultNoteHolder);
        SearchResultNoteHolder find = (SearchResultNoteHolder) row(page(search, 1), 0);
        Spanned reason = (Spanned) find.tvNoteReason.getText();
        BoldClickableSpan[] spans = reason.getSpans(0, reason.length(), BoldClickableSpan.class);
        // The second bold span is the author's name, which ends the text: for a 30-character line
        // with a 7-character name the span must start at 23.
        assertEquals(reason.length() - find.noteModel.creator.displayName.length(), reason.getSpanStart(spans[1]));

        // A query with no matches leaves a single EmptySearchFragment as the search's only child,
        // whose call to action ends with the query itself.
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
        BrowseActivity browse = signIn();
        // pushTagSearchPage opens the tag page directly, without going through search, and
        // openedTag waits for it.
        browse.pushTagSearchPage("bags", false);
        assertEquals("#bags", openedTag(browse));
        TagFeedFragment tagPage = (TagFeedFragment) current(browse);
        waitFor("the tag's tabs", () -> tabs(tagPage, R.id.feed_tab_bar_layout).size() > 0);
        // Only the kinds holding the tag: no find is tagged #bags.
        assertEquals(Arrays.asList("ZINES", "PEOPLE"), tabs(tagPage, R.id.feed_tab_bar_layout));
        waitFor("the tag's zines", () -> names(page(tagPage, 0)).size() == 2);

        // The toolbar button's selected state stands for following; the follow is checked on the
        // backend before the state is.
        TagButton tagButton = browse.findViewById(R.id.tag_toolbar_tag_button);
        assertTrue(!tagButton.isSelected());
        tagButton.performClick();
        waitFor("the followed tag on the backend", () -> backend("/users/followed_tags.json").contains("bags"));
        assertTrue(tagButton.isSelected());

        // Registers an app for plain-text sends so the share has something to resolve to; the
        // shared text is the tag's link built from AppConfig's base URL.
        install("com.example.messages", new Intent(Intent.ACTION_SEND).setType("text/plain"));
        shadowOf(browse).clickMenuItem(R.id.action_share);
        // The share arrives as a chooser, and the request it wraps is read from EXTRA_INTENT.
        Intent chooser = started("the share chooser", intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.getBaseUrl() + "/tags/bags", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tagPickerFollowsTheTappedTag() {
        BrowseActivity browse = signIn();
        shadowOf(browse).clickMenuItem(R.id.action_edit_tags);
        // The menu item only records a request for the picker; the test launches the activity from
        // that intent.
        TagPickerActivity activity = AppHost.launch(started(TagPickerActivity.class));
        TagPickerLayout layout = activity.findViewById(R.id.tag_picker_tpl);
        waitFor("the recommended tags", () -> layout.getChildCount() > 0);
        // Looked at for a while: a tag wiggles now and then, and comes to rest.
        run(4000);
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertEquals(0f, layout.getChildAt(i).getRotation(), 0f);
        }
        // The followed tags come selected, then the recommended ones.
        assertTrue(tagButton(layout, "shoes").isSelected());
        assertTrue(!tagButton(layout, "dresses").isSelected());
        click(tagButton(layout, "dresses"));
        waitFor("the followed tag on the backend", () -> backend("/users/followed_tags.json").contains("dresses"));
        // The close icon must finish the picker; the wait polls isFinishing.
        click(activity.findViewById(R.id.tag_picker_x_iv));
        waitFor("the picker to close", activity::isFinishing);
    }

    @Test
    public void drawerOpensProfileSettingsHubSupportAndHome() {
        BrowseActivity browse = signIn();
        // A second of looper time lets the navigation header fill in the signed-in user's handle.
        run(1000);
        NavigationView navigation = browse.findViewById(R.id.navigation);
        assertEquals("@hunter", ((TextView) navigation.getHeaderView(0).findViewById(R.id.nav_header_username_tv)).getText().toString());
        // drawer runs the menu item's action through performIdentifierAction, without opening the
        // drawer on screen.
        drawer(browse, R.id.nav_profile);
        waitFor("the own profile", () -> current(browse) instanceof ProfileFragment);
        assertTrue(((ProfileFragment) current(browse)).mUserModel.isCurrentUser());
        drawer(browse, R.id.nav_settings);
        started(SettingsActivity.class);
        drawer(browse, R.id.nav_hub);
        started(HubActivity.class);
        drawer(browse, R.id.nav_support);
        // Support is sent as a chooser around a SENDTO request with a mailto address.
        Intent mail = started("the support mail", intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        drawer(browse, R.id.nav_home);
        waitFor("the home feed", () -> current(browse) instanceof HomeFeedFragment);
    }

    @Test
    public void hubLoopsThroughItsCards() {
        // The hub is launched straight at card 1, the follow card, by its page extra.
        HubActivity hub = AppHost.launch(new Intent(signIn(), HubActivity.class)
                .putExtra(HubTransaction.ARG_HUB_PAGE, 1));
        ViewPager cards = hub.findViewById(R.id.hubViewPager);
        // headline picks the pager child whose left edge is nearest the scroll offset: with
        // scrollX 1080 and children at 0, 1080 and 2160 it reads the one at 1080.
        assertEquals(Translations.getStringFromKey("ftueScreenFollowHeader"), headline(cards));
        cards.setCurrentItem(0);
        run(500);
        // Asks for the position before card 0; the hub is expected to land on position 5, its last
        // card.
        cards.setCurrentItem(cards.getCurrentItem() - 1);
        run(500);
        // Before the first card comes the last one.
        assertEquals(5, cards.getCurrentItem());
        click(hub.findViewById(R.id.hub_ibclose));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void deepLinkOpensTheZineFromSplash() throws Exception {
        signIn();
        // The zine's URL is read from the backend's search answer; cutting off the base URL and
        // the ".json" suffix leaves its path, so base plus "/zines/7.json" gives "/zines/7".
        String zineUrl = AppHost.backendGet("/search/zines.json?query=boots").getJSONArray("zines").getJSONObject(0).getString("url");
        String path = zineUrl.substring(AppConfig.getBaseUrl().length()).replace(".json", "");
        // The path is opened as a VIEW link on SplashActivity, as a link tapped outside the app
        // would be.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://talmefen.com" + path))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The splash is expected to ask for the browse screen with ARG_DEEPLINK set; that request
        // is launched and must show the linked zine.
        BrowseActivity browse = AppHost.launch(started("the browse screen with the link",
                intent -> intent.getStringExtra(SplashActivity.ARG_DEEPLINK) != null));
        waitFor("the zine", () -> current(browse) instanceof ZineDetailFragment);
        assertEquals("Vintage leather boots", ((ZineDetailFragment) current(browse)).mZineModel.title);
    }

    @Test
    public void profileShowsStatsTabsAndFollowsAndUnfollows() throws Exception {
        BrowseActivity browse = signIn();
        drawer(browse, R.id.nav_profile);
        // profileRows waits for the profile and returns its list, whose child 0 holds the stats
        // and following area and whose later children are the tabs.
        RecyclerView own = profileRows(browse);
        assertEquals("1", stat(own, R.id.tvFollowingCount));
        // Found: hunter's finds, with their upvotes.
        click(own.getChildAt(2));
        waitFor("hunter's finds", () -> row(current(browse), 0) instanceof NoteFeedHolder);
        assertEquals(View.VISIBLE, ((NoteFeedHolder) row(current(browse), 0)).upvoteView.getVisibility());
        // Going back rebuilds the profile's rows, so they are fetched again before the next tap.
        browse.onBackPressed();
        own = profileRows(browse);
        click(own.getChildAt(0).findViewById(R.id.followingArea));
        waitFor("hunter's following", () -> names(current(browse)).equals(Arrays.asList("@maya")) && row(current(browse), 0) != null);
        // Tapping a name in a following list opens that user's profile in the main container.
        click(row(current(browse), 0).itemView.findViewById(R.id.poll_voter_item_tv));

        RecyclerView maya = profileRows(browse);
        assertEquals("@maya", ((ProfileFragment) current(browse)).mUserModel.displayName);
        assertEquals("2", stat(maya, R.id.tvFollowingCount));
        assertEquals("1", stat(maya, R.id.tvFollowersCount));
        // Started, Found, Favorites: no Saves tab on someone else's profile.
        assertEquals(4, maya.getAdapter().getItemCount());
        click(maya.getChildAt(1));
        waitForValue("maya's zines and polls", Arrays.asList("Cropped denim jacket", "Green linen midi dress",
                "Which bag for every day?", "Bag for everyday"), () -> names(current(browse)));
        browse.onBackPressed();

        maya = profileRows(browse);
        // The menu item toggles: the signed-in user, u1 on the backend, already follows this
        // profile, so the first tap unfollows and the second follows again.
        shadowOf(browse).clickMenuItem(R.id.action_follow);
        waitFor("the unfollow on the backend", () -> !backend("/users/following.json?user_id=u1").contains("maya"));
        shadowOf(browse).clickMenuItem(R.id.action_follow);
        waitFor("the follow on the backend", () -> backend("/users/following.json?user_id=u1").contains("maya"));

        click(maya.getChildAt(0).findViewById(R.id.followingArea));
        waitFor("maya's following", () -> names(current(browse)).size() == 2 && row(current(browse), 1) != null);
        click(row(current(browse), 1).itemView.findViewById(R.id.poll_voter_item_tv));
        // From the second followed user's profile, their own following list is opened, which is
        // empty.
        click(profileRows(browse).getChildAt(0).findViewById(R.id.followingArea));
        // leo follows nobody: the empty list says so.
        waitFor("the empty list", () -> current(browse).getChildFragmentManager().findFragmentByTag("emptyContent") != null);
        TextView empty = current(browse).getChildFragmentManager().findFragmentByTag("emptyContent").getView()
                .findViewById(R.id.emptyFollowDetailsWillShowHereTextView);
        assertEquals("@leo " + Translations.getStringFromKey("emptyFollowUserDoesntFollowAnyone"), empty.getText().toString());
        // Its FAB follows leo and turns to a check, shrinking and growing back in sight; frames
        // come as the clock moves, so the grow can be seen.
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, 40 runs of 20 ms give 800 ms of looper time in steps; a
        // FAB at non-zero scale must never be anything but visible.
        View fab = browse.findViewById(R.id.fab);
        click(fab);
        for (int i = 0; i < 40; i++) {
            run(20);
            assertTrue("the FAB drawn while it grows", fab.getScaleX() == 0 || fab.getVisibility() == View.VISIBLE);
        }
        // Unpausing lets the looper draw frames on its own again for the waits that follow.
        ShadowChoreographer.setPaused(false);
        waitFor("the follow on the backend", () -> backend("/users/following.json?user_id=u1").contains("leo"));
    }

    @Test
    public void buyReportsTheClickAndOpensACustomTab() {
        BrowseActivity browse = signIn();
        // A browser package with a Custom Tabs service and a handler for http links is registered,
        // so the app has a Custom Tabs provider to bind to.
        ComponentName tabs = new ComponentName("com.example.browser", "com.example.browser.TabsService");
        shadowOf(browse.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(browse.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        install("com.example.browser", new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
        List<OutboundEvent> outbound = new ArrayList<>();
        // Otto delivers each OutboundEvent posted on the app's bus to this @Subscribe method once
        // it is registered, so the list counts the buy reports.
        Object listener = new Object() {
            @Subscribe
            public void onOutbound(OutboundEvent event) {
                outbound.add(event);
            }
        };
        MainApplication.getEventBus().register(listener);

        // Page 3 is the Popular Finds tab.
        Fragment finds = page(home(browse), 3);
        waitFor("the popular finds", () -> row(finds, 0) != null);
        NoteFeedHolder card = (NoteFeedHolder) row(finds, 0);
        // This feed leaves the upvote counts out.
        assertEquals(View.GONE, card.upvoteView.getVisibility());
        click(card.rlNoteCard);
        waitFor("the note", () -> current(browse) instanceof NoteDetailFragment && row(current(browse), R.id.note_detail_rv, 0) != null);
        click(row(current(browse), R.id.note_detail_rv, 0).itemView.findViewById(R.id.note_detail_item_go_buy_b));

        // startedView takes the next VIEW request; it must target the browser package, carry the
        // find's product URL and hold the Custom Tabs session extra.
        Intent tab = startedView();
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals(card.noteModel.product_page_url, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        waitFor("the outbound answer", () -> outbound.size() == 1);
        assertEquals(OutboundEvent.apiStatus.SUCCESS, outbound.get(0).status);

        // The same from the finds listed on a zine's page.
        browse.pushZineDetailPage((ZineModel) card.noteModel.zine);
        // The zine's list has a holder only for drawn rows, so each poll scrolls to position 1 and
        // runs the looper before reading it, and returns false until the zine page has a view.
        waitFor("the zine's finds", () -> {
            if (!(current(browse) instanceof ZineDetailFragment) || current(browse).getView() == null) {
                return false;
            }
            ((RecyclerView) current(browse).getView().findViewById(R.id.zine_detail_recycler_view)).scrollToPosition(1);
            run(50);
            return row(current(browse), R.id.zine_detail_recycler_view, 1) instanceof NoteFeedHolder;
        });
        click(((NoteFeedHolder) row(current(browse), R.id.zine_detail_recycler_view, 1)).tvBuy);
        assertEquals("com.example.browser", startedView().getPackage());
        waitFor("the second outbound answer", () -> outbound.size() == 2);
        assertEquals(OutboundEvent.apiStatus.SUCCESS, outbound.get(1).status);
        // Unregistered at the end, since the bus belongs to the application.
        MainApplication.getEventBus().unregister(listener);
    }

    //region helpers

    /**
     * Starts the app signed in and waits for the home feed and for the app's start-up jobs (user,
     * tags, routes, copy), as a person would see the app settle before tapping.
     */
    static BrowseActivity signIn() {
        // ready casts the screen AppHost reaches to BrowseActivity, so any other screen throws a
        // ClassCastException.
        BrowseActivity browse = ready(AppHost.startSignedIn("hunter@talmefen.com", "hunter123"));
        // Screens started and finished on the way (each splash) may have asked for more screens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return browse;
    }

    /** Starts the app (signed in already), as signIn does. */
    static BrowseActivity start() {
        return ready(AppHost.startApp());
    }

    private static BrowseActivity ready(Activity activity) {
        BrowseActivity browse = (BrowseActivity) activity;
        // home stays null until the fragment is added and its view exists; settle then waits for
        // the start-up jobs.
        waitFor("the home feed", () -> home(browse) != null && home(browse).getView() != null);
        settle();
        return browse;
    }

    /** A tap: the view's click, then a frame of the main looper (taps are at least a frame apart). */
    static void click(View view) {
        // performClick returns false when the view has no click listener, so a tap that reached
        // nothing fails here.
        assertTrue(view.performClick());
        run(20);
    }

    /**
     * Waits for the app's background jobs to be done: none queued for a while, since a finished
     * job's event may queue the next one.
     */
    static void settle() {
        // The job count is checked again after a 500 ms run: a finished job whose event queues
        // another job within that run sends the loop round again.
        do {
            waitFor("the app's background jobs", () -> MainApplication.getJobManager().count() == 0);
            run(500);
        } while (MainApplication.getJobManager().count() != 0);
    }

    /** Runs the main looper for this much of its clock, letting network threads work. */
    static void run(long millis) {
        // Steps of 20 ms, each with 2 ms of real sleep for network threads; a length that is not a
        // multiple of 20 rounds up, so 50 gives three steps, 60 ms.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(2);
        }
    }

    /** Waits until the value is the expected one; fails showing the last value otherwise. */
    static <T> void waitForValue(String what, T expected, Supplier<T> value) {
        try {
            // Timeout surfaces as an AssertionError, which is turned into an equality failure
            // showing the expected and last values; if the value arrived just then, the check
            // passes.
            waitFor(what, () -> expected.equals(value.get()));
        } catch (AssertionError e) {
            assertEquals(what, expected, value.get());
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is real time, not looper time; a condition already true returns at once,
        // without running the looper.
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
            // Restores the interrupt flag so the thread's callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs one call of the app's own client (with the app's cookies) and waits for its answer. */
    static void call(Consumer<APIClientResponseHandler> request) {
        APIClientResponseHandler handler = new APIClientResponseHandler();
        // The lambda starts the request with this handler, and the wait polls isDone until the
        // answer has come.
        request.accept(handler);
        waitFor("the backend's answer", handler::isDone);
    }

    static Fragment home(FragmentActivity activity) {
        // Null until the home fragment is added under the tag "homeFeed", so callers inside waits
        // check for null.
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
        // Returns null rather than failing, so waits can ask for a page before the host or its
        // view exists.
        if (host == null || host.getView() == null) {
            return null;
        }
        ViewPager pager = pager(host);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static List<String> tabs(Fragment fragment, int tabLayoutId) {
        // getText may be null for a tab, which String.valueOf turns into "null".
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
        // An empty list until the feed, its view and adapter exist, so size checks in waits just
        // keep waiting.
        if (feed == null || feed.getView() == null || list(feed).getAdapter() == null) {
            return names;
        }
        for (ServerDataModel model : ((StandardAdapter) list(feed).getAdapter()).getModels()) {
            // Zines give titles, polls descriptions, notes product names; any other model is cast
            // to UserModel, so another kind throws.
            names.add(model instanceof ZineModel ? ((ZineModel) model).title
                    : model instanceof PollModel ? ((PollModel) model).description
                    : model instanceof NoteModel ? ((NoteModel) model).product_name : ((UserModel) model).displayName);
        }
        return names;
    }

    /** The row at this adapter position of a feed's list, or null when it is not on screen. */
    static RecyclerView.ViewHolder row(Fragment feed, int position) {
        return row(feed, R.id.browse_item_list_recycler_view, position);
    }

    /** Waits for a tag page to open and returns the tag its toolbar shows. */
    static String openedTag(BrowseActivity browse) {
        waitFor("the tag page", () -> current(browse) instanceof TagFeedFragment && current(browse).getView() != null);
        return ((TagButton) browse.findViewById(R.id.tag_toolbar_tag_button)).getTagModel().getName();
    }

    /** What the backend answers the signed-in user for this path. */
    static String backend(String path) {
        try {
            return AppHost.backendGet(path).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView.ViewHolder row(Fragment fragment, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for positions not drawn, which waits treat
        // as not ready.
        return fragment == null || fragment.getView() == null ? null
                : ((RecyclerView) fragment.getView().findViewById(listId)).findViewHolderForAdapterPosition(position);
    }

    /** Waits for a profile to be drawn and returns its rows (stats, then tabs). */
    static RecyclerView profileRows(BrowseActivity browse) {
        // The tab row at position 1 being drawn shows the profile's list is laid out; settle and
        // 300 ms more let its answers fill the stats.
        waitFor("the profile", () -> current(browse) instanceof ProfileFragment
                && row(current(browse), R.id.profile_recycler_view, 1) != null);
        settle();
        run(300);
        return current(browse).getView().findViewById(R.id.profile_recycler_view);
    }

    static String stat(RecyclerView profile, int id) {
        // Child 0 of the profile list is the stats row holding the counts.
        return ((TextView) profile.getChildAt(0).findViewById(id)).getText().toString();
    }

    static List<String> tagButtons(TagPickerLayout layout) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            names.add(((TagButton) layout.getChildAt(i)).getTagModel().getName());
        }
        return names;
    }

    static View tagButton(TagPickerLayout layout, String name) {
        // indexOf gives -1 for a missing name, and getChildAt(-1) gives null.
        return layout.getChildAt(tagButtons(layout).indexOf(name));
    }

    /** The headline of the hub card on screen. */
    static String headline(ViewPager cards) {
        View shown = cards.getChildAt(0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (Math.abs(cards.getChildAt(i).getLeft() - cards.getScrollX()) < Math.abs(shown.getLeft() - cards.getScrollX())) {
                shown = cards.getChildAt(i);
            }
        }
        return ((TextView) shown.findViewById(R.id.ftueTVHeadline)).getText().toString();
    }

    /** The empty home the For You tab shows in place of its feed. */
    static EmptyHomeFragment emptyHome(BrowseActivity browse) {
        waitFor("the empty home", () -> page(home(browse), 0) != null
                && page(home(browse), 0).getChildFragmentManager().findFragmentByTag("emptyContent") != null);
        run(500);
        return (EmptyHomeFragment) page(home(browse), 0).getChildFragmentManager().findFragmentByTag("emptyContent");
    }

    /** Adds zines with this tag as the signed-in user, through the app's own client. */
    static void addZines(int count, String tag) {
        for (int i = 1; i <= count; i++) {
            String name = "Find " + i;
            // name is a fresh local each pass so the lambda captures "Find 1", "Find 2" and so on;
            // each call waits for its answer before the next.
            call(h -> new APIClient(null).postNewZine(null, name, "", "exact", "50", tag, h));
        }
    }

    /** Scrolls a feed to its first row of this kind and returns that row. */
    static View card(Fragment feed, FeedTypes type) {
        RecyclerView list = list(feed);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View types are matched against FeedTypes ordinals; the first match is scrolled to
            // and given 300 ms to draw, and no match fails.
            if (list.getAdapter().getItemViewType(i) == type.ordinal()) {
                list.scrollToPosition(i);
                run(300);
                return row(feed, i).itemView;
            }
        }
        throw new AssertionError("No " + type + " row");
    }

    /** Taps this item of the navigation drawer. */
    static void drawer(BrowseActivity browse, int item) {
        ((NavigationView) browse.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
    }

    /** Puts an app that handles this intent on the device. */
    static void install(String packageName, Intent handled) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // Queries for an intent matching handled now resolve to an activity named after the
        // package plus ".Main".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(handled, app);
    }

    /** The hub card the app just asked HubActivity to open on. */
    static int hubPage() {
        // A request without the extra yields -1, which matches no card.
        return started(HubActivity.class).getIntExtra(HubTransaction.ARG_HUB_PAGE, -1);
    }

    /**
     * The next screen the app asks for that is the one wanted. Splash screens finished on the way
     * may still ask for their next screen, so other requests are passed over.
     */
    static Intent started(String what, Predicate<Intent> wanted) {
        Intent intent;
        do {
            // Requests that do not match are passed over, and the loop keeps reading until one
            // matches.
            intent = AppHost.nextStartedActivity(what);
        } while (!wanted.test(intent));
        return intent;
    }

    static Intent started(Class<?> activity) {
        // Chooser and VIEW requests have no component, so the null check comes before the class
        // name is compared.
        return started(activity.getSimpleName(), intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    static Intent startedView() {
        // Matches any VIEW request, the form Custom Tabs and web links take.
        return started("a web page", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
    }

    //endregion
}
