/*
 * Lists the followers of a user, or the users that user follows, depending on a FollowType.
 * newInstance picks the feed URL and the item cap for that type, and it turns the cache off.
 * onCreate reads the type and the user back from the arguments, and onStart uses the type to pick
 * the toolbar title. The type and the user also decide the view shown when the feed is empty.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.adapters.UserListRecyclerAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.fragments.EmptyFollowFragment;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.FollowersFeedClient;
import talmefen.shoptap.talmefen.interfaces.EmptyFeedView;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.ARROW)
public class FollowListFragment extends UserItemFeedFragment implements EmptyFeedView {

    private static final String FOLLOW_TYPE_KEY = "user_type";
    private static final String USER_MODEL_KEY = "user_model_key";

    private UserModel mUserModel;
    private FollowType mFollowType;

    public static FollowListFragment newInstance(UserModel userModel, FollowType followType) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FOLLOW_TYPE_KEY, followType);
        bundle.putParcelable(USER_MODEL_KEY, userModel);
        // Caching is turned off, so each open of the list loads fresh data.
        bundle.putBoolean("disableCache", true);
        // Only FOLLOWERS and FOLLOWING put feedURL and max_items. The cap comes from the matching
        // count, so a user with 12 followers gives max_items 12 for the FOLLOWERS list.
        switch (followType) {
            case FOLLOWERS:
                bundle.putString("feedURL", userModel.getFriendsFollowersUrl());
                bundle.putInt("max_items", userModel.getFollowersCount());
                break;
            case FOLLOWING:
                bundle.putString("feedURL", userModel.getFriendsFollowingUrl());
                bundle.putInt("max_items", userModel.getFollowedCount());
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FeedClient getFeedClient() {
        // A single FollowersFeedClient is created on first use and returned on every later call,
        // whichever follow type is shown.
        if (mUserFeedClient == null) {
            mUserFeedClient = new FollowersFeedClient();
        }
        return mUserFeedClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowType = (FollowType) getArguments().getSerializable(FOLLOW_TYPE_KEY);
        // The user is read from the arguments only while the field is still null.
        if (mUserModel == null)
            mUserModel = getArguments().getParcelable(USER_MODEL_KEY);
    }

    @Override
    protected BrowseFeedAdapter getAdapter() {
        return new UserListRecyclerAdapter(mDataModels, this);
    }

    @Override
    public void onStart() {
        // The title is set on every start, not only once, so it is applied again each time the
        // fragment returns to the foreground.
        super.onStart();
        // Update toolbar title.
        switch (mFollowType) {
            case FOLLOWERS:
                mStandardActivityListener.setToolbarTitle(Translations.getStringFromKey("followersPlural"));
                break;
            case FOLLOWING:
                mStandardActivityListener.setToolbarTitle(Translations.getStringFromKey("following"));
                break;
        }
    }

    @Override
    public StandardFragment getLayoutForEmptyFeed(String feedUrl) {
        // feedUrl is ignored. The empty view depends only on follow type and user.
        return EmptyFollowFragment.newInstance(mFollowType, mUserModel);
    }
}
