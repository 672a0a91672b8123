/*
 * Lists the users who voted on a poll, titles the toolbar with the poll's total vote count, and
 * shares the poll image when the text-to-friends action fires. The poll travels as a parcelable
 * argument next to its voters URL. Both onCreate and getFeedClient read it back when it is unset,
 * so it is loaded before the adapter is built with the anonymous vote count.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;

import android.os.Bundle;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.adapters.UserListRecyclerAdapter;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseFeedAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.PollDetailVotersFeedClient;
import talmefen.shoptap.talmefen.interfaces.TextToFriendsHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;

@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.ARROW)
public class PollVotersItemFeedFragment extends UserItemFeedFragment implements TextToFriendsHolderListener {

    private static final String POLL_MODEL_KEY = "poll_model_key";
    private PollModel mPollModel;

    public static PollVotersItemFeedFragment newInstance(PollModel pollModel) {
        PollVotersItemFeedFragment fragment = new PollVotersItemFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable(POLL_MODEL_KEY, pollModel);
        args.putString("feedURL", pollModel.votersUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only when not already set, so a model already held is kept.
        if ( mPollModel == null )
            mPollModel = getArguments().getParcelable(POLL_MODEL_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPollModel != null) {
            // Exactly one vote picks the singular label: 1 gives "1 " plus the singular string,
            // while 0 or 5 take the plural one.
            String toolbarText = mPollModel.getTotalVoteCount() == 1 ?
                    mPollModel.getTotalVoteCount() + " " + Translations.getStringFromKey("pollVoterDetailPollVotersSingular") :
                    mPollModel.getTotalVoteCount() + " " + Translations.getStringFromKey("pollVoterDetailPollVotersPlural");
            mStandardActivityListener.setToolbarTitle(toolbarText);
        }
    }

    @Override
    protected FeedClient getFeedClient() {
        if (  mPollModel == null )
            mPollModel = getArguments().getParcelable(POLL_MODEL_KEY);

        // Uses mFeedClient, not the parent's mUserFeedClient, so the parent's one-page limit is
        // not applied here.
        if ( mFeedClient == null )
            mFeedClient = new PollDetailVotersFeedClient();

        return mFeedClient;
    }

    @Override
    public void onTextToFriendsClicked() {
        new IntentHelper().sharePollImage(mPollModel, this);
    }

    @Override
    protected BrowseFeedAdapter getAdapter() {
        // Depends on mPollModel being loaded; onCreate runs before onCreateView, which calls this.
        return new UserListRecyclerAdapter(mDataModels, this, mPollModel.numberOfAnonymousVotes);
    }
}
