/*
 * Search result feed that shows notes with upvotes hidden and gives sponsored notes their own view
 * type and holder. Each row's type comes from the note's isSponsored flag, and createFeedHolder
 * builds the matching holder. bindFeedItem hands the note to that holder before asking it to bind
 * itself.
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
import talmefen.shoptap.talmefen.holders.SearchResultNoteHolder;
import talmefen.shoptap.talmefen.holders.SponsoredNoteHolder;
import talmefen.shoptap.talmefen.interfaces.SearchResultNoteFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

/**
 * Note feed for search results, including sponsored notes.
 */

public class SearchNotesDataAdapter extends BrowseNotesDataAdapter {

    protected SearchResultNoteFeedListener searchResultNoteFeedListener;

    public SearchNotesDataAdapter(ArrayList<ServerDataModel> serverDataModels, SearchResultNoteFeedListener noteFeedListener) {
        // Passing true hides upvotes; the listener is also kept under its search type so the
        // search holders can be given it.
        super(serverDataModels, noteFeedListener, true);
        searchResultNoteFeedListener = noteFeedListener;
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        NoteFeedHolder holder;
        // Both branches inflate the same layout; the separate view type keeps RecyclerView from
        // reusing a sponsored holder for a plain result, or the reverse.
        if(viewType == FeedTypes.SPONSORED_NOTE_ITEM.ordinal()) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feed_item_search, parent, false);
            holder = new SponsoredNoteHolder(holderView, searchResultNoteFeedListener);
        } else {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feed_item_search, parent, false);
            holder = new SearchResultNoteHolder(holderView, searchResultNoteFeedListener);
        }
        return holder;
    }

    @Override
    public int getBaseViewItemForPos(int pos) {
        // Every model must be a NoteModel; pos indexes the model list directly because this
        // adapter adds no rows of its own.
        return ((NoteModel) getModels().get(pos)).isSponsored ? FeedTypes.SPONSORED_NOTE_ITEM.ordinal() : FeedTypes.FEED_ITEM.ordinal();
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int pos) {
        NoteModel noteModel = (NoteModel) getModels().get(pos);
        if(holder instanceof SponsoredNoteHolder) {
            SponsoredNoteHolder sponsoredNoteHolder = ((SponsoredNoteHolder) holder);
            // The note is stored on the holder first because the static bind call receives only
            // the holder.
            sponsoredNoteHolder.noteModel = noteModel;
            SponsoredNoteHolder.bindSponsoredNoteHolder(sponsoredNoteHolder);
        } else if(holder instanceof SearchResultNoteHolder) {
            SearchResultNoteHolder searchResultNoteHolder = ((SearchResultNoteHolder) holder);
            searchResultNoteHolder.noteModel = noteModel;
            SearchResultNoteHolder.bindSearchResultNoteHolder(searchResultNoteHolder);
        }
    }
}
