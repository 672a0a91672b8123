/*
 * Shows a list of notes, with one NoteFeedHolder per model, on top of the loading and end-of-feed
 * rows of the base feed adapter. Every row uses the FEED_ITEM type and the note_feed_item layout,
 * and the upvote flag given at construction is passed to each bind.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.NoteFeedHolder;
import talmefen.shoptap.talmefen.interfaces.NoteFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

/**
 * Adapter for a feed of notes.
 */

public class BrowseNotesDataAdapter extends BrowseFeedAdapter {

    protected boolean hideUpvotes;
    protected NoteFeedListener noteFeedListener;

    public BrowseNotesDataAdapter(ArrayList<ServerDataModel> serverDataModels, NoteFeedListener noteFeedListener) {
        // Upvotes are shown unless the three-argument form is used.
        this(serverDataModels, noteFeedListener, false);
    }

    public BrowseNotesDataAdapter(ArrayList<ServerDataModel> serverDataModels, NoteFeedListener noteFeedListener, boolean hideUpvotes) {
        setModels(serverDataModels);
        this.noteFeedListener = noteFeedListener;
        this.hideUpvotes = hideUpvotes;
        updateFeedWidth();
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feed_item, parent, false);
        return new NoteFeedHolder(holderView, noteFeedListener);
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int pos) {
        // Every model at pos must be a NoteModel, or the cast fails. pos is used directly as the
        // model index, so subclasses that add rows shift it first.
        NoteFeedHolder.bindNoteFeedHolder((NoteFeedHolder) holder, (NoteModel) getModels().get(pos), hideUpvotes);
    }

    @Override
    public int getBaseViewItemForPos(int pos) {
        return FeedTypes.FEED_ITEM.ordinal();
    }

}
