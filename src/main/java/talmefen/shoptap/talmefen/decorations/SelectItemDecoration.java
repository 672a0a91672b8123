/*
 * Highlights one adapter position by dimming everything else. RecyclerView calls onDraw before
 * drawing children, so the selected row's tinted rectangle lies beneath its content. It calls
 * onDrawOver afterwards, so every other attached row is covered by the same tint. Both passes
 * build a fresh drawable per frame and use the child's bounds widened by its margins.
 */
package talmefen.shoptap.talmefen.decorations;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SelectItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The adapter layout position to keep undimmed, matched against getChildLayoutPosition rather
     * than the child index.
     */
    private int select;

    public SelectItemDecoration(int select) {
        this.select = select;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        ShapeDrawable mShapeDrawable = new ShapeDrawable(new RectShape());
        // In ARGB, alpha 0x7f on black gives a roughly half-opaque dark overlay.
        mShapeDrawable.getPaint().setColor(0x7f000000);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Every attached child except the selected position is covered after it has been
            // drawn, which dims it.
            if (parent.getChildLayoutPosition(child) != select) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;
                left = child.getLeft() - params.leftMargin;
                right = child.getRight() + params.rightMargin;

                mShapeDrawable.setBounds(left, top, right, bottom);
                mShapeDrawable.draw(c);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        ShapeDrawable mShapeDrawable = new ShapeDrawable(new RectShape());
        mShapeDrawable.getPaint().setColor(0x7f000000);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Only the selected position is painted here, under its own content.
            if (parent.getChildLayoutPosition(child) == select) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                top = child.getTop() - params.topMargin;
                bottom = child.getBottom() + params.bottomMargin;
                left = child.getLeft() - params.leftMargin;
                right = child.getRight() + params.rightMargin;

                mShapeDrawable.setBounds(left, top, right, bottom);
                mShapeDrawable.draw(c);
            }
        }
    }
}
