/*
 * Shows a plain list of users on a white background and opens a user's profile when one is tapped.
 * The feed client is created on first request and capped at a single page. Subclasses can replace
 * the list adapter by overriding getAdapter, which onCreateView calls before attaching it to the
 * recycler.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.adapters.UserListRecyclerAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.PollDetailVotersFeedClient;
import talmefen.shoptap.talmefen.interfaces.UserClickedListener;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class UserItemFeedFragment extends ItemFeedFragment implements UserClickedListener {

    protected FeedClient mFeedClient;
    protected FeedClient mUserFeedClient;

    public static UserItemFeedFragment newFeed(String feedURL, String currentQueryString) {
        UserItemFeedFragment fragment = new UserItemFeedFragment();
        Bundle args = new Bundle();
        args.putString("feedURL", feedURL);
        args.putString("queryString", currentQueryString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view gets a white background, and the recycler loses all padding.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mAdapter = getAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPadding(0, 0,0 ,0);
        return view;
    }

    @Override
    public void setLocalizedStrings() {}

    @Override
    public void onUserClicked(UserModel userModel) {
        // Nothing happens when no transition listener is attached.
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(userModel);
        }
    }

    @Override
    protected FeedClient getFeedClient() {
        // Created once; setTotalPages(1) caps the client's total pages at one.
        if (mUserFeedClient == null) {
            mUserFeedClient = new PollDetailVotersFeedClient();
            mUserFeedClient.setTotalPages(1);
        }
        return mUserFeedClient;
    }

    protected BrowseFeedAdapter getAdapter() {
        // Subclasses override this hook; PollVotersItemFeedFragment, for one, adds the anonymous
        // vote count.
        return new UserListRecyclerAdapter(mDataModels, this);
    }

}
