/*
 * Holds view animation helpers. Most are static one-shot effects: circular reveal, bounce, wiggle,
 * pulse, expand, collapse and a counting percentage label. A builder-made instance runs a cascade
 * that fades a list of views in one after another. Multi-step effects start each next step from
 * the previous step's end callback on the view's shared ViewPropertyAnimator, or post it through a
 * Handler, so they need a Looper thread such as the UI thread.
 */
package talmefen.shoptap.talmefen.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.anim.AnimationEndListener;
import talmefen.shoptap.talmefen.anim.AnimatorEndListener;

public class CustomAnimation {

    @SuppressWarnings("unused")
    private static final String TAG = CustomAnimation.class.getSimpleName();

    private static final int HALF_SECOND_DURATION = 500;
    private static final int THREE_SECOND_DURATION = 3000;
    private static final int QUARTER_SECOND_DURATION = 250;
    private static final int SEVENTY_FIVE_MILLISECOND_DURATION = 75;
    private static final int FIFTY_MILLISECOND_DURATION = 50;
    private static final int ONE_TENTH_SECOND_DURATION = 100;

    private static final float OPAQUE = 1.0f;
    private static final float TRANSPARENT = 0.0f;

    final List<View> mViewsToAnimate;

    /**
     * Called once the last cascade view finishes; when null, completion is silent.
     */
    CustomAnimationListener mCustomAnimationListener;

    private CustomAnimation(CustomAnimationBuilder customAnimationBuilder) {
        mViewsToAnimate = customAnimationBuilder.viewsToAnimate;
    }

    public static void circularReveal(View from, final View to, int colorFrom,
                                      AnimatorListenerAdapter animatorListener) {
        int[] fromLoc = new int[2];
        from.getLocationOnScreen(fromLoc);
        int[] toLoc = new int[2];
        to.getLocationOnScreen(toLoc);
        // The centre is the horizontal middle of the top edge of from, taken relative to to.
        int cx = fromLoc[0] - toLoc[0] + (from.getWidth() / 2);
        int cy = fromLoc[1] - toLoc[1];

        // The end radius is to's larger side, e.g. 600 px for a 400x600 view.
        int finalRadius = Math.max(to.getWidth(), to.getHeight());

        // From LOLLIPOP the native reveal runs on to itself over a colorFrom background; earlier,
        // a tinted overlay inside to is scaled up instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            to.setBackgroundColor(colorFrom);
            to.setVisibility(View.VISIBLE);
            Animator anim = ViewAnimationUtils.createCircularReveal(to, cx, cy, 0, finalRadius);

            anim.addListener(animatorListener);

            anim.start();
        } else {
            to.setVisibility(View.VISIBLE);
            // This path requires to to contain an ImageView with id
            // colored_reveal_overlay_shape_iv.
            ImageView overlay = (ImageView) to.findViewById(R.id.colored_reveal_overlay_shape_iv);
            overlay.setX(cx);
            overlay.setY(cy);
            overlay.getDrawable().setColorFilter(colorFrom, PorterDuff.Mode.SRC_ATOP);
            overlay.animate()
                    .scaleY(100)
                    .scaleX(100)
                    .setListener(animatorListener)
                    .setDuration(HALF_SECOND_DURATION)
                    .start();

            //resetting the overlay scale after the reveal.
            new Handler().postDelayed(() -> {
                // Five seconds after the start, well after the 500 ms growth ends, the overlay
                // returns to normal scale for the next reveal.
                overlay.setScaleX(1f);
                overlay.setScaleY(1f);
            }, 5000);
        }
    }

    public static void bounceView(View view) {
        // Grows to 1.5x over 200 ms, shrinks to 0.8x over 200 ms, then settles at 1.0x over 100
        // ms. Each step starts from the previous end callback, first pins the exact scale reached,
        // and replaces the listener on the view's single animator.
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setScaleX(1.5f);
                        view.setScaleY(1.5f);

                        view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(200)
                                .setListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        view.setScaleX(0.8f);
                                        view.setScaleY(0.8f);

                                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(ONE_TENTH_SECOND_DURATION)
                                        .setListener(new AnimatorEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                view.setScaleX(1.0f);
                                                view.setScaleY(1.0f);
                                            }
                                        }).start();
                                    }
                                }).start();
                    }
                }).start();
    }

    /**
     * Rotates to amount, then -amount, each turn 100 ms, for changes turns, then back to 0; amount
     * 10 with changes 3 gives 10, -10, 10, 0.
     */
    public static void wiggleView(final View view, final int amount, final int changes) {
        if (changes <= 0) {
            // The step listener stays on the view's animator, so it is dropped here; otherwise the
            // return to 0 would start the steps again, without end.
            view.animate().rotation(0.0f).setListener(null);
        } else {
            view.animate().rotation(amount).setDuration(ONE_TENTH_SECOND_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            wiggleView(view, -amount, changes - 1);
                        }
                    }).start();
        }
    }

    /**
     * The listener is stored before starting; the no-argument overload keeps any listener stored
     * earlier.
     */
    public void waterFallViewsIn(CustomAnimationListener customAnimationListener) {
        mCustomAnimationListener = customAnimationListener;
        waterFallViewsIn(0);
    }

    public void waterFallViewsIn() {
        waterFallViewsIn(0);
    }

    private void waterFallViewsIn(final int position) {
        // The list must hold at least one view, since position 0 is read unconditionally.
        final View viewToAnimate = mViewsToAnimate.get(position);

        viewToAnimate.setAlpha(TRANSPARENT);
        viewToAnimate.setVisibility(View.VISIBLE);

        // With no start() call, the ViewPropertyAnimator begins by itself on the next animation
        // frame.
        viewToAnimate.animate()
                .alpha(OPAQUE)
                .setDuration(HALF_SECOND_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the last position reports completion; with three views the listener
                        // fires after index 2 ends.
                        if (position != mViewsToAnimate.size() - 1) {
                            waterFallViewsIn(position + 1);
                        } else if (mCustomAnimationListener != null) {
                            mCustomAnimationListener.onCustomAnimationEnded();
                        }
                    }
                });
    }

    public void waterFallViewsInWithScale(CustomAnimationListener customAnimationListener) {
        mCustomAnimationListener = customAnimationListener;
        waterFallViewsInWithScale(0);
    }

    public void waterFallViewsInWithScale() {
        waterFallViewsInWithScale(0);
    }

    private void waterFallViewsInWithScale(final int position) {
        final View viewToAnimate = mViewsToAnimate.get(position);

        viewToAnimate.setAlpha(TRANSPARENT);
        viewToAnimate.setVisibility(View.VISIBLE);
        // TRANSPARENT (0.0) doubles here as zero scale and OPAQUE (1.0) as full scale, so each
        // view grows in over 75 ms.
        viewToAnimate.setScaleX(TRANSPARENT);
        viewToAnimate.setScaleY(TRANSPARENT);

        viewToAnimate.animate()
                .alpha(OPAQUE)
                .scaleX(OPAQUE)
                .scaleY(OPAQUE)
                .setDuration(SEVENTY_FIVE_MILLISECOND_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (position != mViewsToAnimate.size() - 1) {
                            waterFallViewsInWithScale(position + 1);
                        } else if (mCustomAnimationListener != null) {
                            mCustomAnimationListener.onCustomAnimationEnded();
                        }
                    }
                });
    }


    /**
     * Counts up in steps of 4, waiting timeIntervalMilliseconds * 4 / finalPercentage between
     * steps. For example, 2000 ms toward 100 gives an 80 ms wait over 25 steps.
     */
    public static void incrementTextViewPercentageOverTimeInterval(final TextView textViewPercentage,
                                                                   final int currentPercentage,
                                                                   final int finalPercentage,
                                                                   long timeIntervalMilliseconds) {

        final int step = 4;
        final int timeIntervalPerTextViewUpdate;
        // A zero target would divide by zero, so the wait falls back to 0 ms.
        if(finalPercentage != 0) {
            timeIntervalPerTextViewUpdate =
                    (int) (timeIntervalMilliseconds * step / finalPercentage);
        } else {
            timeIntervalPerTextViewUpdate = 0;
        }

        // Steps of 4 can overshoot, so the label is capped: toward 10 it shows 0%, 4%, 8%, then
        // 10% at 12, and stops because 12 is not below 10.
        if(currentPercentage <= finalPercentage) {
            textViewPercentage.setText(String.valueOf(currentPercentage) + "%");
        } else {
            textViewPercentage.setText(String.valueOf(finalPercentage) + "%");
        }

        if(currentPercentage < finalPercentage) {
            new Handler().postDelayed(
                    () -> incrementTextViewPercentageOverTimeInterval(textViewPercentage,
                            currentPercentage + step,
                            finalPercentage,
                            timeIntervalMilliseconds),
                    timeIntervalPerTextViewUpdate
            );
        }
    }

    /**
     * Alpha alternates 1, 0, 1 for howMany steps of 300 ms, starting at 1, then ends at 1; an
     * already opaque view first holds still for 300 ms.
     */
    public static void pulseView(final View view, final int howMany) {
        pulseView(view, howMany, 1);
    }

    static void pulseView(final View view, final int numberOfTimesLeft, final int alpha) {
        if (numberOfTimesLeft <= 0) {
            // Dropping the step listener keeps this last change from starting further steps.
            view.animate().alpha(1.0f).setListener(null);
        } else {
            view.animate().alpha(alpha).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            pulseView(view, numberOfTimesLeft - 1, alpha == 0 ? 1 : 0);
                        }
                    }).start();
        }
    }

    public static void expand(final View view, final int minheight) {
        // Fixing the current width and leaving height unspecified gives the full content height to
        // grow toward.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = Math.max(minheight, 1);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height tracks measuredHeight times progress and never drops below minheight,
                // then switches to WRAP_CONTENT at the end. With 400 and minheight 100 it is 100
                // at 0.2 and 200 at 0.5.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : Math.max((int)(measuredHeight * interpolatedTime), minheight);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        view.startAnimation(a);
    }

    public static void collapse(final View view, final int minheight, AnimationEndListener animationEndListener){
        // The start height is the last measured one, so the view must already have been laid out.
        final int measuredHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Progress 1 sets nothing, so the last height stays. From 400 with minheight 100
                // it is 300 at 0.25 and 100 from 0.75 on.
                if (interpolatedTime != 1) {
                    view.getLayoutParams().height = Math.max(measuredHeight - (int) (measuredHeight * interpolatedTime), minheight);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        a.setAnimationListener(animationEndListener);
        view.startAnimation(a);
    }

    public interface CustomAnimationListener {
        void onCustomAnimationEnded();
    }

    /**
     * build hands over the very list given here, so later edits to it change the cascade.
     */
    public static class CustomAnimationBuilder {

        private List<View> viewsToAnimate;

        public CustomAnimationBuilder viewsToAnimate(List<View> viewsList) {
            this.viewsToAnimate = viewsList;
            return this;
        }

        public CustomAnimation build() {
            return new CustomAnimation(this);
        }
    }
}
