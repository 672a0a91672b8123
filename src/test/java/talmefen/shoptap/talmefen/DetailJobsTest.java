/*
 * Drives the app under Robolectric through the zine, note and poll detail screens, then checks
 * each outcome twice: on screen, and in the backend's own state. Backend state is read in two
 * ways: GETs made as the signed-in user, or reflection into the in-memory store reached from the
 * inherited backend field. A second user's actions are seeded first with direct HTTP form posts
 * that carry that user's own session cookie, and only then does the test open the screen, so the
 * first load already includes them. The host helpers find view holders by scrolling lists, find
 * resumed and visible fragments, and drain the queue of started activities. Each test opens with
 * browse(), so the queue is empty before the first started() check.
 */
package talmefen.shoptap.talmefen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import talmefen.shoptap.talmefen.activities.AddNoteActivity;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.activities.ImageZoomActivity;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.fragments.NoteDetailFragment;
import talmefen.shoptap.talmefen.fragments.PollDetailFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.PollVotersItemFeedFragment;
import talmefen.shoptap.talmefen.fragments.ZineDetailFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.ProfileSubpageNoteFragment;
import talmefen.shoptap.talmefen.holders.CommentHolder;
import talmefen.shoptap.talmefen.holders.FacepileViewHolder;
import talmefen.shoptap.talmefen.holders.MultiImagePollViewHolder;
import talmefen.shoptap.talmefen.holders.PollFeedHolder;
import talmefen.shoptap.talmefen.holders.SingleImagePollViewHolder;
import talmefen.shoptap.talmefen.holders.UserListHolder;
import talmefen.shoptap.talmefen.holders.NoteDetailHolder;
import talmefen.shoptap.talmefen.holders.NoteFeedHolder;
import talmefen.shoptap.talmefen.holders.ZineDetailHolder;
import talmefen.shoptap.talmefen.holders.ZineFeedHolder;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs C1-C6 run from the signed-in start through the detail screens against the stand-in
 * backend: zine, note and poll detail, comments, votes, follows and image zoom.
 */
public class DetailJobsTest extends AppTest {

    /** C1: a zine's notes page in, it is unfollowed and followed, flagged, shared, and gets a note. */
    @Test
    public void zineDetailPagesFollowsFlagsSharesAndAddsANote() throws Exception {
        // Signs hunter in through the app; the helper also drains every intent queued during
        // sign-in.
        FragmentActivity browse = browse("hunter", "hunter123");
        // The null check keeps the predicate from throwing on a zine card whose model is not yet
        // bound.
        ZineFeedHolder card = holder(browse.getWindow().getDecorView(), ZineFeedHolder.class,
                h -> h.zineModel != null && h.zineModel.title.equals("Green linen midi dress"));
        ZineModel zine = card.zineModel;
        // leo gets a separate backend session, so the notes below are created as leo and not as
        // the app's user.
        String leo = session("leo", "leo12345");
        // The waits below expect 11 notes after the first page and 13 after the second, so these
        // ten extra notes make the zine's notes span two pages.
        for (int i = 1; i <= 10; i++) {
            post(leo, zine.addFindURL, "note[product_name]", "Linen dress " + i);
        }
        card.cardView.performClick();
        ZineDetailFragment detail = waitFor(browse, ZineDetailFragment.class);
        // The first page has to arrive before scrolling, or the second wait could be satisfied by
        // a load that starts in the wrong order.
        AppHost.waitUntil("the first page of notes", () -> detail.mNoteModels.size() == 11);
        RecyclerView list = browse.findViewById(R.id.zine_detail_recycler_view);
        // scrolled() always returns true after moving the list 200 pixels, so each poll of this
        // wait scrolls a little further until the next page loads and the count reaches 13.
        AppHost.waitUntil("the second page of notes", () -> scrolled(list) && detail.mNoteModels.size() == 13);
        ZineDetailHolder header = holder(list, ZineDetailHolder.class, h -> true);
        // The header title joins the zine title, the localized currency symbol and the price, with
        // no space before the symbol.
        assertEquals("Green linen midi dress " + Translations.getStringFromKey("currencySymbol") + "100",
                header.tvTitle.getText().toString());
        NoteFeedHolder row = holder(list, NoteFeedHolder.class, h -> h.noteModel.product_name.equals("Sage midi dress"));
        // Buy opens the product page as an ACTION_VIEW intent whose data is the note's product
        // URL.
        row.tvBuy.performClick();
        assertEquals(row.noteModel.product_page_url, started(Intent.ACTION_VIEW).getDataString());
        // The backend counts outbound clicks per note; exactly one click proves the tap was
        // recorded once.
        AppHost.waitUntil("the outbound click", () -> clicks(row.noteModel.serverId) == 1);
        row.rlNoteCard.performClick();
        // Opening the note and going back checks that the zine detail is rebuilt on the back
        // stack.
        waitFor(browse, NoteDetailFragment.class);
        browse.onBackPressed();
        // The view must exist again before the toolbar taps below, because menu() acts on the
        // toolbar found in the current window.
        waitFor(browse, ZineDetailFragment.class, f -> f.getView() != null);

        // hunter already follows this zine, so the first tap unfollows and the second follows
        // again.
        menu(browse, R.id.action_follow);
        AppHost.waitUntil("the unfollow", () -> !starred(zine.serverId));
        menu(browse, R.id.action_follow);
        AppHost.waitUntil("the follow", () -> starred(zine.serverId));

        // For a user who does not own the zine, the overflow popup holds a single Flag item.
        menu(browse, R.id.action_overflow);
        assertEquals(Translations.getStringFromKey("menuItemFlag"), popupItem().getTitle().toString());
        clickPopupItem();
        // Flagging asks for confirmation first; the flag reaches the backend only after the
        // positive button is pressed.
        yes();
        AppHost.waitUntil("the flag", () -> flags("posts", zine.serverId).contains(userId("hunter")));

        // Registers an app that answers text/plain ACTION_SEND before the share is tapped.
        senders("com.android.mms");
        menu(browse, R.id.action_share);
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(zine.getSharingUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        browse.findViewById(R.id.fab).performClick();
        // Lets delayed work after the FAB tap run before the started activity is looked for.
        pass(1000);
        // The add-note screen receives the zine's addFindURL as the URL to post the note to.
        assertEquals(zine.addFindURL, started(".AddNoteActivity").getStringExtra(AddNoteActivity.ARG_POST_URL));
    }

    /** C1 overflow: its creator deletes a zine without finds and disconnects from one with finds. */
    @Test
    public void zineCreatorDeletesWithoutFindsAndDisconnectsWithFinds() throws Exception {
        // maya owns both zines used here, so the overflow offers owner actions and not Flag.
        FragmentActivity browse = browse("maya", "maya1234");
        ZineModel bag = openZine(browse, "Bag for everyday");
        menu(browse, R.id.action_overflow);
        // A zine with no finds offers Delete as its only popup item.
        assertEquals(Translations.getStringFromKey("menuItemDelete"), popupItem().getTitle().toString());
        clickPopupItem();
        yes();
        pass(1000);
        // fragment() returns null once no resumed ZineDetailFragment is left, which means the app
        // navigated away after the deletion.
        AppHost.waitUntil("the way back", () -> fragment(browse.getSupportFragmentManager(), ZineDetailFragment.class, f -> true) == null);
        // Relies on Map.toString writing entries as key=value; the deleted zine's id followed by
        // "=" must vanish from the posts map.
        AppHost.waitUntil("the deletion", () -> !field(store(), "posts").toString().contains(bag.serverId + "="));

        ZineModel dress = openZine(browse, "Green linen midi dress");
        menu(browse, R.id.action_overflow);
        // A zine that has finds offers Disconnect instead of Delete.
        assertEquals(Translations.getStringFromKey("menuItemDisconnect"), popupItem().getTitle().toString());
        clickPopupItem();
        yes();
        pass(1000);
        // Disconnecting keeps the post in the store but clears its ownerId.
        AppHost.waitUntil("the disconnect", () -> field(((Map<?, ?>) field(store(), "posts")).get(dress.serverId), "ownerId") == null);
        ZineDetailFragment detail = waitFor(browse, ZineDetailFragment.class);
        pass(500);
        // The extra time and idle let the detail re-bind its header after the disconnect.
        AppHost.idle(300);
        ZineDetailHolder header = holder(browse.findViewById(R.id.zine_detail_recycler_view), ZineDetailHolder.class, h -> true);
        // Reading a hidden label as empty lets the check pass whether the username is hidden or
        // shown blank.
        assertEquals("", header.tvUsername.isShown() ? header.tvUsername.getText().toString() : "");
        // The zine's three notes stay after the disconnect.
        assertEquals(3, detail.mNoteModels.size());
    }

    /** C2: a note is upvoted and back from its row, then saved, unsaved, bought and shared. */
    @Test
    public void noteDetailSavesUpvotesBuysAndShares() throws Exception {
        FragmentActivity browse = browse("hunter", "hunter123");
        openZine(browse, "Green linen midi dress");
        View zineList = browse.findViewById(R.id.zine_detail_recycler_view);
        NoteFeedHolder row = holder(zineList, NoteFeedHolder.class, h -> h.noteModel.product_name.equals("Sage midi dress"));
        NoteModel note = row.noteModel;
        // The upvote button sits inside the row's upvote view, so it is looked up there and not on
        // the whole screen.
        row.upvoteView.findViewById(R.id.upvote_view_ib).performClick();
        AppHost.waitUntil("the upvote", () -> noteMeta(note.serverId, "upvoted"));
        // Lets delayed work from the first tap run out before the second tap, so the second tap is
        // handled as an undo.
        pass(1000);
        row.upvoteView.findViewById(R.id.upvote_view_ib).performClick();
        AppHost.waitUntil("the upvote undone", () -> !noteMeta(note.serverId, "upvoted"));

        row.rlNoteCard.performClick();
        NoteDetailFragment detail = waitFor(browse, NoteDetailFragment.class);
        AppHost.waitUntil("the note", () -> detail.mNoteModel != null);
        NoteDetailHolder header = holder(browse.findViewById(R.id.note_detail_rv), NoteDetailHolder.class, h -> true);
        assertEquals("Sage midi dress", header.tvProductName.getText().toString());
        // Saving sets the note's liked flag in the backend and shows a snackbar with a link to the
        // saves page.
        header.tvSave.performClick();
        AppHost.waitUntil("the save", () -> noteMeta(note.serverId, "liked"));
        AppHost.waitUntil("the snackbar", () -> browse.findViewById(android.support.design.R.id.snackbar_action) != null);
        TextView link = browse.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(Translations.getStringFromKey("saveNoteSuccessLink"), link.getText().toString());
        // The snackbar action opens the profile page of saved notes, whose adapter must list this
        // note.
        link.performClick();
        ProfileSubpageNoteFragment saves = waitFor(browse, ProfileSubpageNoteFragment.class);
        RecyclerView savesList = saves.getView().findViewById(R.id.browse_item_list_recycler_view);
        // contains() uses NoteModel's equals to compare the loaded model with the one taken from
        // the row.
        AppHost.waitUntil("the saves", () -> ((BrowseFeedAdapter) savesList.getAdapter()).getModels().contains(note));
        browse.onBackPressed();
        // Going back gives a new NoteDetailFragment, so it is looked up again rather than reusing
        // the old one.
        NoteDetailFragment again = waitFor(browse, NoteDetailFragment.class);
        AppHost.waitUntil("the note again", () -> again.mNoteModel != null && again.mNoteModel.isSaved());
        // The holder is fetched again because the old view was rebuilt when the screen came back.
        holder(browse.findViewById(R.id.note_detail_rv), NoteDetailHolder.class, h -> true).tvSave.performClick();
        AppHost.waitUntil("the unsave", () -> !noteMeta(note.serverId, "liked"));

        // Buying from the detail screen records an outbound click just as the row does.
        holder(browse.findViewById(R.id.note_detail_rv), NoteDetailHolder.class, h -> true).tvBuy.performClick();
        assertEquals(note.product_page_url, started(Intent.ACTION_VIEW).getDataString());
        AppHost.waitUntil("the outbound click", () -> clicks(note.serverId) == 1);

        senders("com.android.mms");
        menu(browse, R.id.action_share);
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(note.getSharingUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** C3: a note's comments page in; a blank one is not sent, one is posted, one deleted, one flagged. */
    @Test
    public void noteCommentsPagePostDeleteAndFlag() throws Exception {
        // maya wrote the comment "Love this one!", so she can delete it; leo's comments below can
        // only be flagged.
        FragmentActivity browse = browse("maya", "maya1234");
        openZine(browse, "Green linen midi dress");
        NoteFeedHolder row = holder(browse.findViewById(R.id.zine_detail_recycler_view), NoteFeedHolder.class,
                h -> h.noteModel.product_name.equals("Linen wrap dress"));
        NoteModel note = row.noteModel;
        String leo = session("leo", "leo12345");
        // Eleven comments from leo give the note enough comments to need a second page.
        for (int i = 1; i <= 11; i++) {
            post(leo, note.commentsUrl, "comment[contents]", "Comment " + i);
        }
        row.rlNoteCard.performClick();
        waitFor(browse, NoteDetailFragment.class);
        RecyclerView list = browse.findViewById(R.id.note_detail_rv);
        // The adapter count runs one above the backend's comment count (13 rows against 12
        // comments here, 14 against 13 after posting), so both counts are checked separately
        // below.
        AppHost.waitUntil("both pages of comments", () -> scrolled(list) && list.getAdapter().getItemCount() == 13);

        View input = browse.findViewById(R.id.note_detail_comment_view);
        TextView text = input.findViewById(R.id.comment_input_text);
        // Whitespace-only text leaves the send button disabled.
        text.setText("   ");
        assertFalse(input.findViewById(R.id.comment_input_send).isEnabled());
        // The click is tried anyway, to show that no comment is sent and no row is added.
        input.findViewById(R.id.comment_input_send).performClick();
        AppHost.idle(300);
        assertEquals(13, list.getAdapter().getItemCount());
        text.setText("The sage one is lighter");
        input.findViewById(R.id.comment_input_send).performClick();
        // Both sides must agree: the backend holds one more comment and the list shows one more
        // row.
        AppHost.waitUntil("the new comment", () -> comments(note.serverId).size() == 13
                && list.getAdapter().getItemCount() == 14);
        assertTrue(comments(note.serverId).contains("The sage one is lighter"));

        // The overflow of one's own comment holds Delete as its only item.
        holder(list, CommentHolder.class, h -> h.tvContents.getText().toString().equals("Love this one!")).ibOverflowIcon.performClick();
        assertEquals(Translations.getStringFromKey("menuItemDelete"), popupItem().getTitle().toString());
        clickPopupItem();
        // Deleting removes the comment from the backend and takes its row out of the list.
        AppHost.waitUntil("the deletion", () -> !comments(note.serverId).contains("Love this one!")
                && list.getAdapter().getItemCount() == 13);

        // The overflow of another user's comment holds Flag instead.
        holder(list, CommentHolder.class, h -> h.tvContents.getText().toString().equals("Comment 3")).ibOverflowIcon.performClick();
        assertEquals(Translations.getStringFromKey("menuItemFlag"), popupItem().getTitle().toString());
        clickPopupItem();
        // flagged() finds the comment by its text, because the test never learns the comment's id.
        AppHost.waitUntil("the flag", () -> flagged("comments", "Comment 3").contains(userId("maya")));
    }

    /** C4: a multi-choice vote shows results and the voters, the poll is followed and commented on. */
    @Test
    public void pollVoteResultsVotersFollowAndComment() throws Exception {
        FragmentActivity browse = browse("leo", "leo12345");
        PollDetailFragment detail = openPoll(browse, "Which bag for every day?");
        RecyclerView list = detail.getView().findViewById(R.id.poll_detail_rv);
        // The facepile layout holds one view per voter face.
        ViewGroup pile = holder(list, FacepileViewHolder.class, h -> true).itemView.findViewById(R.id.facepileLayout);
        // The face counts as shown only once its background image is set; one voter has already
        // voted before leo.
        AppHost.waitUntil("the voter's face", () -> pile.getChildCount() == 1 && pile.getChildAt(0).getBackground() != null
                && detail.mPollModel.voters.size() == 1);
        // The comment box stays hidden until the viewer has voted.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.poll_detail_comment_view).getVisibility());

        MultiImagePollViewHolder poll = holder(list, MultiImagePollViewHolder.class, h -> true);
        poll.mAButtonRelativeLayout.performClick();
        pass(1000);
        // Voting A when one other vote is already on B gives two votes, 1 of 2 on A and on B, so A
        // and B each read 50% and C reads 0%.
        assertEquals("50%", poll.mAVoteButtonTextView.getText().toString());
        assertEquals("50%", poll.mBVoteButtonTextView.getText().toString());
        assertEquals("0%", poll.mCVoteButtonTextView.getText().toString());
        // choiceVotes gives the counts as List.toString output followed by has_voted, here "[1, 1,
        // 0] true".
        AppHost.waitUntil("the vote", () -> choiceVotes(detail.mPollModel.url).equals("[1, 1, 0] true"));
        // The holder is looked up again because the vote re-binds the list; leo's face now joins
        // the pile.
        ViewGroup newPile = holder(list, FacepileViewHolder.class, h -> true).itemView.findViewById(R.id.facepileLayout);
        assertEquals(2, newPile.getChildCount());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.poll_detail_comment_view).getVisibility());
        // After one vote the poll is no longer open to this user.
        assertFalse(detail.mPollModel.isEligibleToVote());

        menu(browse, R.id.action_follow);
        // Following a poll is read back from the poll's own JSON as is_starred.
        AppHost.waitUntil("the follow", () -> get(detail.mPollModel.url).optBoolean("is_starred"));

        View input = detail.getView().findViewById(R.id.poll_detail_comment_view);
        ((TextView) input.findViewById(R.id.comment_input_text)).setText("B is roomier");
        input.findViewById(R.id.comment_input_send).performClick();
        AppHost.waitUntil("the comment", () -> comments(detail.mPollModel.serverId).contains("B is roomier"));
        // holder() waits until a row with the new comment appears, so this line checks the list as
        // well.
        holder(list, CommentHolder.class, h -> h.tvContents.getText().toString().equals("B is roomier"));

        // Tapping the facepile opens the list of voters.
        holder(list, FacepileViewHolder.class, h -> true).itemView.findViewById(R.id.llPollFacepile).performClick();
        PollVotersItemFeedFragment voters = waitFor(browse, PollVotersItemFeedFragment.class);
        RecyclerView voterList = voters.getView().findViewById(R.id.browse_item_list_recycler_view);
        // Tapping a voter's avatar container follows that user.
        holder(voterList, UserListHolder.class, h -> h.usernameTextView.getText().toString().equals("@hunter"))
                .userImageContainerFrameLayout.performClick();
        // Reads leo's entry in the store's users map and checks that hunter's id is in its
        // following collection.
        AppHost.waitUntil("the user follow", () -> ((Collection<?>) field(((Map<?, ?>) field(store(), "users"))
                .get(userId("leo")), "following")).contains(userId("hunter")));
    }

    /** C4 rules: a binary vote counts once, the owner cannot vote but deletes, others flag. */
    @Test
    public void pollVotesOnceOwnerDeletesOthersFlag() throws Exception {
        // maya creates a binary poll with a single image choice, so hunter sees it as someone
        // else's poll.
        post(session("maya", "maya1234"), "/polls.json", "poll[poll_type]", "binary", "poll[description]",
                "Red for the party?", "poll[poll_choices_attributes][0][external_image_url]", AppConfig.getBaseUrl() + "/images/red.png");
        FragmentActivity browse = browse("hunter", "hunter123");
        PollDetailFragment detail = openPoll(browse, "Red for the party?");
        RecyclerView list = detail.getView().findViewById(R.id.poll_detail_rv);
        SingleImagePollViewHolder poll = holder(list, SingleImagePollViewHolder.class, h -> true);
        // The first tap casts the only vote: the shown share reads 100% and the counts read [0,
        // 1].
        poll.mDisagreeButtonRelativeLayout.performClick();
        pass(1000);
        assertEquals("100%", poll.mYesButtonTextView.getText().toString());
        AppHost.waitUntil("the yes vote", () -> choiceVotes(detail.mPollModel.url).equals("[0, 1] true"));
        // A second tap on the other button must not change the counts, because a vote counts once.
        poll.mAgreeButtonRelativeLayout.performClick();
        AppHost.idle(500);
        assertEquals("[0, 1] true", choiceVotes(detail.mPollModel.url));
        // For a poll hunter does not own, confirming this action flags the poll rather than
        // deleting it.
        menu(browse, R.id.action_delete);
        yes();
        AppHost.waitUntil("the flag", () -> flags("posts", detail.mPollModel.serverId).contains(userId("hunter")));
        // Going back returns to the feed, where the next poll is opened.
        browse.onBackPressed();

        // hunter owns this poll.
        PollDetailFragment own = openPoll(browse, "Should I get these sneakers in white?");
        RecyclerView ownList = own.getView().findViewById(R.id.poll_detail_rv);
        // performClick returns false when no click listener ran, so the owner's vote button does
        // nothing.
        assertFalse(holder(ownList, SingleImagePollViewHolder.class, h -> true).mAgreeButtonRelativeLayout.performClick());
        // The counts are unchanged and has_voted is false for the owner.
        assertEquals("[1, 1] false", choiceVotes(own.mPollModel.url));
        // The owner can comment without voting.
        assertEquals(View.VISIBLE, own.getView().findViewById(R.id.poll_detail_comment_view).getVisibility());
        menu(browse, R.id.action_delete);
        yes();
        pass(1000);
        // Once the poll is deleted, a GET of its URL returns an object with an error key.
        AppHost.waitUntil("the deletion", () -> get(own.mPollModel.url).has("error"));
    }

    /** C4: the pager after a poll shows each poll still to vote on. */
    @Test
    public void pollPagerShowsEveryPollToVoteOn() throws Exception {
        String maya = session("maya", "maya1234");
        // Two more binary polls from maya give the pager more polls for leo to vote on.
        for (String question : new String[]{"Gold or silver?", "Heels or flats?"}) {
            post(maya, "/polls.json", "poll[poll_type]", "binary", "poll[description]", question,
                    "poll[poll_choices_attributes][0][external_image_url]", AppConfig.getBaseUrl() + "/images/" + question.length() + ".png");
        }
        FragmentActivity browse = browse("leo", "leo12345");
        PollDetailFragment first = openPoll(browse, "Should I get these sneakers in white?");
        ViewPager pager = browse.findViewById(R.id.poll_detail_view_pager);
        List<String> shown = new ArrayList<>();
        // Page 0 is the poll that was opened, so the loop starts at the next page.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            // Jumping without a smooth scroll makes the new page current at once.
            pager.setCurrentItem(page, false);
            AppHost.idle(100);
            // Excluding the opened poll and every question already seen picks out the page just
            // shown; fragment() returns only the visible page.
            PollDetailFragment detail = waitFor(browse, PollDetailFragment.class, f -> f != first && !shownPoll(f, shown));
            AppHost.waitUntil("the poll", () -> detail.mPollModel.isValid());
            // The page must hold a valid model before its question is read.
            shown.add(detail.mPollModel.question);
        }
        // Sorting by natural order keeps the check independent of the pager's order.
        shown.sort(null);
        // Exactly three pages follow the opened poll, one for each poll still to vote on.
        assertEquals("[Gold or silver?, Heels or flats?, Which bag for every day?]", shown.toString());
    }

    /** C4: a new poll opens with its share dialog, which shares the poll image by text. */
    @Test
    public void newPollSharesItsImage() throws Exception {
        FragmentActivity browse = browse("hunter", "hunter123");
        // Creates the poll as hunter straight at the backend; its url and server_id are used
        // below.
        JSONObject created = post(session("hunter", "hunter123"), "/polls.json", "poll[poll_type]", "binary",
                "poll[description]", "Boots or sneakers?", "poll[poll_choices_attributes][0][external_image_url]", AppConfig.getBaseUrl() + "/images/b.png");
        ((BrowseActivity) browse).launchSAPActivity();
        Intent start = started(".StartPollActivity");
        // Returns RESULT_OK with the new poll's URL and type, as the creation screen does when it
        // finishes.
        shadowOf(browse).receiveResult(start, Activity.RESULT_OK, new Intent().putExtra("pollURL", created.getString("url"))
                .putExtra("pollType", PollModel.PollType.BINARY));
        PollDetailFragment detail = waitFor(browse, PollDetailFragment.class);
        // The share dialog is shown as a child fragment of the poll detail, tagged share_dialog.
        AppHost.waitUntil("the share dialog", () -> detail.getChildFragmentManager().findFragmentByTag("share_dialog") != null);
        Dialog dialog = ((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("share_dialog")).getDialog();
        // Storage permission is granted before the share, which writes the poll image to a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        senders("com.android.mms");
        dialog.findViewById(R.id.dialog_poll_share).performClick();
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the localized prefix, the question, one space and the poll's web URL
        // built from server_id.
        assertEquals(Translations.getStringFromKey("sharePollViaText") + "Boots or sneakers? "
                + AppConfig.getBaseUrl() + "/polls/" + created.getString("server_id"), share.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM points to a file that must exist and be non-empty, meaning the image was
        // written.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** C5: feed rows upvote and save a note, and a long press follows a zine and a poll. */
    @Test
    public void feedRowsUpvoteSaveAndFollow() throws Exception {
        FragmentActivity browse = browse("maya", "maya1234");
        NoteFeedHolder note = holder(browse.getWindow().getDecorView(), NoteFeedHolder.class,
                h -> h.noteModel.product_name.equals("Worn-in work boots"));
        // Upvote and save are tapped together and then checked in a single wait.
        note.upvoteView.findViewById(R.id.upvote_view_ib).performClick();
        note.tvSave.performClick();
        AppHost.waitUntil("the upvote and save", () -> noteMeta(note.noteModel.serverId, "upvoted")
                && noteMeta(note.noteModel.serverId, "liked"));
        ZineFeedHolder zine = holder(browse.getWindow().getDecorView(), ZineFeedHolder.class,
                h -> h.zineModel != null && h.zineModel.title.equals("Reading nook lamp"));
        // A long press on a zine card follows the zine.
        zine.cardView.performLongClick();
        AppHost.waitUntil("the zine follow", () -> starred(zine.zineModel.serverId));
        PollFeedHolder poll = holder(browse.getWindow().getDecorView(), PollFeedHolder.class,
                h -> h.pollModel != null && h.pollModel.question.startsWith("Should I"));
        // A long press on a poll card follows the poll, which is read back from the poll's
        // is_starred.
        poll.cardView.performLongClick();
        AppHost.waitUntil("the poll follow", () -> get(poll.pollModel.url).optBoolean("is_starred"));
    }

    /** C6: a zine's picture and a poll's pictures open full screen. */
    @Test
    public void imagesZoom() throws Exception {
        FragmentActivity browse = browse("hunter", "hunter123");
        ZineModel zine = openZine(browse, "Vintage leather boots");
        // Tapping the header image starts the image zoom screen.
        holder(browse.findViewById(R.id.zine_detail_recycler_view), ZineDetailHolder.class, h -> true).ivZineDetail.performClick();
        // The zoom screen is launched from the captured intent, so that its views can be checked.
        FragmentActivity zoom = AppHost.launch(started(".ImageZoomActivity"));
        ImageView picture = zoom.findViewById(R.id.image_zoom_ivt);
        // frame() lets 50 ms pass on each poll so the image view gets its size and can load the
        // picture.
        AppHost.waitUntil("the picture", () -> frame() && picture.getDrawable() != null);
        // The zoom screen receives the zine's image URL under ZINE_FEED_IMAGE_URL_KEY.
        assertEquals(zine.imageUrl, zoom.getIntent().getStringExtra(ImageZoomActivity.ZINE_FEED_IMAGE_URL_KEY));
        browse.onBackPressed();

        PollDetailFragment poll = openPoll(browse, "Which bag for every day?");
        // Tapping choice B's image opens every choice image in a pager.
        holder(poll.getView().findViewById(R.id.poll_detail_rv), MultiImagePollViewHolder.class, h -> true).mPollBImageView.performClick();
        FragmentActivity pictures = AppHost.launch(started(".MultipleImageZoomActivity"));
        ViewPager pager = pictures.findViewById(R.id.multiple_image_zoom_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // Three choices give three pages, and tapping B opens at index 1.
        assertEquals(1, pager.getCurrentItem());
        List<TextView> labels = new ArrayList<>();
        // Gathers every TextView in the pager, including those on pages not currently shown.
        views(pager, TextView.class, labels);
        assertTrue(labels.stream().anyMatch(label -> label.getText().toString()
                .equals(Translations.getStringFromKey("multiImagePollSecondChoice"))));
    }

    //============================================================================================
    // Host helpers
    //============================================================================================

    /** Taps the zine's card in the home feeds and returns the zine once its detail has loaded. */
    private static ZineModel openZine(FragmentActivity browse, String name) {
        // Finds the card by title in the home feed lists and scrolls down to it.
        ZineFeedHolder card = holder(browse.getWindow().getDecorView(), ZineFeedHolder.class,
                h -> h.zineModel != null && h.zineModel.title.equals(name));
        card.cardView.performClick();
        ZineDetailFragment detail = waitFor(browse, ZineDetailFragment.class);
        RecyclerView list = detail.getView().findViewById(R.id.zine_detail_recycler_view);
        // Reads the adapter's private loading flag by reflection; false means the zine and its
        // finds' metadata have arrived.
        AppHost.waitUntil("the zine and its finds' metadata", () -> !(Boolean) field(list.getAdapter(), "loading"));
        // Returns the detail fragment's model, not the card's, so the fields come from the loaded
        // detail.
        return detail.mZineModel;
    }

    /** Taps the poll's card in the home feeds and returns its detail once loaded. */
    private static PollDetailFragment openPoll(FragmentActivity browse, String question) {
        // The null check skips poll cards that are not yet bound.
        holder(browse.getWindow().getDecorView(), PollFeedHolder.class,
                h -> h.pollModel != null && h.pollModel.question.equals(question)).cardView.performClick();
        PollDetailFragment detail = waitFor(browse, PollDetailFragment.class);
        // votersUrl is checked as well, since the voters list is loaded from it.
        AppHost.waitUntil("the poll", () -> detail.mPollModel.isValid() && detail.mPollModel.votersUrl != null);
        return detail;
    }

    /**
     * A page whose question has not loaded counts as not yet shown.
     */
    private static boolean shownPoll(PollDetailFragment fragment, List<String> shown) {
        return fragment.mPollModel.question != null && shown.contains(fragment.mPollModel.question);
    }

    /** Signs in through the app and returns the BrowseActivity it opens. */
    private static FragmentActivity browse(String user, String password) {
        // Builds the sign-in email from the username.
        FragmentActivity browse = (FragmentActivity) AppHost.startSignedIn(user + "@talmefen.com", password);
        AppHost.idle(200);
        // The first SplashActivity, still alive here, also hears the user load and asks again.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            AppHost.idle(10);
        }
        // Returns the activity only after the start queue is empty, so started() later sees only
        // new intents.
        return browse;
    }

    /** The next activity the app starts with this action or class name. */
    private static Intent started(String actionOrClass) {
        // A one-element array lets the lambda hand back the intent it dequeued.
        Intent[] found = new Intent[1];
        AppHost.waitUntil(actionOrClass, () -> {
            // Each poll removes the next started intent; intents that do not match are dropped for
            // good.
            found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Matches either the exact action or a class name ending in the argument, such as
            // ".AddNoteActivity".
            return found[0] != null && (actionOrClass.equals(found[0].getAction())
                    || found[0].getComponent() != null && found[0].getComponent().getClassName().endsWith(actionOrClass));
        });
        return found[0];
    }

    /** Lets the given time pass on the main looper, for animations and delayed posts. */
    private static void pass(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // A short host idle then lets any work posted by those tasks run.
        AppHost.idle(20);
    }

    /**
     * Accepts any fragment of the type.
     */
    private static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> type) {
        return waitFor(activity, type, f -> true);
    }

    private static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> type, Predicate<T> match) {
        // Waits for a match, then looks it up again, since the wait keeps only a boolean.
        AppHost.waitUntil(type.getSimpleName(), () -> fragment(activity.getSupportFragmentManager(), type, match) != null);
        return fragment(activity.getSupportFragmentManager(), type, match);
    }

    /** The resumed fragment of the type that matches, the visible page first. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type, Predicate<T> match) {
        // Searches depth-first, checking each fragment before its child fragments.
        for (Fragment fragment : manager.getFragments()) {
            // Only resumed fragments with the user-visible hint count, so pager pages that are off
            // screen are skipped.
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getUserVisibleHint() && match.test((T) fragment)) {
                return (T) fragment;
            }
            // The list of fragments can hold null entries, which are passed over.
            T child = fragment == null ? null : fragment(fragment.getChildFragmentManager(), type, match);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Scrolls the lists under root to the first row whose holder matches. */
    private static <H extends RecyclerView.ViewHolder> H holder(View root, Class<H> type, Predicate<H> match) {
        // Each attempt appends its result, because the lambda cannot assign a local variable.
        List<H> found = new ArrayList<>();
        // List.add always returns true, so the wait succeeds only when the latest result is not
        // null.
        AppHost.waitUntil("a " + type.getSimpleName(), () -> found.add(holderOrNull(root, type, match)) && found.get(found.size() - 1) != null);
        return found.get(found.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <H extends RecyclerView.ViewHolder> H holderOrNull(View root, Class<H> type, Predicate<H> match) {
        // Lists are searched in depth-first order of the view tree, so a list higher in the tree
        // is searched first.
        List<RecyclerView> lists = new ArrayList<>();
        views(root, RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            // Re-reads the adapter on every step, since items can change while scrolling.
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
                // Scrolling to each position and idling makes the list lay out and bind that row,
                // which findViewHolderForAdapterPosition needs.
                list.scrollToPosition(position);
                AppHost.idle(10);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                // A position whose row is not laid out gives null, which isInstance rejects.
                if (type.isInstance(holder) && match.test((H) holder)) {
                    return (H) holder;
                }
            }
        }
        // The lists are left scrolled to their last searched position.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <V> void views(View view, Class<V> type, List<V> found) {
        // The root itself is included if it matches the type.
        if (type.isInstance(view)) {
            found.add((V) view);
        }
        // Children are visited in order, each one's whole subtree before its next sibling.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Scrolls the list down a little, as a user reading on does. */
    private static boolean scrolled(RecyclerView list) {
        // The return value makes it usable inside a wait condition, which then scrolls once per
        // poll.
        list.scrollBy(0, 200);
        return true;
    }

    /** Lets a frame's time pass, so views waiting for their size get it. */
    private static boolean frame() {
        // Returns true so it can run inside a wait condition.
        pass(50);
        return true;
    }

    /** Taps a toolbar action as the user does. */
    private static void menu(FragmentActivity activity, int id) {
        // The first toolbar found in the window is taken to be the screen's action bar.
        List<Toolbar> toolbars = new ArrayList<>();
        views(activity.getWindow().getDecorView(), Toolbar.class, toolbars);
        // Runs the item as a tap does, without drawing or opening the menu.
        toolbars.get(0).getMenu().performIdentifierAction(id, 0);
        AppHost.idle(50);
    }

    /** The one item of the overflow popup last shown. */
    private static MenuItem popupItem() {
        // The popups used here hold a single item, so the first item is the one to check.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0);
    }

    private static void clickPopupItem() {
        // Runs that single item as a tap does.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(popupItem().getItemId(), 0);
        AppHost.idle(50);
    }

    /** Confirms the confirmation dialog last shown. */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler and its requests start.
        AppHost.idle(50);
    }

    /** Installs apps that take shared text, as a device has them. */
    private static void senders(String... packages) {
        // Each package name becomes a ResolveInfo whose activity name is that name plus ".Share".
        for (String name : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Share";
            // The entry answers ACTION_SEND with type text/plain.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
    }

    //============================================================================================
    // Backend helpers
    //============================================================================================

    /** The backend's answer to a GET by path or absolute URL, as the signed-in user. */
    private static JSONObject get(String url) {
        try {
            // Strips the base URL, so absolute poll URLs become paths; the request runs as the
            // app's signed-in user.
            return AppHost.backendGet(url.replace(AppConfig.getBaseUrl(), ""));
        } catch (Exception e) {
            // Any failure becomes an AssertionError, which also ends a wait that calls this
            // method.
            throw new AssertionError(e);
        }
    }

    private static boolean starred(String zineId) {
        // Asks for metadata on one zine and reads liked on the first zines entry, which is the
        // follow state.
        return get("/metadata/hunts.json?ids[]=" + zineId + "&").optJSONArray("zines").optJSONObject(0).optBoolean("liked");
    }

    private static boolean noteMeta(String noteId, String key) {
        // Reads a flag such as upvoted or liked from the first notes entry.
        return get("/metadata/finds.json?ids[]=" + noteId + "&").optJSONArray("notes").optJSONObject(0).optBoolean(key);
    }

    /** The poll's vote counts by choice and whether the signed-in user has voted. */
    private static String choiceVotes(String pollUrl) {
        // For example, choices with 1, 1 and 0 votes give "[1, 1, 0] true" once the user has
        // voted.
        JSONObject poll = get(pollUrl);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < poll.optJSONArray("poll_choices").length(); i++) {
            counts.add(poll.optJSONArray("poll_choices").optJSONObject(i).optInt("vote_count"));
        }
        return counts + " " + poll.optBoolean("has_voted");
    }

    /**
     * Reads the click counter kept on the note in the store; the boxed value is unboxed to int.
     */
    private int clicks(String noteId) {
        return (int) field(((Map<?, ?>) field(store(), "notes")).get(noteId), "clicks");
    }

    /** The contents of the item's comments, as the backend holds them. */
    private List<String> comments(String parentId) {
        // Scans every comment in the store and keeps those whose parentId matches, in the map's
        // iteration order.
        List<String> contents = new ArrayList<>();
        for (Object comment : ((Map<?, ?>) field(store(), "comments")).values()) {
            if (parentId.equals(field(comment, "parentId"))) {
                contents.add((String) field(comment, "contents"));
            }
        }
        return contents;
    }

    /** The ids of the users who flagged the comment with these contents. */
    private Collection<?> flagged(String table, String contents) {
        // Returns the flags of the first item in the table whose contents match; the table is
        // given by the caller.
        for (Object item : ((Map<?, ?>) field(store(), table)).values()) {
            if (contents.equals(field(item, "contents"))) {
                return (Collection<?>) field(item, "flags");
            }
        }
        throw new AssertionError("No comment " + contents);
    }

    /** The ids of the users who flagged the item, as the backend holds them. */
    private Collection<?> flags(String table, String id) {
        // Looks the item up by id in the given table and reads its flags collection.
        return (Collection<?>) field(((Map<?, ?>) field(store(), table)).get(id), "flags");
    }

    /**
     * Searches the store's users for the username and returns that user's id.
     */
    private String userId(String username) {
        for (Object user : ((Map<?, ?>) field(store(), "users")).values()) {
            if (username.equals(field(user, "username"))) {
                return (String) field(user, "id");
            }
        }
        throw new AssertionError("No user " + username);
    }

    private Object store() {
        // Reaches through the inherited backend field to its mApi, then that object's mStore.
        return field(field(backend, "mApi"), "mStore");
    }

    private static Object field(Object target, String name) {
        // Walks up from the runtime class, so fields declared in a superclass are also found.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // setAccessible makes private fields readable.
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("No field " + name);
    }

    /** Signs another user in straight at the backend and returns the session cookie. */
    private static String session(String user, String password) throws Exception {
        // Signs the user in with a form post; get() throws if the answer sets no cookie.
        String cookie = request("POST", "/sessions.json", null, "user[email]", user + "@talmefen.com",
                "user[password]", password).headers().firstValue("Set-Cookie").get();
        // Keeps only the text before the first semicolon, so "s=abc; Path=/" becomes "s=abc", the
        // form a Cookie header needs.
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /** Posts a form as the user of the cookie and returns the answer. */
    private static JSONObject post(String cookie, String url, String... form) throws Exception {
        // Parses the body as a JSON object, such as the new poll with its url and server_id.
        return new JSONObject(request("POST", url, cookie, form).body());
    }

    /** A request of its own, outside the app's cookie jar. */
    private static HttpResponse<String> request(String method, String url, String cookie, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Reads the arguments as name and value pairs; a trailing name with no value is ignored.
        for (int i = 0; i + 1 < form.length; i += 2) {
            // Each name and value is URL-encoded, so the pair ("a", "b c") gives "a=b+c".
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // Paths get the base URL in front; anything starting with "http" is used as given.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : AppConfig.getBaseUrl() + url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, HttpRequest.BodyPublishers.ofString(body.toString()));
        // The cookie is sent only when given, so a sign-in request goes out with no session.
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        // A new client per call has no cookie handler, so only the explicit cookie is sent and any
        // Set-Cookie is left to the caller.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
