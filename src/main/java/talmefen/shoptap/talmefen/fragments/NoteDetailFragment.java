/*
 * Shows one note and its comment thread, and lets the user post, page through and act on comments.
 * The two URLs passed to `newInstance` reach `onCreate` through the arguments bundle.
 * `onCreateView` wires the RecyclerView, adapter and pagination helper and starts a CursorLoader
 * over the comments table. Each `onStart` queues jobs that download the note and the first comment
 * page. The note returns through the Otto handler `onNoteLoaded`, which fills the header. Comment
 * rows come back through the loader callbacks, which swap the cursor and settle the pagination
 * state. Posting a comment and fetching further pages both set loading flags that `onLoadFinished`
 * later clears.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.util.Random;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.detail.NoteDetailDataAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.StandardProvider;
import talmefen.shoptap.talmefen.decorations.DividerItemDecoration;
import talmefen.shoptap.talmefen.decorations.HeaderItemDecoration;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.helpers.PaginationHelper;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.interfaces.NoteHolderListener;
import talmefen.shoptap.talmefen.jobs.DownloadCommentsJob;
import talmefen.shoptap.talmefen.jobs.DownloadNoteJob;
import talmefen.shoptap.talmefen.jobs.PostCommentJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.services.OutboundService;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.views.CommentInputView;

@FragmentStyle(isSolid = false, snackbarAnchor = R.id.note_detail_coordinator)
public class NoteDetailFragment extends StandardFragment implements LoaderManager.LoaderCallbacks<Cursor>, NoteHolderListener {

    /**
     * Bundle key for the note URL. `newInstance` writes it and `onCreate` reads it back.
     */
    private static final String ARG_NOTE_MODEL_URL = "NOTE_MODEL";

    /**
     * Bundle key for the comments URL. The one-argument factory never writes it, so
     * `mNoteCommentsUrl` stays null.
     */
    private static final String ARG_NOTE_COMMENTS_URL = "NOTE_COMMENTS_URL";

    /**
     * Set from the host context in `onAttach` and cleared in `onDetach`.
     */
    private FabListener mFabListener;

    private BrowseTransitionListener mBrowseTransitionListener;

    public IntentHelper mIntentHelper;

    /**
     * Besides feeding `DownloadNoteJob`, this filters which posted NoteModel events this fragment
     * accepts.
     */
    private String mNoteModelUrl;

    /**
     * Used as the loader's `feed_url` selection argument and as the target of comment download and
     * post jobs.
     */
    private String mNoteCommentsUrl;

    @Bind(R.id.note_detail_rv)
    RecyclerView mRecyclerView;

    @Bind(R.id.note_detail_comment_view)
    CommentInputView mCommentInputView;

    @Bind(R.id.note_detail_original_zine_iv)
    ImageView mReferencedZineImageView;

    @Bind(R.id.note_detail_toolbar_extension_product_tv)
    TextView mReferencedZineTextView;

    @Bind(R.id.note_detail_toolbar_extension_found_for_tv)
    TextView mToolbarFoundForTextView;

    @Bind(R.id.overlay)
    View mOverlay;

    @Bind(R.id.note_detail_header_rl)
    View mHeaderContainerView;

    /**
     * Holds the one header offset decoration. `updateView` removes it before adding a new one, so
     * offsets never stack.
     */
    private HeaderItemDecoration mHeaderItemDecoration;

    public NoteDetailDataAdapter mNoteDetailDataAdapter;

    /**
     * Null until `onNoteLoaded` accepts a matching note, so the share action does nothing before
     * then.
     */
    public NoteModel mNoteModel;

    /**
     * Attached as a scroll listener. It is removed, cleaned up and nulled in `onDestroyView`.
     */
    private PaginationHelper mPaginationHelper;

    private MenuItem mShareActionButton;

    /**
     * Belongs to the activity's layout, not this fragment's, so it is hidden and released when
     * this view is destroyed.
     */
    private View mToolbarOverlay;

    /**
     * Adapter position to scroll to after the next load finishes. 0 means no scroll is pending.
     */
    private int mNewCommentPos;

    /**
     * Kept so `onDestroyView` can destroy the same loader it started.
     */
    private int mLoaderId;

    /**
     * Without a comments URL, `onCreateLoader` returns no loader.
     */
    public static NoteDetailFragment newInstance(final String noteModelUrl) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_MODEL_URL, noteModelUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies both URLs, enabling the comment loader and comment jobs.
     */
    public static NoteDetailFragment newInstance(final String noteModelUrl, final String noteCommentsUrl) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_MODEL_URL, noteModelUrl);
        args.putString(ARG_NOTE_COMMENTS_URL, noteCommentsUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets `onCreateOptionsMenu` add the share action.
        setHasOptionsMenu(true);

        // The host must implement both interfaces. A failed cast is rethrown with a message naming
        // them.
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
            mFabListener = (FabListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BrowseTransitionListener, FabListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentHelper = new IntentHelper();

        // Arguments are null when the fragment was not made by a factory; both URLs then stay
        // null.
        if (getArguments() != null) {
            mNoteModelUrl = getArguments().getString(ARG_NOTE_MODEL_URL);
            mNoteCommentsUrl = getArguments().getString(ARG_NOTE_COMMENTS_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        // Must run before any `@Bind` field is touched below.
        ButterKnife.bind(this, rootView);

        // Looked up through the activity because the toolbar overlay is outside this fragment's
        // layout.
        mToolbarOverlay = getActivity().findViewById(R.id.toolbar_overlay);
        mToolbarFoundForTextView.setText(Translations.getStringFromKey("noteDetailFoundFor"));

        mCommentInputView.setCommentInputListener(this);
        mNoteDetailDataAdapter = new NoteDetailDataAdapter(this);
        // Built with this fragment. It is registered as the scroll listener below and released in
        // `onDestroyView`.
        mPaginationHelper = new PaginationHelper(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mNoteDetailDataAdapter);
        // Dividers are added once here. The header offset decoration is added later, once the note
        // arrives.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.comment_divider)));
        mRecyclerView.addOnScrollListener(mPaginationHelper);

        //Random loader id so each created view gets its own loader
        mLoaderId = new Random().nextInt();
        // Because `onDestroyView` destroys this id, a recreated view starts a fresh loader under a
        // new id.
        getLoaderManager().initLoader(mLoaderId, null, this);
        return rootView;
    }

    /**
     * Neither job returns a value here. The note arrives through `onNoteLoaded`. The comments job
     * gets `true`, whereas `fetchNextPage` passes `false`.
     */
    private void loadDetailData() {
        MainApplication.getJobManager().addJobInBackground(new DownloadNoteJob(mNoteModelUrl));
        MainApplication.getJobManager().addJobInBackground(new DownloadCommentsJob(mNoteCommentsUrl, true));
    }

    /**
     * Otto calls this for every posted NoteModel while the fragment is registered on the bus,
     * hence the URL check.
     */
    @Subscribe
    public void onNoteLoaded(NoteModel noteModel) {
        //Only accept the note this fragment was opened for
        if (noteModel.url.equals(mNoteModelUrl)) {
            mNoteModel = noteModel;
            mNoteDetailDataAdapter.setNoteModel(mNoteModel);
            updateView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mFabListener.hideFab();

        mStandardActivityListener.setToolbarTitle(" ");
        setupEvents();
        // Runs on every `onStart`, so returning to the fragment re-requests the note and first
        // comment page.
        loadDetailData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the loader stops its callbacks from reaching views that are being torn down.
        getLoaderManager().destroyLoader(mLoaderId);
        // The overlay lives in the activity and would stay visible over the next screen. Dropping
        // its listener also releases the lambda holding this fragment.
        mToolbarOverlay.setVisibility(View.GONE);
        mToolbarOverlay.setOnClickListener(null);
        mToolbarOverlay = null;

        // The listener is removed before cleanup, so no scroll reaches the helper after it is
        // cleaned and nulled.
        mRecyclerView.removeOnScrollListener(mPaginationHelper);
        mPaginationHelper.cleanUp();
        mPaginationHelper = null;

        // Restores the solid, visible toolbar for whatever screen follows.
        if (mStandardActivityListener != null) {
            mStandardActivityListener.showToolbar();
            mStandardActivityListener.setToolbarSolid(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBrowseTransitionListener = null;
        mFabListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_note_detail, menu);
        // Kept so `setLocalizedStrings` can retitle the item after a language change.
        mShareActionButton = menu.findItem(R.id.action_share);
        mShareActionButton.setTitle(Translations.getStringFromKey("actionButtonTitleShareThis"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing needs a loaded note. The call falls through to super either way.
        if (id == R.id.action_share && mNoteModel != null) {

            mIntentHelper.shareWebAddress(
                    getActivity(),
                    mNoteModel.getSharingUrl(),
                    mNoteModel.url,
                    mNoteModel.product_name
            );
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLocalizedStrings() {
        // Null until the options menu has been created.
        if (mShareActionButton != null) {
            mShareActionButton.setTitle(Translations.getStringFromKey("actionButtonTitleShareThis"));
        }
    }

    /**
     * Rebuilds the header from `mNoteModel`. When the zine is null, the text and image keep their
     * previous contents.
     */
    private void updateView() {
        //The referenced zine may be null
        if (mNoteModel.zine != null) {
            mReferencedZineTextView.setText(mNoteModel.zine.title);
            MainApplication.getPicasso()
                    .load(mNoteModel.zine.imageUrl)
                    .fit()
                    .centerCrop()
                    .into(mReferencedZineImageView);
        }

        mHeaderContainerView.setOnClickListener(view -> {
            if (mBrowseTransitionListener != null) {
                mBrowseTransitionListener.pushZineDetailPage(mNoteModel.zine);
            }
        });

        // `updateView` runs for each accepted note event, so the old decoration is removed first.
        if (mHeaderItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mHeaderItemDecoration);
            mHeaderItemDecoration = null;
        }

        //Decoration sized to the header plus the toolbar height
        int headerHeight = (int)(mHeaderContainerView.getHeight() + getResources().getDimension(R.dimen.toolbar_height));
        mHeaderItemDecoration = new HeaderItemDecoration(headerHeight);
        mRecyclerView.addItemDecoration(mHeaderItemDecoration);
    }

    /**
     * Runs on every `onStart`. Each setter replaces the previous listener, so repeated calls do
     * not stack handlers.
     */
    private void setupEvents() {
        // Gaining and losing focus alternate, so each change flips the overlays on and then off
        // again.
        mCommentInputView.setOnFocusChangeListener((view, hasFocus) -> {
            toggleOverlayVisibility();
        });

        // Tapping either overlay clears focus. That fires the focus listener, which hides both
        // overlays.
        mOverlay.setOnClickListener(view -> {
            mCommentInputView.clearFocus();
        });
        mToolbarOverlay.setOnClickListener(view -> {
            mCommentInputView.clearFocus();
        });
    }

    /**
     * Flips based only on the toolbar overlay's visibility and sets `mOverlay` to match. It does
     * nothing once `mToolbarOverlay` is released.
     */
    private void toggleOverlayVisibility() {
        if (mToolbarOverlay != null) {
            if (mToolbarOverlay.getVisibility() == View.GONE) {
                mToolbarOverlay.setVisibility(View.VISIBLE);
                mOverlay.setVisibility(View.VISIBLE);

            } else {
                mToolbarOverlay.setVisibility(View.GONE);
                mOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTagClicked(TagModel tagModel) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushTagSearchPage(tagModel.getName());
        }
    }

    @Override
    public void onTagLongClicked(TagModel tagModel) {
        // Posts the follow request, then shows the snackbar only if the tag now reports itself
        // selected.
        TagFollowService.fromTagName(tagModel.getName()).post();

        if (tagModel.isSelected()) {
            String message = tagModel.getName() + " " + Translations.getStringFromKey("followedTagToast");
            mFabListener.showSnackbar(message);
        }
    }

    @Override
    public void onCommentPosted(String commentBody) {
        mCommentInputView.clearFocus();

        //Position to scroll to after load
        mNewCommentPos = mNoteDetailDataAdapter.getItemCount();

        //Update adapter to take into account new comment
        mNoteDetailDataAdapter.setIsLoading(true);
        mPaginationHelper.setLoading(true);

        //Re-enable bottom
        mPaginationHelper.setIsAtEndOfFeed(false);
        MainApplication.getJobManager().addJob(new PostCommentJob(commentBody, mNoteCommentsUrl));
    }

    @Override
    public void onCommentDeleted() {
        mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("commentDeleted"));
    }

    @Override
    public void onCommentFlagged() {
        mBrowseTransitionListener.showSnackbar(Translations.getStringFromKey("flagSucceededText"));
    }

    /**
     * Scroll events need no handling in this fragment.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onUserClicked(UserModel user) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(user);
        }
    }

    @Override
    public void noteBuyButtonClicked(NoteModel noteModel) {
        mBrowseTransitionListener.pushWebAddress(noteModel.product_page_url);

        // The product page is opened first, then the outbound service is posted with the note's
        // server id.
        new OutboundService(getActivity(), noteModel.serverId).post();
    }

    @Override
    public void noteSavedClicked(NoteModel noteModel) {
        noteModel.toggleSaved();
        // Only adapter position 0 is refreshed after toggling the saved state.
        mNoteDetailDataAdapter.notifyItemChanged(0);

        if (noteModel.isSaved()) {
            // When the note is now saved, the snackbar's action opens the current user's
            // saved-notes feed.
            mFabListener.showSnackbar(
                    Translations.getStringFromKey("saveNoteSuccess"),
                    Translations.getStringFromKey("saveNoteSuccessLink"),
                    view -> {
                        if (mBrowseTransitionListener != null) {
                            mBrowseTransitionListener.pushProfileFeed(
                                    MainApplication.getCurrentUser().getNotesSavedUrl(),
                                    ServerModelType.Note,
                                    Translations.getStringFromKey("profileSaves"),
                                    MainApplication.getCurrentUser()
                            );
                        }
                    }
            );
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Stays null when there is no comments URL, so no loader is produced.
        CursorLoader cursorLoader = null;

        if (mNoteCommentsUrl != null) {
            // Selects this feed's comments whose deleted column is 0. A null sort order leaves
            // ordering to the provider.
            String[] selectionArgs = {
                    mNoteCommentsUrl,
                    "0"
            };
            cursorLoader = new CursorLoader(
                    getActivity(),
                    StandardProvider.URI_COMMENTS,
                    CommentsDB.FIELDS,
                    "feed_url = ? AND deleted = ?",
                    selectionArgs,
                    null
            );
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //Detect reached end
        if (data.getCount() == mNoteDetailDataAdapter.getViewCount() - 1) {
            if (mPaginationHelper.isLoading()) {
                mPaginationHelper.setIsAtEndOfFeed(true);
            }
        }

        //Insert data into the adapter
        mNoteDetailDataAdapter.swapCursor(data);
        // Clears the loading state set by `onCommentPosted` or `fetchNextPage`.
        mNoteDetailDataAdapter.setIsLoading(false);

        mPaginationHelper.setLoading(false);

        //Scroll to new comment after load
        if (mNewCommentPos != 0) {
            mRecyclerView.scrollToPosition(mNewCommentPos);
            // Reset afterwards so later page loads do not jump back to this position.
            mNewCommentPos = 0;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor once the loader's data is no longer valid.
        mNoteDetailDataAdapter.swapCursor(null);
    }

    /**
     * Asks for the next page with `false`, unlike the first-page request, and marks loading so
     * `onLoadFinished` can detect the end.
     */
    @Override
    public void fetchNextPage() {
        MainApplication.getJobManager().addJob(new DownloadCommentsJob(mNoteCommentsUrl, false));
        mNoteDetailDataAdapter.setIsLoading(true);
        mPaginationHelper.setLoading(true);
    }
}
