/*
 * Shows one speed-dial row: a label and a small FloatingActionButton inflated from
 * floating_action_layout and filled from a FloatingActionOption. FloatingActionButton creates it
 * with a target Y and places it at its own Y; after the first layout pass the row slides up to the
 * target and the label unfolds. animateAway runs this in reverse and removes the row from its
 * parent. A tap on the label or on the button passes the inner button to the option's listener, at
 * most once per row.
 */
package talmefen.shoptap.talmefen.views.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

/**
 * Reusable layout for Floating Action Bar Options
 */
public class FloatingActionLayout extends FrameLayout implements View.OnClickListener, View.OnLayoutChangeListener {

    @Bind(R.id.floating_action_text)
    TextView mActionText;
    @Bind(R.id.floating_action_button)
    FloatingActionButton mFloatingActionButton;

    private FloatingActionOption mFloatingActionOption;
    private FloatingOptionListener mFloatingOptionListener;
    /**
     * The Y the row slides up to, not where it starts.
     */
    private float targetY;


    /**
     * initialY is stored as the target of animateUp; the caller sets the starting Y itself.
     */
    public FloatingActionLayout(Context context, FloatingActionOption fabOptions, float initialY) {
        super(context);
        mFloatingActionOption = fabOptions;
        this.targetY = initialY;
        init();
    }

    /**
     * The XML constructors leave the option null, so init only inflates and binds, and targetY
     * stays 0.
     */
    public FloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        inflate(getContext(), R.layout.floating_action_layout, this);
        // Binding must follow the inflate, or the required ids would not be found.
        ButterKnife.bind(this);
        mFloatingActionButton.setOnClickListener(this);
        mActionText.setOnClickListener(this);

        // With no title the label text stays as inflated and animateUp may skip the label.
        if (mFloatingActionOption != null) {
            if (mFloatingActionOption.getTitle() != null) {
                setText(mFloatingActionOption.getTitle());
            }

            setIcon(mFloatingActionOption.getIcon());
            setColor(mFloatingActionOption.getColor(), mFloatingActionOption.getColorPressed());

            if (mFloatingActionOption.getOnClickListener() != null) {
                mFloatingOptionListener = mFloatingActionOption.getOnClickListener();
            }
        }
        // The first layout starts animateUp; the listener then removes itself.
        addOnLayoutChangeListener(this);
    }

    public void setText(String message) {
        if (mActionText != null) {
            mActionText.setText(message);
        }
    }

    public void setIcon(Drawable drawable) {
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setIconDrawable(drawable);
        }
    }

    public void setColor(@ColorRes int color, @ColorRes int pressedColor) {
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setBackgroundColor(color, pressedColor);
        }
    }

    public void animateUp() {

        // The slide does not wait for the label and runs even when the label is empty.
        this.animate().y(targetY).setInterpolator(new AccelerateDecelerateInterpolator());

        if (!TextUtils.isEmpty(mActionText.getText())) {
            mActionText.setVisibility(View.VISIBLE);
            mActionText.setScaleX(0);
            // Shifting the label right by half its width at scale 0, then moving it back while it
            // scales to 1, makes it unfold leftward.
            mActionText.setX(mActionText.getX() + (mActionText.getWidth()/2));
            mActionText.animate().scaleX(1).xBy(-(mActionText.getWidth()/2));
        }
    }

    public void animateAway(float initialY) {

        if (!TextUtils.isEmpty(mActionText.getText())) {
            // After a 20 ms delay the label shrinks toward the button's X, less a quarter of its
            // own width.
            mActionText.animate().setStartDelay(20).scaleX(0).x(mFloatingActionButton.getX() - (mActionText.getWidth() / 4));
        }
        animateDown(initialY);
    }

    private void animateDown(float initialY) {

        // The row removes itself only when the slide ends; at that point its parent must still be
        // a ViewGroup.
        animate().y(initialY).withEndAction(() -> ((ViewGroup) getParent()).removeView(FloatingActionLayout.this));
    }

    @Override
    public void onClick(View v) {

        // With no listener the tap is only logged and both click listeners stay attached.
        if (mFloatingOptionListener == null) {
            StandardTracker.log("FloatingActionOption", "FAB onClick handler not set!");
            return;
        }
        // Both listeners are dropped before forwarding, so repeated taps on a row fire only once.
        mFloatingActionButton.setOnClickListener(null);
        mActionText.setOnClickListener(null);
        mFloatingOptionListener.onFabOptionClicked(mFloatingActionButton);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // animateUp reads the label's width, which is set only after layout, so the animation
        // starts from here rather than from init.
        removeOnLayoutChangeListener(this);
        animateUp();
    }
}
