/*
 * Paints a divider strip at the bottom of attached RecyclerView children, drawn over them after
 * they render. A start index skips the first attached children, and the last attached child never
 * gets a divider.
 */
package talmefen.shoptap.talmefen.decorations;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.UIHelper;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int dividerHeight = 1;

    /**
     * This is compared with the index among attached children, not the adapter position, so after
     * scrolling it counts from the first visible row.
     */
    private int mStartPosition;
    private Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
        mStartPosition = 0;
    }

    public DividerItemDecoration(Drawable divider, int startPosition) {
        mDivider = divider;
        mStartPosition = startPosition;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, only the base implementation runs and nothing is painted.
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int childCount = parent.getChildCount();

        // draw a divider at the bottom of each child after the start position, except the last one
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Example: with five attached children and a start of 0, dividers go under indices 1,
            // 2 and 3. Index 0 fails the start check and index 4 is the last child.
            if (i > mStartPosition && i != childCount - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip rises from the child's bottom edge by dividerHeight, converted through
                // UIHelper.dpToPx on every draw.
                int top = child.getBottom() - UIHelper.dpToPx(MainApplication.getContext(), dividerHeight);
                int bottom = child.getBottom() - params.bottomMargin;
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin;

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
