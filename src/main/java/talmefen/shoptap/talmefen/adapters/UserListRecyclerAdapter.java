/*
 * Lists users as rows in one of two setups. The poll constructor sets the fragment as both click
 * and header listener, which adds a header row at position 0 and shifts every model down by one;
 * the standard constructor leaves the header listener null, so rows map directly to models.
 * getViewCount, getBaseViewItemForPos and bindFeedItem all test the same header listener, so they
 * must stay in agreement on that offset.
 */
package talmefen.shoptap.talmefen.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.FollowListFragment;
import talmefen.shoptap.talmefen.fragments.feeds.feedItems.PollVotersItemFeedFragment;
import talmefen.shoptap.talmefen.holders.TextToFriendsHolder;
import talmefen.shoptap.talmefen.holders.UserListHolder;
import talmefen.shoptap.talmefen.interfaces.TextToFriendsHolderListener;
import talmefen.shoptap.talmefen.interfaces.UserClickedListener;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class UserListRecyclerAdapter extends BrowseFeedAdapter {
    private UserClickedListener mUserClickedListener;
    private TextToFriendsHolderListener mTextToFriendsHolderListener;
    /**
     * Count passed to the header row; -1 leaves the header unbound.
     */
    private int mNumberOfAnonVotes = 0;
    /**
     * Passed to every UserListHolder; stays null for the standard constructor unless the listener
     * is a FollowListFragment.
     */
    private String trackingString;

    //Poll Listview type
    public UserListRecyclerAdapter (ArrayList<ServerDataModel> models, PollVotersItemFeedFragment pollVotersItemFeedFragment, int nAnonymousVotes) {
        setModels(models);
        mUserClickedListener = pollVotersItemFeedFragment;
        mTextToFriendsHolderListener = pollVotersItemFeedFragment;
        mNumberOfAnonVotes = nAnonymousVotes;
        updateFeedWidth();
        trackingString = "Voters List";
    }

    //Standard Constructor
    public UserListRecyclerAdapter (ArrayList<ServerDataModel> models, UserClickedListener userClickedListener) {
        setModels(models);
        mUserClickedListener = userClickedListener;
        if (userClickedListener instanceof FollowListFragment) {
            trackingString = "Profile List";
        }
        updateFeedWidth();
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // The header layout is used only for HEADER_ITEM, which getBaseViewItemForPos gives only
        // for position 0 in poll mode.
        if (viewType == FeedTypes.HEADER_ITEM.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_text_to_friends, parent, false);
            holder = new TextToFriendsHolder(view, mTextToFriendsHolderListener);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_user_list, parent, false);
            holder = new UserListHolder(itemView, mUserClickedListener);
            ((UserListHolder)holder).setTrackingString(trackingString);
        }

        return holder;
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextToFriendsHolder) {
            TextToFriendsHolder textToFriendsHolder = (TextToFriendsHolder)  holder;

            // -1 skips binding, leaving the header as it was created or last bound.
            if (mNumberOfAnonVotes != -1) {
                textToFriendsHolder.bindTextToFriendsData(mNumberOfAnonVotes);
            }
        }
        else    //User Holder
        {
            UserListHolder userListHolder = (UserListHolder) holder;
            // In poll mode position 0 is the header, so position 3 shows model 2; otherwise
            // position 3 shows model 3.
            userListHolder.bindUserListHolder(userListHolder, mTextToFriendsHolderListener != null ? (UserModel) getModel(position - 1) : (UserModel) getModel(position));
        }
    }

    @Override
    public int getBaseViewItemForPos(int position) {
        // With a header listener, position 0 is HEADER_ITEM and every other position FEED_ITEM;
        // without one, every position is FEED_ITEM.
        return (mTextToFriendsHolderListener != null) ? position == 0 ? FeedTypes.HEADER_ITEM.ordinal() :  FeedTypes.FEED_ITEM.ordinal() :  FeedTypes.FEED_ITEM.ordinal();
    }

    public ServerDataModel getModel(int position) {
        return getModels().get(position);
    }

    @Override
    public int getViewCount() {
         // Adds one for the header row in poll mode, so 5 voters give 6 positions.
         return (mTextToFriendsHolderListener != null) ? super.getViewCount() + 1 : super.getViewCount();
    }
}
