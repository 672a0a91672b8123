/*
 * Shows notes found by a search, using a search-specific adapter that can also open zine detail
 * pages. Saving a note here toggles it in place. Only a save, not an un-save, shows a snackbar,
 * and its action opens the current user's saved-notes feed.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.view.View;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.SearchNotesDataAdapter;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.interfaces.SearchResultNoteFeedListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class SearchResultNoteItemFeedFragment extends NoteItemFeedFragment implements SearchResultNoteFeedListener {

    /**
     * No display-upvotes flag is stored, since the search adapter built in getNoteAdapter takes no
     * such flag.
     */
    public static SearchResultNoteItemFeedFragment newFeed(String feedURL) {
        SearchResultNoteItemFeedFragment fragment = new SearchResultNoteItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultNoteItemFeedFragment newFeed(String feedURL, String currentQueryString) {
        SearchResultNoteItemFeedFragment fragment = new SearchResultNoteItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putString("queryString", currentQueryString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void noteSavedClicked(NoteModel noteModel) {
        // The row stays in the list; it is only redrawn at its current position.
        int pos = mAdapter.getModels().indexOf(noteModel);
        noteModel.toggleSaved();
        mAdapter.notifyItemChanged(pos);
        if (noteModel.isSaved()) {
            mFabListener.showSnackbar(Translations.getStringFromKey("saveNoteSuccess"), Translations.getStringFromKey("saveNoteSuccessLink"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snackbar action does nothing when no transition listener is attached;
                    // otherwise it pushes a Note feed from the current user's saved-notes URL,
                    // titled with the translated profile-saves label.
                    if (mBrowseTransitionListener != null) {
                        String title = Translations.getStringFromKey("profileSaves");
                        mBrowseTransitionListener.pushProfileFeed(MainApplication.getCurrentUser().getNotesSavedUrl(), ServerModelType.Note, title, MainApplication.getCurrentUser());
                    }
                }
            });
        }
    }


    @Override
    protected BrowseFeedAdapter getNoteAdapter() {
        // Overrides the parent's hook, so the upvote argument is never read for this fragment.
        return new SearchNotesDataAdapter(mDataModels, this);
    }

    @Override
    public void goToZineDetail(ZineModel zineModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushZineDetailPage(zineModel);
        }
    }

}
