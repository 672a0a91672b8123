/*
 * Shows one zine and its related notes in a pull-to-refresh list, and handles follow, share, note,
 * tag and add-a-note actions, plus delete, disconnect or flag from an overflow menu. mNoteModels
 * holds the zine model at index 0 with related notes after it. loadDetailData fills that list
 * through ZineDetailFeedClient, and refreshDisplay hands it to ZineDetailDataAdapter. onCreate
 * reads the zine from the arguments, onCreateView binds views and builds the list and adapter
 * once, and onStart creates the feed client on the first start, reruns a refresh after the
 * add-a-note flow and installs the floating action button options. The pull-to-refresh
 * isRefreshing state decides whether a load rebuilds the list or extends it, and the scroll
 * position picks a solid or transparent toolbar and dark or white menu icons.
 */
package talmefen.shoptap.talmefen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.path.android.jobqueue.JobManager;

import org.json.JSONObject;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.detail.ZineDetailDataAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.decorations.FooterItemDecoration;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.Common;
import talmefen.shoptap.talmefen.helpers.FeedFragmentScroll;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.ZineDetailFeedClient;
import talmefen.shoptap.talmefen.holders.ZineDetailHolder;
import talmefen.shoptap.talmefen.interfaces.ZineDetailListener;
import talmefen.shoptap.talmefen.jobs.DeleteItemJob;
import talmefen.shoptap.talmefen.jobs.DisconnectZineJob;
import talmefen.shoptap.talmefen.jobs.FlagItemJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.services.OutboundService;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.fab.FloatingActionOption;
import talmefen.shoptap.talmefen.views.fab.FloatingOptionListener;

/**
 * Implements ZineDetailListener so list rows can call back into this fragment;
 * mStandardActivityListener, mFabListener and mBrowseTransitionListener are inherited fields it
 * relies on.
 */
@FragmentStyle(isSolid = false)
public class ZineDetailFragment extends FabFragment implements ZineDetailListener {

    /**
     * Bundle key under which newInstance stores the zine parcelable and onCreate reads it back.
     */
    private static final String ARG_MODEL = "zine";

    private FeedFragmentScroll mFeedFragmentScroll;
    /**
     * Set when the add-a-note flow starts, so the next onStart shows the spinner and reloads the
     * feed once.
     */
    private boolean mRefreshOnStart;
    /**
     * Last dialog from the overflow actions, kept so onPause can dismiss it and the flag and
     * disconnect handlers can close it.
     */
    protected AlertDialog mAlertDialog;
    protected JobManager mJobManager;
    /**
     * Kept so onPause can dismiss a popup that is still open.
     */
    protected PopupMenu mZineDetailOverflowMenu;

    public IntentHelper mIntentHelper;

    /**
     * Use this rather than the bare constructor; without the arguments bundle, onCreate leaves
     * mZineModel null.
     */
    public static ZineDetailFragment newInstance(ZineModel item) {
        ZineDetailFragment fragment = new ZineDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by ButterKnife in onCreateView and cleared by unbind in onDestroyView, so both are null
     * while no view exists.
     */
    @Bind(R.id.zine_detail_recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.zine_detail_swipe_refresh_layout) SwipeRefreshLayout mPullToRefreshLayout;

    ZineDetailDataAdapter mZineDetailDataAdapter;
    private ZineDetailFeedClient mFeedClient;

    /**
     * Replaced by the server's copy on each successful load, and always stored at index 0 of
     * mNoteModels at the same time.
     */
    public ZineModel mZineModel;
    /**
     * Index 0 is the zine and the rest are related notes; it is not cleared in onDestroyView, so a
     * recreated view shows the same rows.
     */
    public ArrayList<ServerDataModel> mNoteModels;

    /**
     * Overlay used for the white reveal after delete or disconnect; it is looked up without
     * ButterKnife.
     */
    View mCircularRevealOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentHelper = new IntentHelper();
        if (getArguments() != null) {
            // Stays null when the fragment was created without arguments.
            mZineModel = getArguments().getParcelable(ARG_MODEL);
        }
        mJobManager = MainApplication.getJobManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zine_detail, container, false);
        ButterKnife.bind(this, view);
        // Fetched again here because onDestroyView sets it to null, and a view recreated from the
        // back stack does not pass through onCreate.
        mJobManager = MainApplication.getJobManager();

        // Build array list for recycler view; requires detail model with image metadata.
        if (mNoteModels == null) {
            // Built only on the first view creation; a later onCreateView reuses the list with the
            // notes already loaded.
            mNoteModels = new ArrayList<>();
            mNoteModels.add(0, mZineModel);
        }

        // Ensure loading cursor shows up at first launch.
        if (mZineDetailDataAdapter == null) {
            // The adapter is likewise created once, so its loading row shows only on the first
            // launch; later views reattach the same adapter.
            mZineDetailDataAdapter = new ZineDetailDataAdapter(mNoteModels, this);
            mZineDetailDataAdapter.setIsLoading(true);
        }

        mRecyclerView.setAdapter(mZineDetailDataAdapter);
        // Must stay a LinearLayoutManager, because scrolledBelowZineDetailImage casts the layout
        // manager to that type.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The integer resource is in dp and is converted to pixels for the footer gap below the
        // last row.
        int bottom = UIHelper.dpToPx(MainApplication.getContext(), getResources().getInteger(R.integer.zine_detail_bottom_padding));
        mRecyclerView.addItemDecoration(new FooterItemDecoration(bottom));

        // Takes this fragment as its callback target, and is removed and cleaned up in
        // onDestroyView.
        mFeedFragmentScroll = new FeedFragmentScroll(this);
        mRecyclerView.addOnScrollListener(mFeedFragmentScroll);

        UIHelper.setSwipeRefreshColorScheme(mPullToRefreshLayout);

        mCircularRevealOverlay = view.findViewById(R.id.colored_reveal_overlay_v);

        // Must run after ButterKnife.bind, since it installs listeners on both bound views.
        setupEvents();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Dark icons once the header image has scrolled away, and white icons while the image is
        // under the toolbar. The menu is rebuilt on every invalidateOptionsMenu, for example after
        // a follow or a load.
        inflater.inflate(scrolledBelowZineDetailImage() ? R.menu.menu_zine_detail : R.menu.menu_zine_detail_white, menu);

        MenuItem follow = menu.findItem(R.id.action_follow);
        if (follow != null) {
            follow.setTitle(Translations.getStringFromKey("actionButtonTitleFollowZine"));
            // Only the followed state gets a selected icon; otherwise the icon from the inflated
            // menu stays.
            if (mZineModel != null && mZineModel.isFollowed()) {
                if (scrolledBelowZineDetailImage()) {
                    follow.setIcon(R.drawable.ic_follow_dark_selected);
                } else {
                    follow.setIcon(R.drawable.ic_follow_white_selected);
                }
            }
        }

        MenuItem share = menu.findItem(R.id.action_share);
        if (share != null) {
            share.setTitle(Translations.getStringFromKey("actionButtonTitleShareThis"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed client and the first load happen once per fragment instance, so returning from
        // another page does not reload unless mRefreshOnStart is set.
        if (mFeedClient == null) {
            mFeedClient = new ZineDetailFeedClient();
            loadDetailData(); // modifies adapter dataset
        }
        // The flag is cleared before the reload, so each add-a-note launch triggers exactly one
        // refresh.
        if (mRefreshOnStart) {
            mRefreshOnStart = false;
            // The spinner is set first so loadDetailData sees isRefreshing and rebuilds the list
            // rather than appending to it.
            mPullToRefreshLayout.setRefreshing(true);
            refreshFeed();
        }
        // The toolbar style is matched to the current scroll position each time the page becomes
        // visible.
        if (scrolledBelowZineDetailImage()) {
            mStandardActivityListener.setToolbarSolid(true);
        } else {
            mStandardActivityListener.setToolbarSolid(false);
        }

        // Define Floating Action Options
        ArrayList<FloatingActionOption> options = new ArrayList<>();
        // First option: a blue circular reveal, then the add-a-note flow with the clipboard text
        // as its link, then the option menu and overlay are closed.
        options.add(new FloatingActionOption.Builder()
                .setIconRes(R.drawable.ic_paste)
                .setColorRes(R.color.hunt_blue)
                .setOnClickListener(new FloatingOptionListener() {
                    @Override
                    public void onFabOptionClicked(View view) {
                CustomAnimation.circularReveal(view, mBrowseTransitionListener.getCircularRevealOverlay(), ContextCompat.getColor(getContext(), R.color.hunt_blue), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        launchAddANoteFlow(Common.getClipboardText(getActivity()));
                        mFabListener.toggleFabOptionsAndOverlay();
                    }
                });
            }
        })
                .create());
        // Second option: the same reveal, but the add-a-note flow starts with no link.
        options.add(new FloatingActionOption.Builder()
                .setIconRes(R.drawable.ic_search)
                .setColorRes(R.color.hunt_blue)
                .setOnClickListener(new FloatingOptionListener() {
                    @Override
                    public void onFabOptionClicked(View view) {
                        CustomAnimation.circularReveal(view, mBrowseTransitionListener.getCircularRevealOverlay(), ContextCompat.getColor(getContext(), R.color.hunt_blue), new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                launchAddANoteFlow(null);
                                mFabListener.toggleFabOptionsAndOverlay();
                            }
                        });
                    }
                })
                .create());

        mFabListener.setFabOptions(options);
        mFabListener.setFabClickHandler(new FloatingOptionListener() {
            @Override
            public void onFabOptionClicked(final View view) {
                // Check clipboard contents upon click.
                String clipboardContents = Common.getClipboardText(getActivity());

                // If this is not a URL, display AAN flow.
                if (!clipboardContents.startsWith("http")) {
                    CustomAnimation.circularReveal(view, mBrowseTransitionListener.getCircularRevealOverlay(), ContextCompat.getColor(getContext(), R.color.hunt_blue), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            launchAddANoteFlow(null);
                        }
                    });
                } else {
                    mFabListener.toggleFabOptionsAndOverlay();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs and popups are closed on pause so none stay on screen after the fragment leaves.
        // The references are cleared, so the next action builds new ones.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mZineDetailOverflowMenu != null) {
            mZineDetailOverflowMenu.dismiss();
            mZineDetailOverflowMenu = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll listener is removed before unbind, while mRecyclerView is still set.
        mRecyclerView.removeOnScrollListener(mFeedFragmentScroll);
        mFeedFragmentScroll.cleanUp();
        mFeedFragmentScroll = null;
        mPullToRefreshLayout.setOnRefreshListener(null);
        ButterKnife.unbind(this);

        // Leaves the toolbar shown and solid for the next page, since scrolling here may have
        // hidden it or made it transparent.
        if (mStandardActivityListener != null) {
            mStandardActivityListener.showToolbar();
            mStandardActivityListener.setToolbarSolid(true);
        }
        mJobManager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBrowseTransitionListener = null;
    }

    ///////////////
    // Helpers //
    /////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share passes the sharing URL together with the zine url and title. Each branch falls
        // through to super.
        if (item.getItemId() == R.id.action_share) { // Share Zine
            mIntentHelper.shareWebAddress(getActivity(), mZineModel.getSharingUrl(), mZineModel.url, mZineModel.title);
        } else if (item.getItemId() == R.id.action_follow) { // Follow Zine
            zineFollowButtonClicked();
        } else if (item.getItemId() == R.id.action_overflow) {
            handleZineDetailOverflowMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("zineDetailPageTitle");
    }

    /**
     * Stops the spinner, pushes mNoteModels into the adapter and rebuilds the menu so the follow
     * icon matches the loaded model. It does nothing once the view is gone.
     */
    final void refreshDisplay() {
        if (mZineDetailDataAdapter != null && mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
            mZineDetailDataAdapter.setModels(mNoteModels);
            getActivity().invalidateOptionsMenu();
        }
    }

    private void setupEvents() {
        // SwipeRefreshLayout listener
        mPullToRefreshLayout.setOnRefreshListener(() -> refreshFeed());

        // Always show Toolbar when touch listener inside Zine detail's RecyclerView is invoked.
        mRecyclerView.setOnTouchListener((view, event) -> {
            mStandardActivityListener.showToolbar();
            // Returning false leaves the touch unconsumed, so the list still scrolls.
            return false;
        });
    }

    public void loadDetailData() {
        // Loads by the zine url. The handler below decides whether the results replace or extend
        // mNoteModels.
        mFeedClient.getFeed(mZineModel.url, null, new FeedClient.FeedClientMetaDataResponseHandler() {
            @Override
            public void onSuccess(ServerDataModel zine, ArrayList<ServerDataModel> relatedNotes) {
                if (zine != null && relatedNotes != null) {
                    // A null layout means the view was destroyed before the response arrived, so
                    // the data is dropped and refreshDisplay is skipped.
                    if (mPullToRefreshLayout == null) { return; }

                    // mNoteModels is the same singular detail model & then all related models, we're refreshing metadata
                    // onto that detail model (_Zine_Detail_Model) && then extending related notes data to that.
                    // But if load has been refreshed, need to add Zine detail back to mNoteModels.
                    mZineModel = (ZineModel) zine;

                    // Example: with the zine and 10 notes shown, a pull-to-refresh clears the list
                    // and puts the new zine in front of the returned notes, giving the zine plus
                    // the new notes only. A next-page load replaces index 0 and appends, giving
                    // the zine, the 10 old notes and the new ones.
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mNoteModels.clear();
                        relatedNotes.add(0, mZineModel);
                    } else {
                        mNoteModels.set(0, mZineModel); // holds Zine detail info at index 0 but it's refreshed with the new info received from JSON.
                    }
                    mNoteModels.addAll(relatedNotes);
                }
                // Runs even when the zine or notes came back null, so the spinner still stops.
                refreshDisplay(); // after data has been built
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                refreshDisplay();
            }

            @Override
            public void onFinish() {
                // Clears the loading row turned on by onCreateView or fetchNextPage.
                mZineDetailDataAdapter.setIsLoading(false);
            }

            @Override
            public void onMetadataLoaded() {
                // Metadata updates can touch any row, so the whole list is redrawn.
                mZineDetailDataAdapter.notifyDataSetChanged();
            }
        });
    }

    final void launchAddANoteFlow(String link) {
        // Needs the browse listener and the zine's add URL. Without them nothing starts and no
        // refresh is scheduled for the next onStart.
        if (mBrowseTransitionListener != null && mZineModel != null && mZineModel.addFindURL != null) {
            mBrowseTransitionListener.startAANFlow(link, mZineModel.addFindURL);
            mRefreshOnStart = true;
        }
    }

    private boolean scrolledBelowZineDetailImage() {
        boolean result = false;
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Counts as scrolled when the header row at position 0 is off screen or a row past
            // position 2 is visible. First 0 and last 3 gives true; first 0 and last 2 gives
            // false.
            if (layoutManager.findFirstVisibleItemPosition() > 0 || layoutManager.findLastVisibleItemPosition() > 2) { // may need to adjust based on zine detail image height maybe
                result = true;
            }
        }
        return result;
    }

    @Override
    public int getFabColor() {
        return ContextCompat.getColor(getContext(), R.color.hunt_blue);
    }

    @Override
    public void setLocalizedStrings() {
        // Menu titles come from Translations, so rebuilding the menu applies the new strings.
        getActivity().invalidateOptionsMenu();
    }

    ////////////////////////
    // User Interactions //
    //////////////////////

    @Override
    public void noteUserButtonClicked(UserModel user) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushProfileForUser(user);
        }
    }

    @Override
    public void noteCardClicked(NoteModel note) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushNoteDetailPage(note);
        }
    }

    @Override
    public void noteSavedClicked(NoteModel model) {
        // The index is found before toggling, and that row is then redrawn with the new saved
        // state.
        int index = mNoteModels.indexOf(model);
        model.toggleSaved();
        mZineDetailDataAdapter.notifyItemChanged(index);

        // The snackbar appears only after saving, not after unsaving; its link opens the current
        // user's saved-notes feed.
        if (model.isSaved()) {
            mFabListener.showSnackbar(Translations.getStringFromKey("saveNoteSuccess"), Translations.getStringFromKey("saveNoteSuccessLink"), v -> {
                if (mBrowseTransitionListener != null) {
                    mBrowseTransitionListener.pushProfileFeed(MainApplication.getCurrentUser().getNotesSavedUrl(), ServerModelType.Note, Translations.getStringFromKey("profileSaves"), MainApplication.getCurrentUser());
                }
            });
        }
    }

    @Override
    public void ftueCardClicked(int which) {
       if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.launchHubToPage(which);
       }
    }

    @Override
    public void upvoteClicked(NoteModel note) {}

    @Override
    public void tagClicked(String slug) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushTagSearchPage(slug);
        }
    }

    @Override
    public void zineFollowButtonClicked() {
        // Only the local model is toggled. Row 0 redraws the header, and the menu rebuild swaps
        // the follow icon.
        if (mZineModel != null && mZineDetailDataAdapter != null) {
            mZineModel.toggleIsFollowed();
            mZineDetailDataAdapter.notifyItemChanged(0);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void zineDetailImageClicked() {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushFullscreenImagePage(mZineModel.imageUrl);
        }
    }

    @Override
    public void zineAAFBannerClicked(final ZineDetailHolder holder) {
        // Prevent user from seeing again.
        CurrentUserModel.setShouldSeeAAFOnboarding(false);
        // Fades the banner out over 250 ms, then sets it to GONE so it no longer takes space in
        // the row.
        holder.aafBanner.animate()
                .alpha(0)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        holder.aafBanner.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void noteBuyButtonClicked(NoteModel model) {
        // Opens the note's product page and posts an outbound event with the note's server id.
        mBrowseTransitionListener.pushWebAddress(model.product_page_url);
        new OutboundService(getActivity(), model.serverId).post();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Hide toolbar when scrolling down, show it otherwise.
        if (dy > 0) { mStandardActivityListener.hideToolbar(); } else { mStandardActivityListener.showToolbar(); }
        if (scrolledBelowZineDetailImage()) {
            mStandardActivityListener.setToolbarSolid(true);
        } else {
            mStandardActivityListener.setToolbarSolid(false);
        }
    }

    @Override
    public void fetchNextPage() {
        // Does nothing before onStart has created the client, or once the client reports the end
        // of the feed.
        if (mFeedClient != null && !mFeedClient.isAtEndOfFeed()) {
            mZineDetailDataAdapter.setIsLoading(true);
            loadDetailData();
        }
    }

    /**
     * Resets the client's paging before loading. Callers show the spinner first, which makes
     * loadDetailData rebuild the list.
     */
    final void refreshFeed() {
        mFeedClient.reset();
        loadDetailData();
    }

    /////////////////////////
    // Tag Interactions   //
    ///////////////////////

    @Override
    public void onTagClicked(TagModel tag) {
        if (mBrowseTransitionListener != null) {
            mBrowseTransitionListener.pushTagSearchPage(tag.getName(), false);
        }
    }

    @Override
    public void onTagLongClicked(TagModel tag) {
        // The snackbar depends on the tag's selected state, but the follow post is sent in both
        // cases.
        if (tag.isSelected()) {
            mFabListener.showSnackbarDelayed(tag.getName()+" "+Translations.getStringFromKey("followedTagToast"));
        }
        TagFollowService.fromTagName(tag.getName()).post();
    }

    /////////////////////////
    // Zine Deletion/Flag //
    ///////////////////////

    private void handleZineDetailOverflowMenu() {
        // The anchor is the toolbar's overflow action view, found in the activity rather than this
        // fragment's layout.
        final View overflowButton = getActivity().findViewById(R.id.action_overflow);
        // Now we also have to prep the UI for displaying the overflow menu
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mZineDetailOverflowMenu = new PopupMenu(overflowButton.getContext(),
                    overflowButton,
                    Gravity.RIGHT);
        } else {
            mZineDetailOverflowMenu = new PopupMenu(overflowButton.getContext(),
                    overflowButton);
        }
        // The first item of the inflated menu is reused as the only action. A creator with zero or
        // fewer finds gets delete, a creator with finds gets disconnect, and any other user gets
        // flag.
        mZineDetailOverflowMenu.getMenuInflater().inflate(R.menu.menu_content_deletion, mZineDetailOverflowMenu.getMenu());
        if (mZineModel.creator.isCurrentUser()) {
            if(mZineModel.numFinds <= 0) {
                mZineDetailOverflowMenu.getMenu().getItem(0).setTitle(Translations.getStringFromKey("menuItemDelete"));
                mZineDetailOverflowMenu.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
                    displayDeletionDialog();
                    return false;
                });
            } else {
                mZineDetailOverflowMenu.getMenu().getItem(0).setTitle(Translations.getStringFromKey("menuItemDisconnect"));
                mZineDetailOverflowMenu.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
                    displayDisconnectDialog();
                    return false;
                });
            }
        } else {
            mZineDetailOverflowMenu.getMenu().getItem(0).setTitle(Translations.getStringFromKey("menuItemFlag"));
            mZineDetailOverflowMenu.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
                displayFlaggingDialog();
                return false;
            });
        }
        mZineDetailOverflowMenu.show();
        // The offset is applied after show, once the popup is laid out against the anchor.
        UIHelper.offsetPopupMenu(mZineDetailOverflowMenu, overflowButton);
    }

    private void displayFlaggingDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Not cancelable, so only the two buttons close the dialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(Translations.getStringFromKey("flagConfirmationText"));
        alertDialogBuilder.setPositiveButton(Translations.getStringFromKey("yesFlag"), (dialogInterface, which) -> {
            // The flag job is queued in the background, and the snackbar confirms at once without
            // waiting for the job.
            mJobManager.addJobInBackground(new FlagItemJob(mZineModel.flagURL));
            mAlertDialog.dismiss();
            mFabListener.showSnackbarDelayed(Translations.getStringFromKey("flagSucceededText"));
        });

        alertDialogBuilder.setNegativeButton(Translations.getStringFromKey("noFlag"), null);
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        // The dialog's buttons exist only after show, so the negative button is colored
        // afterwards.
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
    }

    private void displayDeletionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(Translations.getStringFromKey("areYouSure"));
        alertDialogBuilder.setMessage(Translations.getStringFromKey("deleteZineDialogBody"));
        alertDialogBuilder.setPositiveButton(Translations.getStringFromKey("yesDelete"), (dialogInterface, which) -> {
            // Nothing happens unless both the server id and url are set.
            if (mZineModel.serverId != null && mZineModel.url != null) {
                MetadataDB.userDeletedContentThisSession = true;
                // The server delete goes by url, while the local cached entry is removed by server
                // id. After the white reveal the page is popped and a snackbar confirms.
                mJobManager.addJobInBackground(new DeleteItemJob(mZineModel.url));
                MetadataDB.deleteFeedItemBySlug(mZineModel.serverId);
                CustomAnimation.circularReveal(mRecyclerView, mCircularRevealOverlay, ContextCompat.getColor(getContext(), R.color.white), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        getActivity().onBackPressed();
                        mFabListener.showSnackbarDelayed(Translations.getStringFromKey("deleteZineToast"));
                    }
                });
            }
        });
        alertDialogBuilder.setNegativeButton(Translations.getStringFromKey("noDelete"), null);
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
    }

    private void displayDisconnectDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(Translations.getStringFromKey("areYouSure"));
        alertDialogBuilder.setMessage(Translations.getStringFromKey("disconnectZineDialogBody"));
        alertDialogBuilder.setPositiveButton(Translations.getStringFromKey("yesDisconnect"), (dialogInterface, which) -> {

            // The disconnect job is queued and the local feed entry removed, but the fragment
            // stays open and its model is edited instead.
            mJobManager.addJobInBackground(new DisconnectZineJob(mZineModel));

            MetadataDB.deleteFeedItemBySlug(mZineModel.serverId);
            mAlertDialog.dismiss();

            final View overflowButton = getActivity().findViewById(R.id.action_overflow);

            // The reveal starts from the overflow button, and the header is cleared as the
            // animation starts.
            CustomAnimation.circularReveal(overflowButton, mCircularRevealOverlay, ContextCompat.getColor(getContext(), R.color.white), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // do not pop fragment, repurposes it for disconnect; edit zine detail model to assume blank username.
                    mZineModel.setIsFollowed(false);
                    mZineModel.creator.displayName = null;
                    mZineModel.creator.avatarURL = null;
                    mZineDetailDataAdapter.notifyItemChanged(0);
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Keep the reveal overlay briefly after the animation completes, then hide it.
                    new Handler().postDelayed(() -> mCircularRevealOverlay.setVisibility(View.INVISIBLE), 250);
                    mFabListener.showSnackbarDelayed(Translations.getStringFromKey("disconnectZineToast"));
                    // Refreshing, so loadDetailData rebuilds the list instead of appending the
                    // notes again.
                    mPullToRefreshLayout.setRefreshing(true);
                    refreshFeed();
                }
            });
        });
        alertDialogBuilder.setNegativeButton(Translations.getStringFromKey("noDelete"), null);
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
    }
}
