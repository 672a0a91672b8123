/*
 * Shows one user's zines as a titled profile sub-page, built on the zine feed fragment, with an
 * empty-state screen built for that user. The factory stores the user and title as arguments, and
 * onCreateView sets the toolbar title and back arrow once the view exists.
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
public class ProfileSubpageZineFragment extends ZineItemFeedFragment implements EmptyFeedView {

    private static final String ARG_MODEL = "model";

    /**
     * Stores an empty query string and, unlike the note sub-page, no cache flag; the user model is
     * kept only so getLayoutForEmptyFeed can read it back.
     */
    public static ProfileSubpageZineFragment newFeed( UserModel model, String feedURL, String title ) {
        ProfileSubpageZineFragment fragment = new ProfileSubpageZineFragment();
        Bundle args = new Bundle();
        args.putString( "queryString", "" );
        args.putString( "feedURL", feedURL );
        args.putString( "feed_title", title);
        args.putParcelable(ARG_MODEL, model);
        fragment.setArguments( args );
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Skipped when no title is set, leaving the toolbar untouched.
        if (mFeedTitle != null) {
            mStandardActivityListener.setToolbarTitle(mFeedTitle);
            mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.ARROW);
        }
        return view;
    }

    @Override
    public StandardFragment getLayoutForEmptyFeed(String feedUrl) {
        // feedUrl is ignored. The user is read back from the "model" argument.
        return NoContentProducedFragment.newInstance((UserModel)getArguments().getParcelable(ARG_MODEL), mFeedTitle);
    }
}
