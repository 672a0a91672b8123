/*
 * Lays out tag buttons left to right in wrapped rows, measuring how many rows the tags need and
 * then placing them, optionally centring each row. Tags arrive through notifyTagsAdded from the
 * bound adapter, become TagButton children with style-specific click handlers, and can fade in
 * with a waterfall animation. Clicks toggle selection and report to the listener, and in style 0
 * the first selection also pushes the tag's related tags back through the adapter. A Handler
 * repeatedly wiggles one random tag while wiggling is on, and the posted runnables are cleared
 * when the view leaves its window.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.interfaces.TagPickerLayoutAdapterListener;
import talmefen.shoptap.talmefen.interfaces.TagPickerLayoutListener;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class TagPickerLayout extends ViewGroup implements TagPickerLayoutAdapterListener {
    /**
     * Delays are in milliseconds for Handler.postDelayed; the displacement is in dip and the shake
     * count is passed to CustomAnimation.wiggleView.
     */
    private static final int WIGGLE_INITIAL_DELAY = 3000;
    private static final int WIGGLE_REPEAT_DELAY = 5000;
    private static final int WIGGLE_TIMES_TO_SHAKE = 5;
    private static final int WIGGLE_DIP_DISPLACEMENT = 5;

    /**
     * Width between left and right padding, computed in onMeasure and reused by layoutChildren so
     * both passes wrap rows at the same point.
     */
    private int mTotalAvailableWidthSpace;

    /**
     * Only the left and top margins are assigned; width accounting charges the left margin twice
     * per tag, and the top margin separates rows.
     */
    private int CHILD_MARGIN_LEFT;
    private int CHILD_MARGIN_RIGHT;
    private int CHILD_MARGIN_TOP;
    private int CHILD_MARGIN_BOTTOM;

    private int mTagStyle;
    private int mTagAlignment;

    /**
     * Set by onMeasure: false for an EXACTLY height and true for UNSPECIFIED; while false,
     * layoutChildren stops placing tags that would pass the bottom bound.
     */
    private boolean mIsScrollable;
    /**
     * mShouldWiggle gates the running wiggle loop, while mWiggleRequested keeps the caller's
     * choice so it can be restored after the add animation pauses wiggling.
     */
    private boolean mShouldWiggle;
    private boolean mWiggleRequested;
    private boolean mShouldAnimate;

    /**
     * Content bounds inside padding, refreshed on each onMeasure before layout reads them.
     */
    private int mLeftBound;
    private int mTopBound;
    private int mRightBound;
    private int mBottomBound;

    /**
     * Index of the last child placed by layoutChildren, or -1 before any layout.
     */
    private int mLastChildIndex;

    private Handler mWiggleHandler;
    private TagPickerLayoutListener mTagPickerLayoutListener;

    private TagPickerLayoutAdapter mTagPickerLayoutAdapter;

    public TagPickerLayout(Context context) {
        super(context);

        init();
    }

    public TagPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagPickerLayout);
        try {
            // Style, alignment and animate-on-add. Missing values give style 0, left alignment and
            // no animation.
            mTagStyle = typedArray.getInt(R.styleable.TagPickerLayout_tagPickerStyle, 0);
            mTagAlignment = typedArray.getInt(R.styleable.TagPickerLayout_tagPickerTagAlignment, 0);
            mShouldAnimate = typedArray.getBoolean(R.styleable.TagPickerLayout_tagPickerTagAnimate, false);
        } finally {
            typedArray.recycle();
        }

        // Styles 1 and 2 share the flat margins; style 0 and any other value use the raised ones.
        switch (mTagStyle) {
            case 0:
                CHILD_MARGIN_LEFT = (int) getResources().getDimension(R.dimen.tag_raised_layout_side_margin);
                CHILD_MARGIN_TOP = (int) getResources().getDimension(R.dimen.tag_raised_layout_top_margin);
                break;
            case 1:
                CHILD_MARGIN_LEFT = (int) getResources().getDimension(R.dimen.tag_flat_layout_side_margin);
                CHILD_MARGIN_TOP = (int) getResources().getDimension(R.dimen.tag_flat_layout_top_margin);
                break;
            case 2:
                CHILD_MARGIN_LEFT = (int) getResources().getDimension(R.dimen.tag_flat_layout_side_margin);
                CHILD_MARGIN_TOP = (int) getResources().getDimension(R.dimen.tag_flat_layout_top_margin);
                break;
            default:
                CHILD_MARGIN_LEFT = (int) getResources().getDimension(R.dimen.tag_raised_layout_side_margin);
                CHILD_MARGIN_TOP = (int) getResources().getDimension(R.dimen.tag_raised_layout_top_margin);
                break;
        }

        init();
    }

    private void init() {
        mWiggleHandler = new Handler();
        mLastChildIndex = -1;
    }

    /**
     * Binds the adapter and registers this layout as its data-set listener; a null adapter throws
     * here.
     */
    public void setAdapter(TagPickerLayoutAdapter adapter) {
        mTagPickerLayoutAdapter = adapter;
        mTagPickerLayoutAdapter.notifyHasBeenBoundToLayout(this);
        mTagPickerLayoutAdapter.setDataSetChangedListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bounds are taken from the measured size given by super.onMeasure, before the row
        // count adjusts the height.
        mLeftBound = getPaddingLeft();
        mTopBound = getPaddingTop();
        mRightBound = getMeasuredWidth() - getPaddingRight();
        mBottomBound = getMeasuredHeight() - getPaddingBottom();

        mTotalAvailableWidthSpace = mRightBound - mLeftBound;

        int childCount = getChildCount();

        // Holds the last visible child's height, so row height assumes tags of equal height.
        int height = 0;

        long lineWidth = 0;
        int stackedLines = 1;

        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);

            if (view.getVisibility() == View.GONE) {
                continue;
            }

            measureChild(view, widthMeasureSpec, heightMeasureSpec);

            height = view.getMeasuredHeight();

            int width = view.getMeasuredWidth();

            // A tag wraps when it would reach or pass the width. Example: width 300, margin 10,
            // row at 200, tag 80: 200 + 80 + 20 = 300, so the tag starts a new row of 100.
            if (lineWidth + width + CHILD_MARGIN_LEFT * 2 >= mTotalAvailableWidthSpace) {
                lineWidth = CHILD_MARGIN_LEFT * 2 + width;
                stackedLines++;
            } else {
                lineWidth += width + CHILD_MARGIN_LEFT * 2;
            }
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredHeight;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                mIsScrollable = false;
                measuredHeight = heightSize;
                break;
            // Uses the same row formula as UNSPECIFIED but capped at the parent's limit;
            // mIsScrollable is left unchanged here.
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(heightSize, (height + CHILD_MARGIN_TOP) * stackedLines + CHILD_MARGIN_TOP
                        + getPaddingTop() + getPaddingBottom());
                break;
            case MeasureSpec.UNSPECIFIED:
                mIsScrollable = true;
                // One top margin above each line plus one below the last, plus vertical padding.
                // Example: height 40, margin 10, 3 lines, no padding: (40 + 10) * 3 + 10 = 160.
                measuredHeight = (height + CHILD_MARGIN_TOP) * stackedLines + CHILD_MARGIN_TOP
                        + getPaddingTop() + getPaddingBottom();
                break;
            default:
                measuredHeight = 0;
                break;
        }

        // Width is kept from super.onMeasure; only the height reflects the rows.
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShouldWiggle) {
            mWiggleHandler.removeCallbacksAndMessages(null);
            mWiggleHandler.postDelayed(new WiggleRunnable(), WIGGLE_INITIAL_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mWiggleHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Places visible children row by row, applying the same wrap test as onMeasure, then centres
     * each finished row when alignment is 1.
     */
    private void layoutChildren() {
        int x = mLeftBound + CHILD_MARGIN_LEFT;
        int y = mTopBound + CHILD_MARGIN_TOP;

        int childCount = getChildCount();
        int childRight = 0;
        int lineStartIndex = 0;
        int lastLaidOutIndex = -1;

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // childRight uses the same two-margins-per-tag accounting as onMeasure, so rows break
            // where measurement counted them.
            if (childRight + childWidth + (CHILD_MARGIN_LEFT * 2) >= mTotalAvailableWidthSpace) {
                if (mTagAlignment == 1) {
                    // The row that just ended runs from lineStartIndex to the previous index and
                    // is centred before the new row begins.
                    centerChildren(childRight, lineStartIndex, index - 1);
                }

                childRight = CHILD_MARGIN_LEFT * 2 + childWidth;
                lineStartIndex = index;

                x = mLeftBound + CHILD_MARGIN_LEFT;
                // Rows advance by the current tag's height plus one top margin.
                y += CHILD_MARGIN_TOP + childHeight;

                // Stop placing tags once a non-scrollable layout runs out of vertical space
                if (!mIsScrollable && y + childHeight + CHILD_MARGIN_TOP > mBottomBound) {
                    break;
                }

            } else {
                childRight += childWidth + (CHILD_MARGIN_LEFT * 2);
            }

            child.layout(x, y, x + childWidth, y + childHeight);
            lastLaidOutIndex = index;

            // Placement advances by one margin per tag, while childRight charges two.
            x += childWidth + CHILD_MARGIN_LEFT;
        }

        // After a break this is the last tag that fit, so later children keep whatever positions
        // they had.
        mLastChildIndex = lastLaidOutIndex;

        // The final row never meets the wrap test, so it is centred here.
        if (mTagAlignment == 1) {
            centerChildren(childRight, lineStartIndex, mLastChildIndex);
        }
    }

    private void centerChildren(int childRight, int startIndex, int endIndex) {
        // The row spans its tag widths plus one margin between neighbouring tags; childRight
        // counts two margins per tag, so the extra margins are taken off before centering.
        int visibleCount = 0;
        for (int index = startIndex; index <= endIndex; index++) {
            if (getChildAt(index).getVisibility() != View.GONE) {
                visibleCount++;
            }
        }
        // Example: bounds 300, margin 10, tags 80 and 100 give childRight 220 and span 220 - 10 *
        // 3 = 190 (80 + 10 + 100), so x starts at left + 55.
        int x = mLeftBound + ((mRightBound - mLeftBound) - (childRight - CHILD_MARGIN_LEFT * (visibleCount + 1))) / 2;

        for (int index = startIndex; index <= endIndex; index++) {
            View view = getChildAt(index);

            if (view.getVisibility() == View.GONE) {
                continue;
            }

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            // Only the horizontal position changes; each tag keeps the top set by layoutChildren.
            view.layout(x, view.getTop(), x + width, height + view.getTop());

            x += width + CHILD_MARGIN_LEFT;
        }
    }

    /**
     * Records the request and starts a loop after the initial delay; with false, the posted
     * runnable just exits when it runs.
     */
    public void shouldWiggle(boolean shouldWiggle) {
        mShouldWiggle = shouldWiggle;
        mWiggleRequested = shouldWiggle;
        mWiggleHandler.postDelayed(new WiggleRunnable(), WIGGLE_INITIAL_DELAY);
    }

    @Override
    public void notifyTagsAdded(List<TagModel> tagModels) {
        addTagModelsToListAndDisplay(tagModels);
    }

    private void addTagModelsToListAndDisplay(List<TagModel> tagModels) {
        List<View> viewsToAnimate = new ArrayList<>();

        // Each model becomes a new TagButton child appended after the existing ones.
        for (TagModel tagModel : tagModels) {
            TagButton tagButton = new TagButton(getContext(), tagModel, mTagStyle);

            // Styles other than 0, 1 and 2 get no click listeners.
            switch (mTagStyle) {
                case 0:
                    tagButton.setOnClickListener(new TagRaisedClickListener());
                    break;
                case 1:
                    tagButton.setOnClickListener(new TagFlatClickListener());
                    tagButton.setOnLongClickListener(new TagFlatLongClickListener());
                    break;
                case 2:
                    tagButton.setOnClickListener(new TagFlatClickListener());
                    tagButton.setOnLongClickListener(new TagFlatLongClickListener());
                    break;
            }

            // Selection state is copied from the model so restored tags show as selected.
            tagButton.setSelected(tagModel.isSelected());

            // Animated tags begin transparent and invisible so they stay hidden until the
            // animation reveals them.
            if (mShouldAnimate) {
                tagButton.setAlpha(0.0f);
                tagButton.setVisibility(View.INVISIBLE);

                viewsToAnimate.add(tagButton);
            }

            this.addView(tagButton);
        }

        // No animation or wiggle change happens when animation is off or the list is empty.
        if (viewsToAnimate.size() > 0) {
            // Wiggling is paused while tags animate in and restored to the caller's setting when
            // the animation ends.
            mShouldWiggle = false;

            new CustomAnimation.CustomAnimationBuilder().viewsToAnimate(viewsToAnimate).build().
                    waterFallViewsInWithScale(new CustomAnimation.CustomAnimationListener() {
                        @Override
                        public void onCustomAnimationEnded() {
                            // A new wiggle loop is posted only while the view is attached, since
                            // getWindowToken is null otherwise.
                            mShouldWiggle = mWiggleRequested;
                            if (mShouldWiggle && getWindowToken() != null) {
                                mWiggleHandler.removeCallbacksAndMessages(null);
                                mWiggleHandler.postDelayed(new WiggleRunnable(), WIGGLE_REPEAT_DELAY);
                            }
                        }
                    });
        }
    }

    /**
     * Flips selection; on the first selection of a tag, its related tags are offered to the
     * adapter, then the adapter's selected set is updated to match.
     */
    private void toggleTagAndShowRelatedTags(TagButton tagButton) {
        tagButton.setSelected(!tagButton.isSelected());

        if (tagButton.isSelected()) {
            List<TagModel> relatedTagModels = tagButton.getTagModel().getRelatedTagModels();

            List<TagModel> tagsToBeAdded = new ArrayList<>();

            // The hasBeenPressedBefore flag makes related tags expand only once, even if the tag
            // is deselected and selected again.
            if (!tagButton.getTagModel().hasBeenPressedBefore() && relatedTagModels != null) {
                for (TagModel tagModel : relatedTagModels) {
                    // Only related tags for which addTagModelEntry returns true are passed on, so
                    // entries it rejects are not added again.
                    if (mTagPickerLayoutAdapter.addTagModelEntry(tagModel)) {
                        tagsToBeAdded.add(tagModel);
                    }
                }

                mTagPickerLayoutAdapter.addTagModels(tagsToBeAdded);

                tagButton.getTagModel().setHasBeenPressedBefore(true);
            }
        }

        // The adapter's selected set follows the new state whether or not related tags were added.
        if (tagButton.isSelected()) {
            mTagPickerLayoutAdapter.addSelectedTag(tagButton.getTagModel());
        } else {
            mTagPickerLayoutAdapter.removeSelectedTag(tagButton.getTagModel());
        }
    }

    public void setTagPickerLayoutListener(TagPickerLayoutListener tagPickerLayoutListener) {
        mTagPickerLayoutListener = tagPickerLayoutListener;
    }

    /**
     * Raised style: a click toggles selection and expands related tags before the listener is
     * told.
     */
    private final class TagRaisedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TagButton tagButton = (TagButton) view;

            toggleTagAndShowRelatedTags(tagButton);

            if (mTagPickerLayoutListener != null) {
                mTagPickerLayoutListener.onTagClicked(tagButton.getTagModel());
            }
        }
    }

    /**
     * Flat styles: a click only reports the tag, leaving selection unchanged.
     */
    private final class TagFlatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TagButton tagButton = (TagButton) view;

            if (mTagPickerLayoutListener != null) {
                mTagPickerLayoutListener.onTagClicked(tagButton.getTagModel());
            }
        }
    }

    /**
     * Flat styles select by long press; returning true consumes the event so no click follows it.
     */
    private final class TagFlatLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            TagButton tagButton = (TagButton) view;

            tagButton.setSelected(!tagButton.isSelected());

            if (mTagPickerLayoutListener != null) {
                mTagPickerLayoutListener.onTagLongClicked(tagButton.getTagModel());
            }

            return true;
        }
    }

    /**
     * Each run wiggles one tag and reposts itself, so the loop continues until mShouldWiggle is
     * false or the handler is cleared.
     */
    private class WiggleRunnable implements Runnable {
        @Override
        public void run() {
            if (mShouldWiggle) {
                // Math.random() is below 1, so the index falls in 0..count-1; with no children,
                // getChildAt(0) is null and only the repost happens.
                int randomIndex = (int) (Math.random() * getChildCount());

                if (getChildAt(randomIndex) != null) {
                    CustomAnimation.wiggleView(getChildAt(randomIndex), WIGGLE_DIP_DISPLACEMENT, WIGGLE_TIMES_TO_SHAKE);
                }

                mWiggleHandler.postDelayed(new WiggleRunnable(), WIGGLE_REPEAT_DELAY);
            }
        }
    }
}
