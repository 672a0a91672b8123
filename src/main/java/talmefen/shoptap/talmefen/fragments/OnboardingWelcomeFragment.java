/*
 * Shows a localized welcome greeting for a username and reports a tap on the start button to the
 * hosting activity. newInstance stores the name in the arguments, onCreate reads it back, and
 * onCreateView binds the views, fills their text from Translations and starts a waterfall
 * animation over them. The host must implement GetStartedClickedListener, which onAttach checks.
 * Views are unbound in onDestroyView, so the delayed click callback checks for a null button
 * before using it.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class OnboardingWelcomeFragment extends Fragment {
    private static final String USERNAME_KEY = "username";

    @Bind(R.id.onboarding_welcome_root_rl)
    RelativeLayout mWelcomeRootRelativeLayout;
    @Bind(R.id.onboarding_welcome_greeting_tv)
    TextView mGreetingTextView;
    @Bind(R.id.onboarding_welcome_description_tv)
    TextView mWelcomeDescriptionTextView;
    @Bind(R.id.onboarding_welcome_get_started_b)
    Button mGetStartedButton;

    /**
     * Set in onAttach from the host context and used only in the delayed click callback.
     */
    private GetStartedClickedListener mGetStartedClickListener;
    private String mUsername;

    public interface GetStartedClickedListener {
        void onGetStartedClicked();
    }

    public static Fragment newInstance(String username) {
        OnboardingWelcomeFragment onboardingWelcomeFragment = new OnboardingWelcomeFragment();
        Bundle args = new Bundle();
        args.putString(USERNAME_KEY, username);
        onboardingWelcomeFragment.setArguments(args);
        return onboardingWelcomeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that lacks the interface fails here at attach time, with a message naming the
        // context, rather than later on the first click.
        try {
            mGetStartedClickListener = (GetStartedClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetStartedClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on creation through newInstance: without arguments, getArguments() returns null
        // and this line throws.
        mUsername = getArguments().getString(USERNAME_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_welcome, container, false);
        ButterKnife.bind(this, v);

        mWelcomeDescriptionTextView.setText(Translations.getStringFromKey(
                "onboardingWelcomeDescription"));
        // Joins the translated greeting and the name with one space; a null username is formatted
        // as the text "null".
        mGreetingTextView.setText(String.format("%s %s",
                Translations.getStringFromKey("onboardingWelcome"), mUsername));
        mGetStartedButton.setText(
                Translations.getStringFromKey("onboardingWelcomeGetStartedButton"));
        mGetStartedButton.setOnClickListener(v1 -> {
            // Disabling the button blocks further taps during the 500 ms delay, so one press fires
            // the listener only once.
            mGetStartedButton.setClickable(false);

            new Handler().postDelayed(() -> {
                // If the view was destroyed during the delay, unbind has set this field to null,
                // and the callback quits without notifying the host.
                if (mGetStartedButton == null) {
                    return;
                }
                mGetStartedButton.setClickable(true);
                mGetStartedClickListener.onGetStartedClicked();
            }, 500);
        });

        List<View> viewsToAnimate = new ArrayList<>();
        viewsToAnimate.add(mWelcomeRootRelativeLayout);
        viewsToAnimate.add(mGreetingTextView);
        viewsToAnimate.add(mWelcomeDescriptionTextView);
        viewsToAnimate.add(mGetStartedButton);
        // All four views start invisible, and the animation is built from the same list in this
        // order: root, greeting, description, button.
        for (View viewToAnimate : viewsToAnimate) { viewToAnimate.setVisibility(View.INVISIBLE); }

        new CustomAnimation.CustomAnimationBuilder()
                .viewsToAnimate(viewsToAnimate)
                .build()
                .waterFallViewsIn();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; the delayed click callback depends on this to detect a
        // destroyed view.
        ButterKnife.unbind(this);
    }
}
