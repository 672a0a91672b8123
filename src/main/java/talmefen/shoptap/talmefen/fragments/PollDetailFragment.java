/*
 * Shows one poll with its voters and its paged comments, and drives voting, commenting, following,
 * sharing, deleting and flagging from the toolbar and list callbacks. onCreateView binds the
 * views, wires the adapter and pagination listener, and queues a DownloadPollJob tagged with this
 * fragment's UUID. Results come back as bus events: onPollLoaded swaps in the fresh model and
 * starts the comments loader and the voter and comment downloads, and a CursorLoader over the
 * local comments table feeds the adapter through onLoadFinished. A vote made here is kept in
 * mHasVoted and mVotedIndex so that it can be applied again to each reloaded model. onDestroyView
 * cancels the tagged jobs and the loader and clears the handler.
 */
package talmefen.shoptap.talmefen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.TagConstraint;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.detail.PollDetailDataAdapter;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.StandardProvider;
import talmefen.shoptap.talmefen.decorations.DividerItemDecoration;
import talmefen.shoptap.talmefen.events.APIErrorEvent;
import talmefen.shoptap.talmefen.events.VoteEvent;
import talmefen.shoptap.talmefen.events.VotersEvent;
import talmefen.shoptap.talmefen.fragments.dialogs.PollShareDialog;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.helpers.PaginationHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.interfaces.PollHolderListener;
import talmefen.shoptap.talmefen.interfaces.PollShareListener;
import talmefen.shoptap.talmefen.jobs.DownloadCommentsJob;
import talmefen.shoptap.talmefen.jobs.DownloadPollJob;
import talmefen.shoptap.talmefen.jobs.DownloadVotersJob;
import talmefen.shoptap.talmefen.jobs.FlagItemJob;
import talmefen.shoptap.talmefen.jobs.PostCommentJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollChoiceModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.CommentInputView;
import talmefen.shoptap.talmefen.views.Tooltip;

public class PollDetailFragment extends StandardFragment implements LoaderManager.LoaderCallbacks<Cursor>, PollHolderListener, PollShareListener {


    /**
     * Runs the one-second re-download while waiting for a share image; it is nulled in
     * onDestroyView after its pending callbacks are removed.
     */
    private Handler mHandler;
    /**
     * Set when a comment is posted, so that the next fetchNextPage call skips one page download;
     * that call always clears it again.
     */
    private boolean mIsPostingComment;
    /**
     * True while onPollLoaded is re-downloading the poll only to wait for its share image, which
     * stops those reloads from resetting the adapter.
     */
    private boolean mIsPollingServer;
    /**
     * Adapter position to scroll to once the cursor reloads after a post; 0 means no scroll is
     * pending.
     */
    private int mNewCommentPos;
    private FabListener mFabListener;

    @Override
    public void setLocalizedStrings() {

    }

    /**
     * The model travels in the arguments Bundle under ARG_MODEL, and onCreate reads it back from
     * there.
     */
    public static PollDetailFragment newInstance(PollModel pollModel) {
        PollDetailFragment fragment = new PollDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, pollModel);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_MODEL = "poll";

    @Bind(R.id.poll_detail_rv)
    RecyclerView mRecyclerView;

    @Bind(R.id.poll_detail_header_shadow_v)
    View mHeaderShadowView;

    @Bind(R.id.poll_detail_comment_view)
    CommentInputView mCommentInputView;

    public IntentHelper mIntentHelper;

    public PollModel mPollModel;

    private PollDetailDataAdapter mPollDetailDataAdapter;
    private PaginationHelper mPaginationHelper;
    private int scrollOffsetY;
    protected JobManager mJobManager;
    /**
     * Random per-instance tag given to every download job, used both to route results and to
     * cancel the jobs in onDestroyView.
     */
    private String mFragmentUUID;
    private boolean mLoadedAdditionalData;
    private int mLoaderID;
    /**
     * Local record of the user's vote; syncPollVoteIfNeeded uses it to patch models from the
     * server that don't yet show that vote.
     */
    private boolean mHasVoted;
    private int mVotedIndex;

    private AlertDialog mAlertDialog;

    BrowseTransitionListener mBrowseTransitionListener;

    public PollDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
            mFabListener = (FabListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BrowseTransitionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPollModel = getArguments().getParcelable(ARG_MODEL);
        mFragmentUUID = UUID.randomUUID().toString();

        mIntentHelper = new IntentHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The bound views must exist before anything below uses mHeaderShadowView, mRecyclerView
        // or mCommentInputView.
        View v = inflater.inflate(R.layout.fragment_poll_detail, container, false);
        ButterKnife.bind(this,v);
        mHandler = new Handler();
        mJobManager = MainApplication.getJobManager();
        mHeaderShadowView.setVisibility(View.GONE);
        mPollDetailDataAdapter = new PollDetailDataAdapter(this);
        mPaginationHelper = new PaginationHelper(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mPollDetailDataAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(),R.drawable.comment_divider),1));
        // The adapter gets the argument model at once so the poll shows before the download ends.
        mPollDetailDataAdapter.setPollModel(mPollModel);
        mRecyclerView.addOnScrollListener(mPaginationHelper);
        mCommentInputView.setCommentInputListener(this);
        toggleCommentBoxVisiblity();
        // loadAdditionalData does nothing yet when the argument model has no comments or voters
        // URL; onPollLoaded calls it again after the full model arrives.
        loadDetailData();
        loadAdditionalData();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both alert dialogs are stored in mAlertDialog, so whichever one is open is closed here.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll listener is removed before the helper is cleaned up so that no scroll
        // callback reaches a cleaned-up helper.
        mRecyclerView.removeOnScrollListener(mPaginationHelper);
        mPaginationHelper.cleanUp();
        mPaginationHelper = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        ButterKnife.unbind(this);
        // Only jobs tagged with this fragment's UUID are cancelled; PostCommentJob and FlagItemJob
        // carry no such tag and keep running.
        mJobManager.cancelJobsInBackground(null, TagConstraint.ANY,mFragmentUUID);
        mJobManager = null;
        if (mLoadedAdditionalData) {
            getLoaderManager().destroyLoader(mLoaderID);
        }
        // Clearing the flag lets a recreated view start a new loader and new downloads.
        mLoadedAdditionalData = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBrowseTransitionListener = null;
        mFabListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_polls,menu);

        MenuItem followItem = menu.findItem(R.id.action_follow);
        if (followItem != null) {
            // The follow icon reflects the current model, so each toggle calls
            // invalidateOptionsMenu to redraw it.
            if (mPollModel != null && mPollModel.isFollowed()) {
                followItem.setIcon(R.drawable.ic_follow_dark_selected);
            } else {
                followItem.setIcon(R.drawable.ic_follow_dark);
            }
        }

        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            shareItem.setTitle(Translations.getStringFromKey("actionButtonTitleShareThis"));
        }

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (deleteItem != null) {
            // The same menu item means delete for the poll's owner and flag for anyone else;
            // onOptionsItemSelected branches the same way.
            if (mPollModel.isPollOwnedByUser()) {
                deleteItem.setTitle(Translations.getStringFromKey("menuItemDelete"));
            } else {
                deleteItem.setTitle(Translations.getStringFromKey("menuItemFlag"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_follow) {
            pollFollowButtonClicked();
        } else if (item.getItemId() == R.id.action_share) {
            sharePoll();
        } else if (item.getItemId() == R.id.action_delete) {
            if (mPollModel.isPollOwnedByUser()) {
                showPollDeletionAlertDialog();
            } else {
                showPollFlaggingAlertDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadDetailData() {
        // The result is delivered to onPollLoaded as a PollModel event.
        MainApplication.getJobManager().addJobInBackground(new DownloadPollJob(mPollModel.url, mFragmentUUID));
    }

    public void loadAdditionalData() {
        // The guard stops a second loader and a second pair of downloads when onPollLoaded calls
        // this again.
        if (mPollModel.commentsUrl != null && mPollModel.votersUrl != null && !mLoadedAdditionalData) {
            mLoadedAdditionalData = true;
            // The id is chosen anew each time the flag is cleared with the view. onLoadFinished
            // ignores any loader with a different id.
            mLoaderID = new Random().nextInt();
            getLoaderManager().initLoader(mLoaderID,null,this);
            MainApplication.getJobManager().addJobInBackground(new DownloadVotersJob(mPollModel,mFragmentUUID));
            // The comments job writes into the local comments table, which the loader started
            // above then reads back.
            MainApplication.getJobManager().addJobInBackground(new DownloadCommentsJob(mPollModel.commentsUrl,true,mFragmentUUID));
        }

    }

    public void displayShareDialog() {
        // The tag check keeps repeated calls from stacking a second share dialog over the first.
        Fragment existingDialog = getChildFragmentManager().findFragmentByTag("share_dialog");
        if (existingDialog == null) {
            try {
                PollShareDialog shareDialog = PollShareDialog.newInstance(mPollModel);
                shareDialog.show(getChildFragmentManager().beginTransaction(), "share_dialog");
            } catch (Exception e){
                StandardTracker.logException(e);
            }

        }
    }

    public void pollFollowButtonClicked() {
        if (mPollModel != null) {
            // The follow state changes only in the model here; the menu is rebuilt to show the new
            // icon.
            mPollModel.toggleIsFollowed();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Subscribe
    public void onPollVoted(VoteEvent event) {
        if (mFabListener != null && event.pollUrl.equals(mPollModel.url)) {
            toggleCommentBoxVisiblity();
        }
    }

    @Subscribe
    public void onAPIError(APIErrorEvent event) {
        // A 404 for this exact poll URL means the poll is gone, so the user is told and taken
        // back.
        if (event.statusCode == 404 && event.url.equals(mPollModel.url)) {
            mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("contentRemoved"));
            getActivity().onBackPressed();
        }
    }

    @Subscribe
    public void onVotersDownloaded(VotersEvent event) {
        // Voter results for other polls are ignored by matching on serverId.
        if (event.pollModel.serverId.equals(mPollModel.serverId)) {
            mPollDetailDataAdapter.setVoters(event.pollModel);
        }
    }

    @Subscribe
    public void onPollLoaded(PollModel pollModel) {
        // A null mRecyclerView means the view is unbound, so events arriving after onDestroyView
        // are dropped.
        if (mRecyclerView != null && pollModel.equals(mPollModel)) {
            // displayShareView is a local flag that the server copy doesn't carry, so it is copied
            // over from the old model.
            boolean displayShareView = mPollModel.displayShareView;
            mPollModel = pollModel;
            mPollModel.displayShareView = displayShareView;
            // During share-image polling the reloaded model only serves to check feedImageUrl, so
            // the adapter and arguments stay as they were.
            if (!mIsPollingServer) {
                toggleCommentBoxVisiblity();
                if (mHasVoted) {
                    syncPollVoteIfNeeded();
                }
                // Storing the fresh model in the arguments means a recreated fragment starts from
                // it rather than the original.
                getArguments().putParcelable(ARG_MODEL, mPollModel);
                mPollDetailDataAdapter.setPollModel(mPollModel);
                loadAdditionalData();
            }
            // When a share is pending, the poll is re-downloaded every second until the server
            // returns a feed image URL, and then the share dialog opens and both flags are
            // cleared.
            if (mPollModel.displayShareView) {

                if (pollModel.feedImageUrl != null) {
                    mPollModel.feedImageUrl = pollModel.feedImageUrl;
                    displayShareDialog();
                    mPollModel.displayShareView = false;
                    mIsPollingServer = false;
                } else {
                    mHandler.postDelayed(()->{
                        mIsPollingServer = true;
                        mJobManager.addJobInBackground(new DownloadPollJob(mPollModel.url, mFragmentUUID));
                    },1000);
                }
            }
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onUserClicked(UserModel userModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(userModel);
        }
    }

    @Override
    public void onImageClicked(int position) {
        if (mBrowseTransitionListener != null) {
            // Labels follow list order: with four choices they are first, second, third and third
            // again, because every choice after the second gets the third label.
            if (mPollModel.pollType == PollModel.PollType.MULTI_CHOICE) {
                ArrayList<String> urlList = new ArrayList<>();
                ArrayList<String> labelList = new ArrayList<>();

                for (PollChoiceModel pollChoice : mPollModel.pollChoiceModels) {
                    urlList.add(pollChoice.imageUrl);
                    if (urlList.size() == 1) {
                        labelList.add(Translations.getStringFromKey("multiImagePollFirstChoice"));
                    } else if (urlList.size() == 2) {
                        labelList.add(Translations.getStringFromKey("multiImagePollSecondChoice"));
                    } else {
                        labelList.add(Translations.getStringFromKey("multiImagePollThirdChoice"));
                    }
                }

                if (urlList.size() > 0) {
                    mBrowseTransitionListener.pushFullscreenMultipleImagePage(urlList, labelList, position);
                }
            } else if (mPollModel.pollChoiceModels.size() > 0) {
                mBrowseTransitionListener.pushFullscreenImagePage(mPollModel.pollChoiceModels.get(0).imageUrl);
            }
        }
    }

    @Override
    public void onVoted(int votedIndex) {
        mHasVoted = true;
        mVotedIndex = votedIndex;
        toggleCommentBoxVisiblity();
        // The sync runs only when the model doesn't already record a vote, which keeps the counts
        // from going up twice.
        if (!mPollModel.hasVoted()) {
            syncPollVoteIfNeeded();
        }
        // The current user is added to the voter list at once instead of waiting for a voters
        // download.
        mPollDetailDataAdapter.addVoter(MainApplication.getCurrentUser());
        displayTooltipIfNeeded();
    }

    @Override
    public void onTagClicked(TagModel tagModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushTagSearchPage(tagModel.getName(),false);
        }
    }

    @Override
    public void onTagLongClicked(TagModel tagModel) {
        // The follow request is sent either way; the snackbar appears only when the tag reports
        // itself selected afterwards.
        TagFollowService.fromTagName(tagModel.getName()).post();
        if (tagModel.isSelected()) {
            String message = tagModel .getName() + " " + Translations.getStringFromKey("followedTagToast");
            mFabListener.showSnackbar(message);
        }
    }

    private void toggleCommentBoxVisiblity() {
        // The comment box stays hidden while the user may still vote and appears once voting is no
        // longer open to them.
        if (mPollModel.isEligibleToVote()) {
            mCommentInputView.setVisibility(View.GONE);
        } else {
            mCommentInputView.setVisibility(View.VISIBLE);
        }
    }

    private void syncPollVoteIfNeeded() {
        // Example: with 10 total votes and the user choosing index 1, the model becomes voted, the
        // total goes to 11 and choice 1 gains one vote and the user's mark. mVotedIndex must be a
        // valid index into pollChoiceModels.
        if (!mPollModel.hasVoted() && mHasVoted) {
            mPollModel.setHasVoted(true);
            mPollModel.setTotalVoteCount(mPollModel.getTotalVoteCount() + 1);
            mPollModel.pollChoiceModels.get(mVotedIndex).userVotedForThisItem = true;
            mPollModel.pollChoiceModels.get(mVotedIndex).voteCount++;
        }
    }

    @Override
    public void onFacePileClicked() {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushPollVoters(mPollModel);
        }
    }

    @Override
    public void onCommentPosted(String commentString) {
        // The current item count is where the new comment is expected to land, and onLoadFinished
        // scrolls there after the cursor reloads.
        mNewCommentPos = mPollDetailDataAdapter.getItemCount();
        mPollDetailDataAdapter.setIsLoading(true);
        mPaginationHelper.setLoading(true);
        // Posting may add rows, so an end-of-feed state from earlier is cleared.
        mPaginationHelper.setIsAtEndOfFeed(false);
        // The post itself refreshes the list, so the page fetch that pagination triggers next is
        // skipped once.
        mIsPostingComment = true;
        mJobManager.addJob(new PostCommentJob(commentString, mPollModel.commentsUrl));
    }

    @Override
    public void onCommentDeleted() {
        mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("commentDeleted"));
    }

    @Override
    public void onCommentFlagged() {
        mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("flagSucceededText"));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Without a comments URL no loader is built and null is returned; loadAdditionalData
        // starts the loader only when the URL is present.
        if (mPollModel.commentsUrl != null) {
            // Matches rows of this poll's comment feed whose deleted column is "0".
            String[] selectionArgs = { mPollModel.commentsUrl, "0" };
            cursorLoader = new CursorLoader(getActivity(), StandardProvider.URI_COMMENTS, CommentsDB.FIELDS, "feed_url = ? AND deleted = ?", selectionArgs, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Callbacks from a loader with an older random id are ignored.
        if (loader.getId() == mLoaderID) {
            // When a page load is pending and the non-empty cursor holds exactly as many rows as
            // the adapter's view count minus two, the download added nothing new and pagination
            // stops. Example: 12 views and 10 rows mark the end, while 12 views and 15 rows do
            // not.
            if (data.getCount() == mPollDetailDataAdapter.getViewCount() - 2 && mPaginationHelper.isLoading() && data.getCount() != 0) {
                mPaginationHelper.setIsAtEndOfFeed(true);
            }
            mPollDetailDataAdapter.swapCursor(data);
            mPollDetailDataAdapter.setIsLoading(false);
            mPaginationHelper.setLoading(false);
            if (mNewCommentPos != 0) {
                mRecyclerView.scrollToPosition(mNewCommentPos);
                mNewCommentPos = 0;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mPollDetailDataAdapter.swapCursor(null);
    }

    @Override
    public void fetchNextPage() {
        // Comments are paged only after voting is over for the user, when a comments URL exists
        // and no post has just been made.
        if (!mPollModel.isEligibleToVote() && mPollModel.commentsUrl != null && !mIsPostingComment) {
            mJobManager.addJob(new DownloadCommentsJob(mPollModel.commentsUrl,mFragmentUUID));
            mPollDetailDataAdapter.setIsLoading(true);
            mPaginationHelper.setLoading(true);
        }
        mIsPostingComment = false;
    }

    @Override
    public void onScrolled (RecyclerView view,int dx,int dy) {
        // dy is summed to track the total scroll offset, since the header view's own position
        // isn't used.
        scrollOffsetY = scrollOffsetY + dy;
        View headerInfoView = view.findViewById(R.id.poll_top_section);
        if (headerInfoView != null) {
            int infoViewHeight = headerInfoView.getHeight();
            // Example: with a 300 px header, scrolls of 120 and 200 give an offset of 320, so the
            // shadow shows; scrolling back below 300 hides it.
            if (scrollOffsetY > infoViewHeight) {
                mHeaderShadowView.setVisibility(View.VISIBLE);
            } else {
                mHeaderShadowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void sharePoll() {
        // Sharing writes an image, so storage write permission is needed first; when it is missing
        // it is requested and onRequestPermissionsResult calls sharePoll again after a grant.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            mIntentHelper.sharePollImage(mPollModel,this);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, IntentHelper.PERMISSION_POLL_SHARE_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because this request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == IntentHelper.PERMISSION_POLL_SHARE_CODE) {
            sharePoll();
        }
    }

    private void showPollDeletionAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Non-cancellable, so the dialog closes only through its buttons or the dismiss in
        // onPause.
        builder.setCancelable(false);
        builder.setTitle(Translations.getStringFromKey("areYouSure"));
        builder.setMessage(Translations.getStringFromKey("warningAboutDeletingPolls"));

        builder.setPositiveButton(Translations.getStringFromKey("yesDelete"), (dialog, which) -> {
            deletePoll();
        });

        builder.setNegativeButton(Translations.getStringFromKey("noDelete"),null);

        mAlertDialog = builder.create();
        mAlertDialog.show();
        // getButton is called after show(), since the dialog's buttons are created only when it is
        // shown.
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(),R.color.dark_grey));
    }

    private void showPollFlaggingAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(Translations.getStringFromKey("flagConfirmationText"));

        builder.setPositiveButton(Translations.getStringFromKey("yesFlag"), (dialog, which) -> {
            flagPoll();
        });

        builder.setNegativeButton(Translations.getStringFromKey("noFlag"),null);

        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(),R.color.dark_grey));
    }

    private void displayTooltipIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored preference makes the tooltip appear once per install; getView() must be
        // non-null because the anchor is found in this fragment's view.
        if (!prefs.getBoolean("smallFeatureAnnouncerForContinuousVoting",false) && getView() != null) {

            RelativeLayout infoView = (RelativeLayout) getView().findViewById(R.id.poll_top_section);
            int infoHeight = infoView.getHeight();
            int imageHeight = (int) getActivity().getResources().getDimension(R.dimen.zine_detail_image_height) / 2;
            int anchorHeight = UIHelper.dpToPx(getContext(),42);

            View tooltipAnchorView = getView().findViewById(R.id.poll_feature_announcer_anchor);
            // The anchor sits 42 dp above the middle of the image below the info section. Example:
            // info 400 px, image dimension 600 px (so 300), 42 dp at density 2 is 84 px, giving y
            // = 616.
            tooltipAnchorView.setY(infoHeight + imageHeight - anchorHeight);
            new Tooltip(getContext(),Translations.getStringFromKey("pollDetailNextPollTooltip"))
                    .show(tooltipAnchorView, 5)
                    .tooltipAnchorRight();

            prefs.edit().putBoolean("smallFeatureAnnouncerForContinuousVoting", true).apply();
        }
    }

    private void deletePoll () {
        // delete() reports success as a boolean; on failure only an error snackbar is shown.
        boolean deleted = mPollModel.delete();

        if (deleted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shared element transitions are cleared so that the back navigation below runs
                // without them.
                setSharedElementEnterTransition(null);
                setSharedElementReturnTransition(null);
            }
            View overlay = mBrowseTransitionListener.getCircularRevealOverlay();
            CustomAnimation.circularReveal(getActivity().findViewById(R.id.fab), overlay, ContextCompat.getColor(getContext(),R.color.hunt_white),new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animatation) {
                    getActivity().onBackPressed();
                    mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("pollDeleted"));
                    // A new Handler is used here because back navigation can destroy this view,
                    // and onDestroyView nulls mHandler.
                    new Handler().postDelayed(() -> {
                        overlay.setVisibility(View.INVISIBLE);
                    },400);
                }
            });

        } else {
            mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("errorRemovingContent"));
        }
    }

    private void flagPoll() {
        mJobManager.addJobInBackground(new FlagItemJob(mPollModel.flagUrl));
        // The success snackbar appears as soon as the job is queued, without waiting for the job
        // to finish.
        mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("flagSucceededText"));
    }

}
