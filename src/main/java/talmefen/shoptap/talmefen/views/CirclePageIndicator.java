package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.PageIndicator;

/**
 * A row of dots, one per page of the bound ViewPager, centred in the view. Every dot is drawn in
 * the page colour, with an optional ring of the given stroke width, and the current page's dot is
 * drawn over it in the fill colour. Dot centres are three radii apart. For a LoopViewPager the
 * dots count its real pages, not the two extra ones.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;
    /**
     * With snap on, the filled dot moves only once a page is selected, not while the pages slide.
     */
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(ContextCompat.getColor(context, R.color.grey_dot_color));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(0);
        mPaintFill.setStyle(Paint.Style.FILL);
        setFillColor(ContextCompat.getColor(context, R.color.black));
        mRadius = UIHelper.dpToPx(context, 3);
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    /**
     * The ring around each dot is drawn in the fill colour too.
     */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        mPaintStroke.setColor(fillColor);
        invalidate();
    }

    /**
     * Zero draws no ring.
     */
    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * In pixels.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mSnapPage = mCurrentPage;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mSnapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Real pages only: a LoopViewPager's extra pages are not counted.
     */
    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        if (mViewPager instanceof LoopViewPager) {
            return ((LoopViewPager) mViewPager).getRealCount();
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float threeRadius = mRadius * 3;
        // The row spans (count - 1) gaps of three radii plus one dot, and is centred both ways.
        float rowWidth = (count - 1) * threeRadius + 2 * mRadius;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
        float centerY = getPaddingTop() + innerHeight / 2;

        // A ring is drawn inside the radius, so its outer edge is where the dot's edge would be.
        float strokeWidth = mPaintStroke.getStrokeWidth();
        float pageRadius = strokeWidth > 0 ? mRadius - strokeWidth / 2.0f : mRadius;

        for (int i = 0; i < count; i++) {
            float x = firstX + i * threeRadius;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(x, centerY, pageRadius, mPaintPageFill);
            }
            if (strokeWidth > 0) {
                canvas.drawCircle(x, centerY, pageRadius, mPaintStroke);
            }
        }

        float position = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        // A loop sliding on from the last page, or a page count that shrank, would put the dot
        // beyond the row; it stays on the last dot.
        position = Math.min(position, count - 1);
        canvas.drawCircle(firstX + position * threeRadius, centerY, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
        int desiredHeight = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();

        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }

        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;

        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
