/*
 * Shows the current user's saved notes. Un-saving a note removes its row at once and offers an
 * undo snackbar that puts it back. Row positions shift by one when a saves-are-private row is
 * shown ahead of the notes. A NoteSavedEvent received through an Otto subscription refreshes the
 * whole feed on the UI thread.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;

import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseSavesDataAdapter;
import talmefen.shoptap.talmefen.events.NoteSavedEvent;
import talmefen.shoptap.talmefen.interfaces.SavesFeedListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

public class SavesItemFeedFragment extends NoteItemFeedFragment implements SavesFeedListener {

    public static SavesItemFeedFragment newFeed(String feedURL, boolean displayUpvotes) {
        SavesItemFeedFragment fragment = new SavesItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putBoolean(ARG_DISPLAY_UPVOTES, displayUpvotes);
        fragment.setArguments(args);
        return fragment;
    }

    public void noteSavedClicked(final NoteModel noteModel) {
        // pos is the on-screen row and noteIndex the model-list index; for example, a note at
        // index 2 with the private row shown gives pos 3.
        final int pos = getIndexForItem(noteModel);
        final int noteIndex = mAdapter.getModels().indexOf(noteModel);

        // A note that is not in the adapter's list is ignored.
        if (noteIndex != -1) {
            mFabListener.showSnackbar(Translations.getStringFromKey("noteUnsaved"), Translations.getStringFromKey("profileSaveUndo"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo re-adds the note only while it is still unsaved, so a second undo tap
                    // cannot insert it twice.
                    if ( !noteModel.isSaved()){
                        noteModel.toggleSaved();
                        mAdapter.addModel(noteIndex, noteModel);
                        mAdapter.notifyItemInserted(pos);
                    }
                }
            });
            noteModel.toggleSaved();
            mAdapter.removeModel(noteIndex);
            mAdapter.notifyItemRemoved(pos);

            // Removing the last note fetches the feed again rather than leaving an empty list.
            if (mAdapter.getModels().isEmpty())
                fetchFeedData();
        }
    }

    protected int getIndexForItem(ServerDataModel serverDataModel) {
        int modelIndex = mAdapter.getModels().indexOf(serverDataModel);
        return modelIndex + (CurrentUserModel.getShouldSeeSavesArePrivate() ? 1 : 0);
    }

    @Subscribe
    public void onSaveEvent(NoteSavedEvent noteSavedEvent) {
        // Events that arrive while getActivity returns null are dropped; otherwise the refresh is
        // posted to the UI thread.
        if (SavesItemFeedFragment.this.getActivity() != null) {
            SavesItemFeedFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFeed();
                }
            });
        }
    }

    @Override
    protected BrowseFeedAdapter getNoteAdapter() {
        Bundle bundle = getArguments();
        boolean displayUpvotes = bundle.getBoolean(ARG_DISPLAY_UPVOTES, false);
        // Unlike the parent, this passes the flag through unchanged.
        return new BrowseSavesDataAdapter(mDataModels, this, displayUpvotes);
    }

    public void openHubToPage(int button) {
        mBrowseTransitionListener.launchHubToPage(button);
    }

}
