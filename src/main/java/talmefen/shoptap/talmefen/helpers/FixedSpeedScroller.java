package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all take one fixed duration, whatever the distance or the duration the
 * caller asks for. Set on a ViewPager (through reflection on its scroller field) it makes every
 * page change, swiped or programmatic, run at the same speed.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Milliseconds per scroll; Scroller's own default until setFixedDuration is called.
     */
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setFixedDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored on purpose.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
