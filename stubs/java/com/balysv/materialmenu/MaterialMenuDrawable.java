// Replacement for the material-menu library's MaterialMenuDrawable (not served here): draws a
// burger, arrow, cross or tick from three lines and morphs between them with a ValueAnimator.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A 24dp menu icon whose three lines move between the shapes of the IconState values.
 */
public class MaterialMenuDrawable extends Drawable {

    /** Shapes the icon can take. */
    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    /** Line widths, in dp. */
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final float mWidthDp;

        Stroke(float widthDp) {
            mWidthDp = widthDp;
        }
    }

    private static final float SIZE_DP = 24f;
    private static final int DEFAULT_DURATION = 800;

    /** Three lines (x1, y1, x2, y2) per state, on a 24 x 24 grid; a line of length 0 is hidden. */
    private static final float[][] SHAPES = {
        {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18},      // BURGER
        {4, 12, 11, 5, 4, 12, 20, 12, 4, 12, 11, 19},     // ARROW
        {5, 5, 19, 19, 12, 12, 12, 12, 5, 19, 19, 5},     // X
        {4, 12, 9, 17, 9, 17, 9, 17, 9, 17, 20, 6},       // CHECK
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final float[] mLines = new float[12];
    private IconState mState = IconState.BURGER;
    private ValueAnimator mAnimator;
    private int mDuration = DEFAULT_DURATION;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke.mWidthDp);
        mPaint.setColor(color);
        System.arraycopy(SHAPES[mState.ordinal()], 0, mLines, 0, mLines.length);
    }

    /**
     * Shows the shape of state at once, stopping any morph.
     */
    public void setIconState(IconState state) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mState = state;
        System.arraycopy(SHAPES[state.ordinal()], 0, mLines, 0, mLines.length);
        invalidateSelf();
    }

    /**
     * Morphs from the shape shown now to the shape of state over the transformation duration.
     */
    public void animateIconState(IconState state) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final float[] from = mLines.clone();
        final float[] to = SHAPES[state.ordinal()];
        mState = state;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < mLines.length; i++) {
                mLines[i] = from[i] + (to[i] - from[i]) * fraction;
            }
            invalidateSelf();
        });
        mAnimator.start();
    }

    /**
     * The state shown, or being morphed to.
     */
    public IconState getIconState() {
        return mState;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * Sets how long animateIconState takes, in milliseconds.
     */
    public void setTransformationDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = Math.min(bounds.width(), bounds.height()) / SIZE_DP;
        canvas.save();
        canvas.translate(bounds.exactCenterX() - SIZE_DP * scale / 2, bounds.exactCenterY() - SIZE_DP * scale / 2);
        canvas.scale(scale, scale);
        for (int i = 0; i < mLines.length; i += 4) {
            float dx = mLines[i + 2] - mLines[i];
            float dy = mLines[i + 3] - mLines[i + 1];
            if (dx * dx + dy * dy > 0.01f) {
                canvas.drawLine(mLines[i], mLines[i + 1], mLines[i + 2], mLines[i + 3], mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE_DP * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DP * mDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
