package talmefen.shoptap.talmefen.anim;

import android.animation.Animator;

/**
 * {@link Animator.AnimatorListener} for callers that only care about the end of a property
 * animation: start, cancel and repeat do nothing, and onAnimationEnd is left to the subclass.
 * A cancelled animator still calls onAnimationEnd after onAnimationCancel.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
