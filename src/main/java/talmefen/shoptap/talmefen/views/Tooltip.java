/*
 * Shows a text bubble with a pointer arrow beside an anchor view, inside a full-screen
 * PopupWindow. The constructor inflates and binds the layout. show stores the arrow side,
 * configures the window in preShow and rewires the RelativeLayout rules between arrow and card for
 * that side. It then places the container at coordinates computed from the anchor and opens the
 * window. The chainable setters return this, and setTooltipOffset only lasts if called after show,
 * because show overwrites the container's position. A tap on the background fades the content,
 * dismisses the window and calls the optional listener.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.util.CustomCompat;

/**
 * Simple tooltip class that can be pointed up, down, right or left and will anchor itself to an anchor view.
 */
public class Tooltip {

    /**
     * Gap in dp that the BOTTOM, LEFT and RIGHT cases close by shifting the card toward the arrow;
     * the default case moves the card up by it.
     */
    private static final int WHITESPACE_BUMP = 2;
    /**
     * Marks int gravity parameters; with no members and source retention it restricts nothing, and
     * show treats any value other than BOTTOM, LEFT or RIGHT like TOP.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TooltipGravity {
    }

    @Bind(R.id.tooltip_arrow)
    View tooltipArrow;
    @Bind(R.id.tooltip_text)
    TextView tooltipText;
    @Bind(R.id.tooltip_container)
    RelativeLayout tooltipContainer;
    @Bind(R.id.tooltip_cardlayout)
    FrameLayout cardlayout;

    protected PopupWindow mWindow;
    protected View mView;
    protected WindowManager mWindowManager;
    protected Context mContext;
    /**
     * Stored by the two-argument show and read by setArrowOffset to choose the axis the arrow
     * moves on.
     */
    protected int mArrowGravity = Gravity.TOP;
    protected View.OnClickListener mOnClickListener;

    /**
     * Constructor.
     *
     * @param context           Context
     * @param descriptionString text shown in the tooltip
     */
    public Tooltip(Context context, String descriptionString) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setContentView must precede ButterKnife.bind, which looks the views up in mView, and the
        // text can be set only once binding has filled tooltipText.
        setContentView(inflater.inflate(R.layout.tooltip_layout, null));

        ButterKnife.bind(this, mView);
        tooltipText.setText(descriptionString);
    }

    @OnClick(R.id.tooltip_background)
    void onDismiss() {
        // The window is dismissed only when the 400 ms fade ends, but the listener runs at once
        // and receives the card layout as its view.
        mView.animate().alpha(0.0f).setDuration(400).withEndAction(mWindow::dismiss);

        if (mOnClickListener != null) {
            mOnClickListener.onClick(cardlayout);
        }
    }

    /**
     * Show the tooltip.
     *
     * @param mArrowGravity locale of Tooltip relative to anchor view
     * @return Tooltip
     */
    public Tooltip show(View anchor, @TooltipGravity int mArrowGravity) {
        this.mArrowGravity = mArrowGravity;
        return show(anchor);
    }

    /**
     * Show the tooltip.
     *
     * @return Tooltip
     */
    public Tooltip show(View anchor) {
        // A null anchor shows nothing and still returns this.
        if (anchor != null) {
            preShow();

            int xPos, yPos;
            int[] location = new int[2];

            anchor.getLocationOnScreen(location);
            mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Centres the tooltip on the anchor's left edge: with the anchor at x 300 px and
            // tooltip_width 200 px, xPos is 200; yPos is the anchor's top.
            xPos = location[0] - ((int) getResources().getDimension(R.dimen.tooltip_width) / 2);
            yPos = location[1];

            int width;

            // The BOTTOM, LEFT and RIGHT branches move the arrow to that side of the card through
            // RelativeLayout rules, rotate it for that side and shift the card WHITESPACE_BUMP dp
            // toward it.
            if (mArrowGravity == Gravity.BOTTOM) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardlayout.getLayoutParams();
                ((RelativeLayout.LayoutParams) tooltipArrow.getLayoutParams()).addRule(RelativeLayout.BELOW, cardlayout.getId());
                CustomCompat.compatRemoveRule(layoutParams, RelativeLayout.BELOW);
                tooltipArrow.setRotation(180);
                tooltipArrow.setX(UIHelper.dpToPx(mContext, 40));

                cardlayout.setY(cardlayout.getY() + UIHelper.dpToPx(mContext, WHITESPACE_BUMP));
            } else if (mArrowGravity == Gravity.LEFT) {
                RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) tooltipArrow.getLayoutParams();
                RelativeLayout.LayoutParams tooltipContainerParams = (RelativeLayout.LayoutParams) cardlayout.getLayoutParams();

                tooltipContainerParams.addRule(RelativeLayout.RIGHT_OF, tooltipArrow.getId());
                arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                CustomCompat.compatRemoveRule(tooltipContainerParams, RelativeLayout.BELOW);
                tooltipArrow.setRotation(270);

                cardlayout.setX(cardlayout.getX() - UIHelper.dpToPx(mContext, WHITESPACE_BUMP));
            } else if (mArrowGravity == Gravity.RIGHT) {
                RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) tooltipArrow.getLayoutParams();
                RelativeLayout.LayoutParams tooltipContainerParams = (RelativeLayout.LayoutParams) cardlayout.getLayoutParams();

                arrowLayoutParams.addRule(RelativeLayout.RIGHT_OF, cardlayout.getId());
                arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                CustomCompat.compatRemoveRule(tooltipContainerParams, RelativeLayout.BELOW);
                tooltipArrow.setRotation(90);

                cardlayout.setX(cardlayout.getX() + UIHelper.dpToPx(mContext, WHITESPACE_BUMP));

                int arrowWidth = ((int) getResources().getDimension(R.dimen.tooltip_container_width)) + ((int) getResources().getDimension(R.dimen.tooltip_arrow_width));
                // Places the tooltip left of the anchor: the container and arrow widths plus a
                // further 60 dp are subtracted from the anchor's x.
                xPos = location[0] - (arrowWidth) - UIHelper.dpToPx(mContext, 15 + 45);
            } else {
                // Used for TOP and any unhandled gravity: the arrow starts at the middle of the
                // tooltip width.
                cardlayout.setY(cardlayout.getY() - UIHelper.dpToPx(mContext, WHITESPACE_BUMP));
                tooltipArrow.setX(getResources().getDimension(R.dimen.tooltip_width) / 2);

                // compensate for off-screen coordinates
                Display display = mWindowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                width = point.x;

                // With the anchor at 60 px and tooltip_width 200 px, xPos is -40, so the tooltip
                // is pinned 5 dp from the left and the arrow is moved back over the anchor.
                if (xPos < 0) {
                    xPos = UIHelper.dpToPx(getContext(), 5);
                    tooltipArrow.setX(location[0] - UIHelper.dpToPx(getContext(), 5) - cardlayout.getX());
                } else if (xPos + getResources().getDimension(R.dimen.tooltip_width) > width) {
                    xPos = width - (int) getResources().getDimension(R.dimen.tooltip_width) - UIHelper.dpToPx(getContext(), 20);

                    tooltipArrow.setX((getResources().getDimension(R.dimen.tooltip_width) / 2) + (UIHelper.dpToPx(getContext(), 45)));
                }
            }

            try {
                tooltipContainer.setY(yPos);
                tooltipContainer.setX(xPos);
                // The window fills the screen, so it is shown at 0,0 and the container's own X and
                // Y carry the screen position.
                mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

                // create in animation
                if (mArrowGravity == Gravity.TOP || mArrowGravity == Gravity.BOTTOM) {
                    tooltipContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bounce_up_down));
                } else {
                    tooltipContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bounce_right_left));
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * Converts dp to pixels and moves the arrow along x for TOP or BOTTOM, else along y, using the
     * gravity stored at the time of this call.
     */
    public Tooltip setArrowOffset(int dpOffset) {
        int pixelOffset = UIHelper.dpToPx(MainApplication.getContext(), dpOffset);

        if (mArrowGravity == Gravity.TOP || mArrowGravity == Gravity.BOTTOM) {
            tooltipArrow.setX(pixelOffset);
        } else {
            tooltipArrow.setY(pixelOffset);
        }

        return this;
    }

    /**
     * Adds to the container's position; show resets that position, so call this afterwards.
     */
    public Tooltip setTooltipOffset(int pxOffsetTopDown, int pxOffsetLeftRight) {
        if (pxOffsetTopDown != 0) {
            tooltipContainer.setY(tooltipContainer.getY() + pxOffsetTopDown);
        }

        if (pxOffsetLeftRight != 0) {
            tooltipContainer.setX(tooltipContainer.getX() + pxOffsetLeftRight);
        }

        return this;
    }

    public Tooltip tooltipAnchorRight() {
        tooltipContainer.setGravity(Gravity.RIGHT);
        return this;
    }

    public Tooltip tooltipAnchorCenter() {
        tooltipContainer.setGravity(Gravity.CENTER);
        return this;
    }

    public Tooltip tooltipAnchorLeft() {
        tooltipContainer.setGravity(Gravity.LEFT);
        return this;
    }

    public Tooltip setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    private Context getContext() {
        return mContext;
    }

    private Resources getResources() {
        return mContext.getResources();
    }

    private void preShow() {
        // Removes the window background and makes the window fill the screen, take focus and
        // accept outside touches, so the background view receives the taps that close the tooltip.
        mWindow.setBackgroundDrawable(null);

        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mView);
    }

    private void setContentView(View view) {
        mView = view;
        mWindow.setContentView(view);
    }
}
