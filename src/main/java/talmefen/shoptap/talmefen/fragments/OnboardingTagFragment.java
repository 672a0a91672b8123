/*
 * Shows a layout of onboarding tags. Each tap sends a follow request and then rereads how many
 * tags TagsDB lists as followed: at three or more a checkmark spins and scales in, below three it
 * shrinks away. Tapping the checkmark plays a white circular reveal over an overlay view and
 * notifies the host activity only when that animation ends. A device shake, or a tap on the hint
 * text, appends the "dig_deeper" tags to the same adapter, only once. The shake detector starts in
 * onCreateView and stops in onDestroyView, so sensor listening lasts as long as the view does.
 */
package talmefen.shoptap.talmefen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.seismic.ShakeDetector;

import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.interfaces.TagPickerLayoutListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.services.TagFollowService;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public class OnboardingTagFragment extends Fragment  implements ShakeDetector.Listener{

    /**
     * Minimum number of followed tags, as counted by TagsDB, before the checkmark appears.
     */
    private static final int NUMBER_OF_TAGS_TO_SELECT = 3;
    ImageView mCheckmarkImageView;
    TagCheckMarkClickListener mTagCheckMarkClickListener;
    TagPickerLayoutAdapter mTagPickerLayoutAdapter;
    TagPickerLayout mTagPickerLayout;
    /**
     * Holds the state the checkmark is heading to. It is set before the animation starts, so more
     * taps during an animation do not restart it.
     */
    boolean mCheckMarkIsVisible;


    private View mCircularRevealOverlayView;
    /**
     * Becomes true on the first shake or hint tap; after that, hearShake adds nothing.
     */
    private boolean mHasDugDepper;
    private TextView mHeaderTextView;
    private TextView mTapOrShake;
    private ShakeDetector mShakeDetector;

    public OnboardingTagFragment() {}

    public static OnboardingTagFragment newInstance() {
        OnboardingTagFragment fragment = new OnboardingTagFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host context must implement TagCheckMarkClickListener, otherwise attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mTagCheckMarkClickListener = (TagCheckMarkClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TagCheckMarkClickedListener");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_tag, container, false);

        mTagPickerLayout = (TagPickerLayout) rootView.findViewById(R.id.onboarding_tag_tpl);
        mCheckmarkImageView = (ImageView) rootView.findViewById(R.id.onboarding_tag_checkmark_ib);

        mHeaderTextView = (TextView) rootView.findViewById(R.id.onboarding_tag_title_tv);
        mCircularRevealOverlayView = rootView.findViewById(R.id.colored_reveal_overlay_v);

        // fetch and set translations
        mHeaderTextView.setText(Translations.getStringFromKey("onboardingTagTitle"));

        // The header fades in from transparent. When the fade ends, the adapter is applied again
        // only if the layout still has no children; the adapter itself is set synchronously
        // further down in this method.
        mHeaderTextView.setAlpha(0);
        mHeaderTextView.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mTagPickerLayoutAdapter != null && mTagPickerLayout.getChildCount() == 0) {
                    mTagPickerLayout.setAdapter(mTagPickerLayoutAdapter);
                }
            }
        }).start();

        mCheckmarkImageView.setOnClickListener(new CheckMarkClickListener());
        mTagPickerLayout.setTagPickerLayoutListener(new TagPickerLayoutListener() {
            @Override
            public void onTagClicked(TagModel tagModel) {
                TagFollowService.fromTagName(tagModel.getName()).post();

                // The count is read from TagsDB right after posting, so the checkmark follows
                // whatever that store holds at this moment. Example: two tags followed, a third is
                // tapped, size is 3 >= 3, and a hidden checkmark is shown.
                int size = TagsDB.getFollowedTags().size();

                if (size >= NUMBER_OF_TAGS_TO_SELECT) {
                    if (!mCheckMarkIsVisible) {
                        mCheckMarkIsVisible = true;
                        mCheckmarkImageView.setVisibility(View.VISIBLE);
                        // Resets to zero alpha, zero scale and zero rotation so the show animation
                        // always starts from the same point and turns a full 360 degrees.
                        mCheckmarkImageView.setAlpha(0);
                        mCheckmarkImageView.setScaleX(0);
                        mCheckmarkImageView.setScaleY(0);
                        mCheckmarkImageView.setRotation(0);
                        mCheckmarkImageView.animate().rotation(360).scaleX(1).scaleY(1)
                                .alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mCheckmarkImageView.setVisibility(View.VISIBLE);
                                mCheckMarkIsVisible = true;
                            }
                        }).start();
                    }
                } else {
                    if (mCheckMarkIsVisible) {
                        // The flag is cleared at once, but the view is set to GONE only when the
                        // shrink ends, so the shrink stays visible while it plays.
                        mCheckMarkIsVisible = false;
                        mCheckmarkImageView.animate().rotation(0).scaleX(0).scaleY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mCheckmarkImageView.setVisibility(View.GONE);
                            }
                        }).start();

                    }
                }
            }

            @Override
            public void onTagLongClicked(TagModel tagModel) {
            }
        });

        // Tags with source type "onboarding" fill the picker first.
        List<TagModel> tagModels = TagsDB.getTagsBySourceType("onboarding");
        mTagPickerLayoutAdapter = new TagPickerLayoutAdapter(tagModels);
        mTagPickerLayout.setAdapter(mTagPickerLayoutAdapter);

        mTapOrShake = (TextView) rootView.findViewById(R.id.onboarding_tags_shake_text);
        mTapOrShake.setText(Translations.getStringFromKey("onboardingTagShake"));
        // A tap on the hint text does the same as a shake.
        mTapOrShake.setOnClickListener(v -> hearShake());

        // Uses getActivity(), so the view must be created while the fragment is attached.
        SensorManager sensorManager =
                (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mShakeDetector = new ShakeDetector(this);
        mShakeDetector.start(sensorManager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops sensor listening before the view is torn down; setting the field to null makes a
        // later call skip this block.
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            mShakeDetector = null;
        }
        super.onDestroyView();
    }

    @Override
    public void hearShake() {
        // Requires the adapter from onCreateView. INVISIBLE hides the hint but keeps its space in
        // the layout.
        if (mTagPickerLayoutAdapter != null && !mHasDugDepper) {
            mHasDugDepper = true;
            List<TagModel> dugDeeperTagModels = TagsDB.getTagsBySourceType("dig_deeper");
            mTagPickerLayoutAdapter.addTagModels(dugDeeperTagModels);
            mTapOrShake.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host activity and called only after the checkmark's reveal animation
     * finishes.
     */
    public interface TagCheckMarkClickListener {
        void onTagCheckMarkClicked();
    }

    /**
     * An inner class so it can reach the fragment's overlay view and host listener; the private
     * constructor leaves creation to the enclosing fragment.
     */
    class CheckMarkClickListener implements View.OnClickListener {

        private CheckMarkClickListener() {}

        @Override
        public void onClick(View v) {

            // The reveal starts from the clicked checkmark v and uses the overlay view in white.
            // The host callback sits in the end listener, so the host acts only after the
            // animation completes.
            CustomAnimation.circularReveal(v,
                    mCircularRevealOverlayView,
                    ContextCompat.getColor(getContext(), R.color.white),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mTagCheckMarkClickListener.onTagCheckMarkClicked();
                        }
                    });
        }
    }
}
