/*
 * Runs a three-page looping intro carousel with sign-up, log-in, Google and Facebook buttons whose
 * clicks are forwarded to the host activity. A java.util.Timer fires on a background thread and
 * swipePage moves to the UI thread to advance the pager one page. startTimer and stopTimer keep at
 * most one timer alive; the lifecycle (resume, pause, destroy view) and the pager's scroll-state
 * changes call them, so a user drag halts auto-swiping until the pager settles. The pager's
 * scroller is replaced by reflection so every page change animates for a fixed time, and
 * transformPage gives each page's image a parallax shift.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.FixedSpeedScroller;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.helpers.UserDeviceHelper;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.views.CirclePageIndicator;
import talmefen.shoptap.talmefen.views.LoopViewPager;

public class NuxFragment extends StandardFragment implements ViewPager.PageTransformer,LoopViewPager.LoopViewScrollStateListener {
    /**
     * Page count given to the adapter, which returns it from getCount.
     */
    public static final int NUM_OF_PAGES = 3;
    /**
     * Milliseconds before the first auto-swipe, and the part of each timer period left after the
     * swipe animation.
     */
    public static final int SWIPE_DELAY = 4000;
    /**
     * Milliseconds each page-change animation lasts. The timer period adds this to SWIPE_DELAY, so
     * with 4000 and 750 a swipe fires every 4750 ms and each page rests about 4000 ms after its
     * 750 ms animation.
     */
    public static final int SWIPE_INTERVAL = 750;
    /**
     * Set in onAttach and cleared in onDetach; the two button handlers check it for null.
     */
    private OnNuxFragmentInteractionListener mNuxFragmentInteractionListener;
    private LoopViewPager pager;
    /**
     * Null whenever no auto-swipe is scheduled; a cancelled Timer cannot schedule again, so
     * stopTimer drops it and startTimer builds a new one.
     */
    private Timer timer;

    public static NuxFragment newInstance() {
        NuxFragment fragment = new NuxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host context must implement OnNuxFragmentInteractionListener, otherwise attaching fails
     * with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mNuxFragmentInteractionListener = (OnNuxFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nux, container, false);
        ((TextView) rootView.findViewById(R.id.tvFacebookLogin)).setText(Translations.getStringFromKey("facebookLoginButtonTitle"));
        pager = ((LoopViewPager) rootView.findViewById(R.id.viewpager));
        pager.pageChangeListener = this;

        // Swap the pager's scroller for one with a fixed animation duration
        try {
            Field mScroller;
            // Reads the support ViewPager's private scroller field; if the lookup or assignment
            // throws, the exception is only logged and the pager keeps its default scroll speed.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            AccelerateDecelerateInterpolator sSInterpolator = new AccelerateDecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), sSInterpolator);

            scroller.setFixedDuration(SWIPE_INTERVAL);

            mScroller.set(pager, scroller);
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
        NUXPageAdapter nuxPageAdapter = new NUXPageAdapter(getChildFragmentManager(), NUM_OF_PAGES);
        // The adapter is set before the indicator below is bound, so the indicator sees a pager
        // that already has its pages.
        pager.setAdapter(nuxPageAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setPageColor(ContextCompat.getColor(getContext(), R.color.grey_dot_color));
        indicator.setFillColor(ContextCompat.getColor(getContext(), R.color.hunt_white));
        indicator.setStrokeWidth(0f);
        // Dot radius of 4 dp, converted to pixels for this device.
        indicator.setRadius(UIHelper.dpToPx(pager.getContext(), 4));
        indicator.setViewPager(pager);
        indicator.setSnap(true);

        Button signUpBtn = (Button) rootView.findViewById(R.id.btnSignupWithEmail);
        signUpBtn.setText(Translations.getStringFromKey("signUpWithEmail").toUpperCase(Locale.getDefault()));
        signUpBtn.setOnClickListener(v -> onSignUpButtonPressed());

        Button signInBtn = (Button) rootView.findViewById(R.id.btnLoginWithEmail);
        signInBtn.setText(Translations.getStringFromKey("logInWithEmail"));

        signInBtn.setOnClickListener(v -> onSignInButtonPressed());

        // Google+ Login
        ImageButton mGooglePlusSignInButton = (ImageButton) rootView.findViewById(R.id.google_plus_connect_button);

        mGooglePlusSignInButton.setOnClickListener(v -> mNuxFragmentInteractionListener.handleGooglePlusSignIn());

        ImageButton mFacebookSignInButton = (ImageButton) rootView.findViewById(R.id.fb_connect_button);
        mFacebookSignInButton.setOnClickListener(v -> mNuxFragmentInteractionListener.handleFBConenctSignIn());
//Set translations for Google & Facebook Textview
        ((TextView) rootView.findViewById(R.id.tvGooglePlusConnect)).setText(Translations.getStringFromKey("googlePlusConnectButtonTitle"));
        // Hide G+ signin button if not supported by this device.
        if (!UserDeviceHelper.isGooglePlayServiceAvailable()) {
            // Hides the whole Google sign-in container; the click listener set above stays
            // attached but cannot be reached.
            rootView.findViewById(R.id.btn_connect_w_google_plus).setVisibility(View.GONE);
        }
        // false keeps the normal drawing order of pages.
        pager.setPageTransformer(false, this);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        pager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNuxFragmentInteractionListener = null;
    }

    public void onSignInButtonPressed() {
        if (mNuxFragmentInteractionListener != null) {
            mNuxFragmentInteractionListener.onNuxSignInButtonPressed();
        }
    }

    public void onSignUpButtonPressed() {
        if (mNuxFragmentInteractionListener != null) {
            mNuxFragmentInteractionListener.onNuxSignUpButtonPressed();
        }
    }

    @Override
    public void transformPage(View view, float v) {
        int pageWidth = view.getWidth();
        // v is the page's offset from the centre in page widths: 0 centred, -1 one page left, 1
        // one page right. Pages beyond that range only get alpha 1; pages within it shift their
        // image by -v times half the page width, e.g. width 1080 and v = 0.5 gives -0.5 * 540 =
        // -270 px, so the image moves at half the page's speed. pageWidth / 2 is integer division,
        // so a width of 1081 also yields 540.
        if (v < -1) {
            view.setAlpha(1);
        } else if (v <= 1) {
            View mFlyingImageView = view.findViewById(R.id.ivNUX);
            mFlyingImageView.setTranslationX(-v * (pageWidth / 2));
        } else {
            view.setAlpha(1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle and settling both call startTimer, which does nothing if a timer already exists, so
        // a drag (stop), then settling (start), then idle leaves one fresh timer whose first swipe
        // comes SWIPE_DELAY after the pager began settling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            startTimer();
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // flip has begun, stop the timer
            stopTimer();
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // flip is settling, start the timer back up
            startTimer();
        }
    }

    @Override
    public void setLocalizedStrings() {

    }


    public interface OnNuxFragmentInteractionListener {
        void onNuxSignInButtonPressed();

        void onNuxSignUpButtonPressed();

        void handleGooglePlusSignIn();

        void handleFBConenctSignIn();
    }

    /**
     * Each position passes through LoopViewPager.toRealPosition with the page count before an
     * ImageFragment is built, so the fragment receives whatever index that helper returns.
     */
    class NUXPageAdapter extends FragmentPagerAdapter {
        private int numPages;

        public NUXPageAdapter(FragmentManager fm, int numPages) {
            super(fm);
            this.numPages = numPages;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(LoopViewPager.toRealPosition(position, getCount()));
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }

    /**
     * Runs on the Timer's thread, so the pager change is posted to the UI thread. A null activity
     * (fragment detached) drops the tick, and the pager null check makes a runnable still queued
     * after onDestroyView do nothing.
     */
    final void swipePage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (pager != null) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            });
        }
    }

    private void startTimer() {
        // The null guard stops onResume and the scroll callbacks from stacking several timers.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    swipePage();
                }
            }, SWIPE_DELAY, SWIPE_DELAY + SWIPE_INTERVAL);
        }
    }

    private void stopTimer() {
        // Safe to call repeatedly; onPause, onDestroyView and a drag may each call it in turn.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
