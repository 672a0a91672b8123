/*
 * A ViewPager that ignores user swipes until setPagingEnabled(true) is called. While paging is
 * off, both touch handling and touch interception return false at once.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipePager extends ViewPager {

    private boolean swipeEnabled;

    public NoSwipePager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.swipeEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the child views while paging is off.
        return this.swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}
