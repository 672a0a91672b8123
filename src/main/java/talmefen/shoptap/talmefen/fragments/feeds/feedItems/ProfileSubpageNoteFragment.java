/*
 * Shows one user's notes as a titled profile sub-page, with uncached feed data and an empty-state
 * screen built for that user. The factory stores the user, title and cache flag as arguments. Once
 * the note list is built, onCreateView pushes the title and a back arrow to the toolbar.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.fragments.NoContentProducedFragment;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.interfaces.EmptyFeedView;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

@FragmentStyle
public class ProfileSubpageNoteFragment extends NoteItemFeedFragment implements EmptyFeedView {

    private static final String ARG_MODEL = "model";

    /**
     * Unlike the plain note factories, this one sets "disableCache" to true and keeps the user
     * model so the empty-feed view can be built later.
     */
    public static ProfileSubpageNoteFragment newFeedWithTitle(UserModel model, String feedURL, boolean displayUpvotes, String title){
        ProfileSubpageNoteFragment fragment = new ProfileSubpageNoteFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putBoolean(ARG_DISPLAY_UPVOTES, displayUpvotes);
        args.putString("feed_title", title);
        args.putBoolean("disableCache", true);
        args.putParcelable(ARG_MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar title and arrow change only when a title is present; a null title leaves the
        // toolbar as it was.
        if (mFeedTitle != null) {
            mStandardActivityListener.setToolbarTitle(mFeedTitle);
            mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.ARROW);
        }
        return view;
    }

    @Override
    public StandardFragment getLayoutForEmptyFeed(String feedUrl) {
        // The user comes from the "model" argument, and the title is mFeedTitle; feedUrl is
        // ignored.
        return NoContentProducedFragment.newInstance((UserModel)getArguments().getParcelable(ARG_MODEL), mFeedTitle);
    }
}
