/*
 * Shows one user's profile as a list, queues a background download of that user and redraws when
 * the result arrives. The user comes in as a parcelable argument and, when its avatar URL is
 * missing, gets one from local metadata. The list is shown at once if the avatar is known;
 * otherwise a progress bar stays up until onUserDownloaded, an Otto subscriber, receives a model.
 * The options menu differs for the current user (settings, burger icon) and for others (follow
 * toggle, back arrow). Model changes are written back into the arguments bundle, and the host
 * activity must implement the browse and nav-drawer listeners.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.path.android.jobqueue.TagConstraint;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.detail.ProfileRecyclerAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.NavDrawerListener;
import talmefen.shoptap.talmefen.interfaces.ProfileListener;
import talmefen.shoptap.talmefen.interfaces.UpButtonListener;
import talmefen.shoptap.talmefen.jobs.DownloadUserJob;
import talmefen.shoptap.talmefen.models.ProfileTab;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.SettingsTransaction;
import talmefen.shoptap.talmefen.util.CustomAnimation;

/**
 * The burger is the default up icon; onCreateOptionsMenu switches to an arrow when the profile
 * belongs to someone else.
 */
@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.BURGER)
public class ProfileFragment extends StandardFragment implements ProfileListener, UpButtonListener {
    /**
     * Key under which the model lives in the arguments. It is rewritten after a follow toggle and
     * after a download, so the bundle holds the latest copy.
     */
    private static final String ARG_USER_MODEL = "USER_MODEL";
    @Bind(R.id.profile_pb)
    public ProgressBar mProgressBar;
    @Bind(R.id.profile_recycler_view)
    public RecyclerView mRecyclerView;

    public BrowseTransitionListener mBrowseTransitionListener;
    public NavDrawerListener mNavDrawerListener;
    /**
     * Null until displayUser first runs. It outlives the view, so onCreateView attaches the
     * existing adapter to a newly inflated recycler view.
     */
    public ProfileRecyclerAdapter mProfileRecyclerAdapter;
    public UserModel mUserModel;
    public IntentHelper mIntentHelper;

    public static ProfileFragment newInstance(UserModel userModel) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_MODEL, userModel);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts share one catch, so the rethrown message names both interfaces whichever cast
        // fails.
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
            this.mNavDrawerListener = (NavDrawerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement NavDrawerListener and BrowseTransitionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUserModel = getArguments().getParcelable(ARG_USER_MODEL);
            // The local lookup runs only when the model has a server id and no avatar. A non-null
            // avatar later lets loadUserDetails show the list without waiting.
            if (mUserModel != null && mUserModel.serverId != null && mUserModel.avatarURL == null) {
                mUserModel.avatarURL = MetadataDB.getUserAvatarUrl(mUserModel.serverId);
            }
        }

        mIntentHelper = new IntentHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, rootView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged(0) rebinds the first row without the
        // default cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        if (mProfileRecyclerAdapter != null) {
            mRecyclerView.setAdapter(mProfileRecyclerAdapter);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each return to this screen queues a new download.
        loadUserDetails();
        if (mUserModel.displayName != null)
            mStandardActivityListener.setToolbarTitle(mUserModel.displayName);
        // Rebinds the first row against the current model when an adapter already exists.
        if (mProfileRecyclerAdapter != null) mProfileRecyclerAdapter.notifyItemChanged(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels queued or running jobs tagged with this user's URL, the same URL passed to
        // DownloadUserJob in loadUserDetails.
        MainApplication.getJobManager()
                .cancelJobsInBackground(null, TagConstraint.ANY, mUserModel.url);

        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mNavDrawerListener = null;
        mBrowseTransitionListener = null;
    }

    @Override
    public void setLocalizedStrings() {
    }

    @Override
    public UserModel getUserModel() {
        return mUserModel;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onDetach nulls this listener, so no menu is built once the fragment is detached.
        if (mNavDrawerListener != null) {
            inflater.inflate(R.menu.menu_profile, menu);

            MenuItem followMenuItem = menu.findItem(R.id.action_follow);
            MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);

            // The current user gets settings and a highlighted profile entry. Anyone else gets the
            // follow item, whose icon shows the current follow state.
            if (mUserModel.isCurrentUser()) {
                followMenuItem.setVisible(false);
                settingsMenuItem.setVisible(true);

                mNavDrawerListener.highlightNavDrawer(R.id.nav_profile, true);
                mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.BURGER);
            } else {
                mNavDrawerListener.highlightNavDrawer(R.id.nav_home, true);
                mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.ARROW);
                settingsMenuItem.setVisible(false);

                if (mUserModel.isFriend()) {
                    followMenuItem.setIcon(R.drawable.ico_voter_following);
                } else {
                    followMenuItem.setIcon(R.drawable.ico_vote_follow);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_follow:
                // The model is toggled first, so the icon chosen below shows the new state.
                mUserModel.toggleIsFriend();

                // Looks up the toolbar view with the menu item's id so the bounce below animates
                // it.
                final View containerView = getActivity().findViewById(R.id.action_follow);
                if (mUserModel.isFriend()) {
                    item.setIcon(R.drawable.ico_voter_following);
                } else {
                    item.setIcon(R.drawable.ico_vote_follow);
                }

                Bundle args = getArguments();
                if (mProfileRecyclerAdapter != null) {
                    mProfileRecyclerAdapter.notifyItemChanged(0);
                }

                // Stores the toggled model so the arguments carry the new follow state.
                args.putParcelable(ARG_USER_MODEL, mUserModel);
                CustomAnimation.bounceView(containerView); // Bounce animation
                break;
            case R.id.action_settings:
                new SettingsTransaction().startTransaction(getActivity());
                break;
            case R.id.action_share:
                // The text is the translated share sentence, one space, and the sharing URL built
                // with "s".
                String shareText = Translations.getStringFromKey("sharingProfileText") +
                        " " + mUserModel.getSharingUrl("s");
                // Package names map to app-specific texts and are passed to shareWebAddress along
                // with the default text.
                Map<String, String> specializedIntents = generateShareCopy();
                mIntentHelper.shareWebAddress(getActivity(), specializedIntents, shareText,
                        mUserModel.getSharingUrl("s"), mUserModel.displayName);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one text per target app, keyed by package name. Twitter gets its own sentence and the
     * "t" URL, SMS the general sentence and the "s" URL, and both mail apps the email sentence and
     * the "e" URL.
     */
    private Map<String, String> generateShareCopy() {
        Map<String, String> shareCopy = new HashMap<>();

        shareCopy.put("com.twitter.android", Translations.getStringFromKey("sharingProfileTwitter")
                + " " + mUserModel.getSharingUrl("t"));
        shareCopy.put("com.android.mms", Translations.getStringFromKey("sharingProfileText")
                + " " + mUserModel.getSharingUrl("s"));
        shareCopy.put("com.android.email", Translations.getStringFromKey("sharingProfileEmail")
                + " " + mUserModel.getSharingUrl("e"));
        shareCopy.put("com.google.android.gm", Translations.getStringFromKey("sharingProfileEmail")
                + " " + mUserModel.getSharingUrl("e"));

        return shareCopy;
    }

    private void loadUserDetails() {
        // Three cases: no adapter and no avatar shows the spinner; no adapter but a known avatar
        // shows the list now; an existing adapter is left alone. A download is queued in every
        // case.
        if (mRecyclerView.getAdapter() == null && mUserModel.avatarURL == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mRecyclerView.getAdapter() == null) {
            displayUser();
        }

        // The user's URL is passed twice; onDestroyView cancels jobs tagged with this same URL.
        MainApplication.getJobManager().addJob(new DownloadUserJob(mUserModel.url, mUserModel.url));
    }

    /**
     * Creates a new adapter from the current model on each call, so a downloaded model replaces
     * the whole list, and hides the spinner.
     */
    public void displayUser() {
        mProgressBar.setVisibility(View.GONE);
        mProfileRecyclerAdapter = new ProfileRecyclerAdapter(mUserModel, this);
        mRecyclerView.setAdapter(mProfileRecyclerAdapter);
        mStandardActivityListener.setToolbarTitle(mUserModel.displayName);
    }

    @Override
    public void onUpButtonClicked(DrawerLayout drawerLayout) {
        // The current user's profile is a drawer root, so up opens the drawer; for other users up
        // navigates back.
        if (mUserModel.isCurrentUser()) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mNavDrawerListener.onUpPressed();
        }
    }

    @Subscribe
    public void onUserDownloaded(UserModel userModel) {
        // The menu is rebuilt after the model is replaced, so the follow icon and the settings
        // item reflect the downloaded data.
        this.mUserModel = userModel;
        getActivity().invalidateOptionsMenu();

        Bundle args = getArguments();
        // Keeps the arguments in step with the downloaded model.
        args.putParcelable(ARG_USER_MODEL, mUserModel);

        displayUser();
    }

    @Override
    public void onFollowersClicked() {
        mBrowseTransitionListener.pushUserFollows(mUserModel, FollowType.FOLLOWERS);
    }

    @Override
    public void onFollowingClicked() {
        mBrowseTransitionListener.pushUserFollows(mUserModel, FollowType.FOLLOWING);
    }

    @Override
    public void onTabClicked(ProfileTab profileTab) {
        // Passes the tab's feed URL, type and text with the profile's user to open that feed.
        mBrowseTransitionListener.pushProfileFeed(profileTab.feedUrl, profileTab.type, profileTab.text,
                mUserModel);
    }
}
