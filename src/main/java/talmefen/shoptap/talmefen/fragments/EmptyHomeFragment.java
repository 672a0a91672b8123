/*
 * Fills the home tab when the feed has nothing to show. With no followed tags, it animates in a
 * welcome and a button that leads to OnboardingTagActivity. With followed tags, it shows a loading
 * panel and polls the tag feed until it returns entries, then tells the parent fragment through
 * FeedReadyListener. The Handler created in onCreateView paces the polling, and onDestroyView
 * clears and nulls it, which ends any retry loop. Alongside this, FeedReadyService is started when
 * the view goes away with tags followed, and stopped on the next onCreateView or on detach.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.activities.OnboardingTagActivity;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.FeedReadyListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.services.FeedReadyService;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class EmptyHomeFragment extends StandardFragment {
    @Bind(R.id.empty_home_rl)
    RelativeLayout mRootRelativeLayout;

    @Bind(R.id.empty_home_greeting_tv)
    TextView mGreetingTextView;

    @Bind(R.id.empty_home_description_tv)
    TextView mDescriptionTextView;

    @Bind(R.id.empty_home_get_started_b)
    Button mGetStartedButton;

    @Bind(R.id.empty_home_no_followed_tags)
    RelativeLayout mNoFollowedTags;

    @Bind(R.id.empty_home_loading_root_rl)
    RelativeLayout mLoadingTags;

    @Bind(R.id.onboarding_loading_tv)
    TextView mLoadingText;

    @Bind(R.id.onboarding_loading_pb)
    ProgressBar mProgressBar;

    private Intent mFeedIntent;
    private FeedReadyListener mFeedReadyListener;
    private Handler mHandler;

    public static EmptyHomeFragment newInstance() {
        return new EmptyHomeFragment();
    }

    /**
     * Opens tag selection with display_welcome set to false. Coming back runs onStart, which
     * re-checks whether tags are now followed.
     */
    @OnClick(R.id.empty_home_get_started_b)
    public void getStartedClicked() {
        Intent tagIntent = new Intent(getContext(), OnboardingTagActivity.class);
        tagIntent.putExtra("display_welcome", false);
        getContext().startActivity(tagIntent);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A null parent casts without error and leaves the listener null, which refresh
            // tolerates. A parent of another type fails here with a message naming it.
            mFeedReadyListener = (FeedReadyListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement FeedReadyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_empty, container, false);

        ButterKnife.bind(this, rootView);
        setLocalizedStrings();
        mHandler = new Handler();

        mLoadingText.setText(Translations.getStringFromKey("onboardingLoading"));
        handleTagFollowedState();

        // mFeedIntent is set only by onDestroyView, so a view rebuilt while the fragment is still
        // attached stops the service that the earlier teardown started.
        if (mFeedIntent != null) {
            getActivity().stopService(mFeedIntent);
            mFeedIntent = null;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        handleTagFollowedState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Dropping pending posts and nulling the Handler stops the polling loop: checkFeedDelayed
        // does nothing once mHandler is null, even if a network reply arrives later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // With followed tags, the work moves to FeedReadyService while no view exists. The null
        // check keeps it to one start until the intent is cleared.
        if (mFeedIntent == null && TagsDB.hasFollowedTags()) {
            mFeedIntent = new Intent(getContext(), FeedReadyService.class);
            getContext().startService(mFeedIntent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFeedReadyListener = null;
        if (mFeedIntent != null) {
            getActivity().stopService(mFeedIntent);
            mFeedIntent = null;
        }
    }

    @Override
    public void setLocalizedStrings() {
        mGreetingTextView.setText((Translations.getStringFromKey("emptyHomeFeedWelcome")));
        mDescriptionTextView.setText((Translations.getStringFromKey("emptyHomeFeedDescription")));
        mGetStartedButton.setText((Translations.getStringFromKey("emptyHomeFeedButton")));
    }

    /**
     * Called from both onCreateView and onStart. The followed branch sets mLoadingText to
     * INVISIBLE, which checkFeedDelayed reads as its cue to animate the loading views.
     */
    private void handleTagFollowedState() {
        if (TagsDB.hasFollowedTags()) {
            mNoFollowedTags.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.INVISIBLE);
            mLoadingTags.setVisibility(View.VISIBLE);
            // onCreateView and onStart both get here; one pending check at a time.
            mHandler.removeCallbacksAndMessages(null);
            // The first check goes through checkFeedDelayed, which adds a further 400 ms. The
            // first request therefore leaves about 2000 + 400 = 2400 ms after this runs.
            mHandler.postDelayed(() -> checkFeedDelayed(), 2000);
        } else {
            List<View> views = new ArrayList<>();
            views.add(mRootRelativeLayout);
            views.add(mGreetingTextView);
            views.add(mDescriptionTextView);
            views.add(mGetStartedButton);

            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
            new CustomAnimation.CustomAnimationBuilder()
                    .viewsToAnimate(views)
                    .build()
                    .waterFallViewsIn();
        }
    }

    final void refresh() {
        if (mFeedReadyListener != null) {
            mFeedReadyListener.feedReady();
        }

    }

    /**
     * One poll of the tag feed. A non-empty zines array ends the loop via refresh, while an empty
     * array, a JSON error or a failed request schedules another try.
     */
    final void checkFeed() {
        MainApplication.getCurrentUser();

        this.mAPIClient.getFeedFromURL(FeedHelper.getInstance().tagFeedURL, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getJSONArray("zines").length() > 0) {
                        refresh();
                    } else {
                        checkFeedDelayed();
                    }
                } catch (JSONException e) {
                    StandardTracker.logException(e);
                    checkFeedDelayed();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                checkFeedDelayed();
            }
        });
    }

    /**
     * Schedules checkFeed 400 ms out. On repeated retries the loop runs every 400 ms plus request
     * time, until zines arrive or the view is destroyed.
     */
    final void checkFeedDelayed() {
        if (mHandler != null) {
            // Runs while mLoadingText is INVISIBLE, the state that handleTagFollowedState leaves
            // it in. The three loading views are hidden, tinted gold and handed to the waterfall
            // animation.
            if (mLoadingText.getVisibility() == View.INVISIBLE) {
                List<View> views = new ArrayList<>();
                views.add(mLoadingTags);
                views.add(mLoadingText);
                views.add(mProgressBar);

                for (View view : views) {
                    view.setVisibility(View.INVISIBLE);
                }
                mLoadingTags.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hunt_gold));

                new CustomAnimation.CustomAnimationBuilder()
                        .viewsToAnimate(views)
                        .build()
                        .waterFallViewsIn();
            }

            // Clearing first keeps a single checkFeed pending, even when this is reached from
            // several callbacks.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> checkFeed(), 400);
        }
    }

}
