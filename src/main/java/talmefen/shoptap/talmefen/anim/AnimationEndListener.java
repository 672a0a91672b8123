package talmefen.shoptap.talmefen.anim;

import android.view.animation.Animation;

/**
 * {@link Animation.AnimationListener} for callers that only care about the end of a view
 * animation: start and repeat do nothing, and onAnimationEnd is left to the subclass.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
