/*
 * Shows a vertical list of note cards and routes taps on them through mBrowseTransitionListener. A
 * save tap flips the note's saved flag and redraws its row. A buy tap posts an outbound hit and
 * opens the product page. A user or card tap pushes a profile or detail screen. The factories pack
 * the feed URL and an upvote flag into the arguments, which getNoteAdapter reads when onCreateView
 * builds the adapter; subclasses swap the adapter by overriding getNoteAdapter.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseNotesDataAdapter;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.NoteFeedClient;
import talmefen.shoptap.talmefen.interfaces.NoteFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.services.OutboundService;

public class NoteItemFeedFragment extends ItemFeedFragment implements NoteFeedListener {

    private NoteFeedClient noteFeedClient;
    public static final String ARG_DISPLAY_UPVOTES = "UPVOTES";


    /**
     * Arguments use plain string keys, so "feedURL" and "queryString" must match wherever they are
     * read back; this variant stores no query string.
     */
    public static NoteItemFeedFragment newFeed(String feedURL, boolean displayUpvotes){
        NoteItemFeedFragment fragment = new NoteItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putBoolean(ARG_DISPLAY_UPVOTES, displayUpvotes);
        fragment.setArguments(args);
        return fragment;
    }

    public static NoteItemFeedFragment newFeed(String feedURL, boolean displayUpvotes, String currentQueryString){
        NoteItemFeedFragment fragment = new NoteItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putString("queryString", currentQueryString);
        args.putBoolean(ARG_DISPLAY_UPVOTES, displayUpvotes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter must exist before setAdapter below; building it through getNoteAdapter lets
        // subclasses put in their own list adapter.
        mAdapter = getNoteAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public FeedClient getFeedClient() {
        // Created on first call and kept, so later calls return the same client.
        if (noteFeedClient == null)
            noteFeedClient = new NoteFeedClient();
        return noteFeedClient;
    }

    public void noteSavedClicked(NoteModel noteModel) {
        // The position is looked up first so the same row can be redrawn after the saved flag
        // flips.
        int pos = mAdapter.getModels().indexOf(noteModel);
        noteModel.toggleSaved();
        mAdapter.notifyItemChanged(pos);
    }

    public void upvoteClicked(NoteModel noteModel) {

    }


    public void noteBuyButtonClicked(NoteModel noteModel) {
        if (mBrowseTransitionListener != null) {
            // The outbound post and the navigation are both skipped when no transition listener is
            // attached; the post, keyed by the note's server id, goes first.
            new OutboundService(getActivity(), noteModel.serverId).post();
            mBrowseTransitionListener.pushWebAddress(noteModel.product_page_url);
        }
    }

    public void noteUserButtonClicked(UserModel userModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(userModel);
        }
    }

    public void noteCardClicked(NoteModel noteModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushNoteDetailPage(noteModel);
        }
    }

    protected BrowseFeedAdapter getNoteAdapter() {
        Bundle bundle = getArguments();
        // Needs arguments from a newFeed factory; a missing flag counts as false. The adapter gets
        // the negation, so displayUpvotes true passes false.
        boolean displayUpvotes = bundle.getBoolean(ARG_DISPLAY_UPVOTES, false);
        return new BrowseNotesDataAdapter(mDataModels, this, !displayUpvotes);

    }

}
