/*
 * Draws a circular button whose background is a layered drawable (a shadow layer below Lollipop, a
 * ripple-filled oval and an inset icon), and drives a speed-dial of option rows. A click goes to a
 * listener set with setFabClickListener if there is one; otherwise it fades the BrowseActivity
 * overlay and opens or closes the rows, turning the button 45 degrees more on each toggle.
 * openOptions adds one FloatingActionLayout per option to the parent and tracks it in
 * mFloatingActionLayouts, and whether that list is empty decides open versus close. hide and show
 * scale the button out and in; a show that arrives while a hide is running is stored and replayed
 * when the hide ends, which is how transform swaps the color and icon.
 */
package talmefen.shoptap.talmefen.views.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.util.CustomCompat;

/**
 * Custom floating action button
 */

@CoordinatorLayout.DefaultBehavior(FloatingActionBehavior.class)
public class FloatingActionButton extends View implements View.OnClickListener {

    public enum FabSize {NORMAL, MINI}

    private ArrayList<FloatingActionOption> mFloatingActionOptions = new ArrayList<>();
    private ArrayList<FloatingActionLayout> mFloatingActionLayouts = new ArrayList<>();
    private FloatingOptionListener mFloatingOptionListener;
    private FabSize mFabSize;
    private int mFabRotationAngle;
    private int mColorNormal;
    private int mColorPressed;
    private float mShadowOffset;
    private float mCircleSize;
    private Drawable mIconDrawable;
    private boolean mWaitingForTransform;
    private int mTmpColorNormal;
    private Drawable mTmpIconDrawable;
    private boolean isAnimating;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        mColorNormal = ContextCompat.getColor(getContext(), R.color.hunt_red);
        mColorPressed = ContextCompat.getColor(getContext(), android.R.color.holo_blue_light);
        mIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_action_new);
        // Any stored value other than MINI's ordinal, including a missing attribute, falls back to
        // NORMAL.
        final int fabSize = a.getInt(R.styleable.FloatingActionButton_fabSize, FabSize.NORMAL.ordinal());
        if (fabSize == FabSize.MINI.ordinal()) {
            mFabSize = FabSize.MINI;
        } else {
            mFabSize = FabSize.NORMAL;
        }
        a.recycle();
        // getCircleSize reads mFabSize, so this must come after the size is chosen, and before
        // updateBackground, which uses mCircleSize to inset the icon.
        mCircleSize = getCircleSize();
        mShadowOffset = getResources().getDimension(R.dimen.fab_shadow_offset);
        if (fabSize == FloatingActionButton.FabSize.MINI.ordinal()) {
            mShadowOffset = getResources().getDimension(R.dimen.fab_shadow_offse_mini);
        }
        // The button listens to its own clicks; reset registers it again for the same reason.
        setOnClickListener(this);
        updateBackground();
    }

    @Override
    public void onClick(View v) {

        // A set listener replaces the default behaviour entirely, so neither the overlay nor the
        // rows react.
        if (mFloatingOptionListener != null) {
            mFloatingOptionListener.onFabOptionClicked(this);
        } else {
            toggleBackground();
            toggleOptions();
        }
    }

    /**
     * The angle keeps growing (45, 90, 135, ...) rather than wrapping, so each animate().rotation
     * call turns a further 45 degrees; only reset sets it back to 0.
     */
    private int getNextRotationAngleForFAB() {
        mFabRotationAngle += 45;
        return mFabRotationAngle;
    }

    private float getCircleSize() {
        return mFabSize == FabSize.MINI ? getResources().getDimension(R.dimen.fab_size_mini) : getResources().getDimension(R.dimen.fab_size_normal);
    }

    /**
     * Both values go straight to createFillDrawable as the ripple colors, and the background is
     * rebuilt at once.
     */
    public void setBackgroundColor(@ColorRes int colorNormal, @ColorRes int colorPressed) {
        mColorNormal = colorNormal;
        mColorPressed = colorPressed;
        updateBackground();
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public int getBackgroundColor() {
        return mColorNormal;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setIconDrawable(iconDrawable, true);
    }

    /**
     * Passing false lets a caller set the color before the single rebuild, as show does.
     */
    public void setIconDrawable(Drawable iconDrawable, boolean update) {
        mIconDrawable = iconDrawable;
        if (update) {
            updateBackground();
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not change the options.
     */
    public void setFabOptions(List<FloatingActionOption> floatingActionOptions) {
        mFloatingActionOptions = new ArrayList<>(floatingActionOptions);
    }

    /**
     * Clears the listener and the options but not mFloatingActionLayouts; hide closes those rows
     * before it calls this.
     */
    public void reset() {
        mFabRotationAngle = 0;
        mFloatingOptionListener = null;
        clearFabOptions();
        setOnClickListener(this);
    }

    public void setFabClickListener(FloatingOptionListener fabClickListener) {
        mFloatingOptionListener = fabClickListener;
    }

    public void clearFabOptions() {
        mFloatingActionOptions.clear();
    }

    /**
     * If the button is mid-hide, show only stores its arguments and the end action of hide replays
     * them; if the button is already at scale 0, hide returns early and show runs at once.
     */
    public void transform(@ColorRes int colorNormal, Drawable iconDrawable) {
        hide();
        show(colorNormal, iconDrawable);
    }

    public void hide() {

        // Rows are closed even when the early return below follows.
        if (!mFloatingActionOptions.isEmpty()) {
            closeOptions();
        }

        // An already collapsed button skips the animation and also skips reset, so its listener
        // and options stay.
        if (getScaleX() == 0 && getScaleY() == 0) {
            return;
        }

        setClickable(false);
        mWaitingForTransform = true;
        isAnimating = true;
        // Clicks are off and mWaitingForTransform is set until the 200 ms shrink ends, so any show
        // made in that window is deferred.
        animate().scaleX(0).scaleY(0)
                .setDuration(200)
                .withEndAction(() -> {
                    setRotation(0);
                    mWaitingForTransform = false;
                    // Gone before any deferred show, so that its grow is seen.
                    setVisibility(GONE);
                    isAnimating = false;
                    // The deferred show runs only when both a nonzero color and a non-null icon
                    // were stored; the temporaries are then cleared in either case.
                    if (mTmpColorNormal != 0 && mTmpIconDrawable != null) {
                        show(mTmpColorNormal, mTmpIconDrawable);
                    }
                    mTmpColorNormal = 0;
                    mTmpIconDrawable = null;
                });
        // reset runs straight away, while the shrink animation is still going.
        reset();
    }

    public void show(@ColorRes int newColorNormal, Drawable newIconDrawable) {

        // While a hide is pending, later calls overwrite the stored values, so only the last
        // request is shown.
        if (!mWaitingForTransform) {
            setIconDrawable(newIconDrawable, false);
            // The pressed color is always derived from the new normal color here.
            setBackgroundColor(newColorNormal, UIHelper.getDarkerColor(newColorNormal));
            setVisibility(View.VISIBLE);
            isAnimating = true;
            animate().scaleX(1).scaleY(1)
                    .withEndAction(() -> {
                        setVisibility(View.VISIBLE);
                        isAnimating = false;
                    });
            setClickable(true);
        } else {
            mTmpColorNormal = newColorNormal;
            mTmpIconDrawable = newIconDrawable;
        }
    }

    /**
     * The turn starts whether the rows open or close; nothing happens when there are no options.
     */
    public void toggleOptions() {
        if (!mFloatingActionOptions.isEmpty()) {
            animate().rotation(getNextRotationAngleForFAB());

            if (mFloatingActionLayouts.isEmpty()) {

                openOptions();
            } else {
                closeOptions();
            }
        }
    }

    public void toggleBackground() {

        // Only a BrowseActivity context is handled, and its layout must hold a fab_overlay view.
        if (getContext() instanceof BrowseActivity) {

            final View overlay = (((BrowseActivity) getContext()).findViewById(R.id.fab_overlay));
            if (overlay.getVisibility() == View.GONE) {
                overlay.setVisibility(View.VISIBLE);
                overlay.setAlpha(0.f);
                overlay.animate().alpha(1.f);
            } else {
                // After fading out the overlay goes GONE and its alpha returns to 1; the next
                // showing sets alpha 0 before fading in.
                overlay.animate().alpha(0.f).withEndAction(() -> {
                    overlay.setVisibility(View.GONE);
                    overlay.setAlpha(1.f);
                });
            }
        }
    }

    private void closeOptions() {

        // Each row slides back to the button's Y and removes itself from its parent when done; the
        // list is emptied at once, so the next toggle opens again.
        for (FloatingActionLayout v : mFloatingActionLayouts) {

            v.animateAway(getY());
        }
        mFloatingActionLayouts.clear();
    }

    private void openOptions() {

        // Each row sits one buffer (a row's height) above the last. For example, buffer 56 and
        // height 56 give targets of Y-84, Y-140 and Y-196.
        float buffer = getResources().getDimension(R.dimen.fab_button_spacing);
        float spacing = buffer + (getHeight() / 2);

        for (FloatingActionOption v : mFloatingActionOptions) {

            float yCoord = getY() - spacing;
            // The row is given its target Y but placed at the button's own Y, so it starts under
            // the button and animateUp slides it up after its first layout; the parent must be a
            // ViewGroup.
            FloatingActionLayout fabLayout = new FloatingActionLayout(getContext(), v, yCoord);
            ((ViewGroup) this.getParent()).addView(fabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fabLayout.setY(getY());
            mFloatingActionLayouts.add(fabLayout);
            spacing += buffer;
        }
        // Brings the button above the rows just added to the same parent, so they slide out from
        // behind it.
        bringToFront();
    }

    /**
     * A transparent drawable stands in for a null icon, so the layer array never holds null.
     */
    private Drawable getIconDrawable() {
        return mIconDrawable != null ? mIconDrawable : new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * From Lollipop on there are two layers (fill, icon) and elevation gives the shadow; below
     * Lollipop a CustomCompat.Shadow layer is put first, so the icon moves to index 2.
     */
    void updateBackground() {

        Drawable[] layers = {createFillDrawable(), getIconDrawable()};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(mShadowOffset);
        } else {
            layers = new Drawable[]{new CustomCompat.Shadow(this, (int)getCircleSize()), createFillDrawable(), getIconDrawable()};
        }
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        float iconSize = getResources().getDimension(R.dimen.fab_icon_size);
        // The cast applies to the difference before the integer halving: a circle of 56.5 and an
        // icon of 24 give (int) 32.5 = 32, then 16 on each side.
        int iconOffset = (int) (mCircleSize - iconSize) / 2;

        // The index picks the icon layer for whichever array was built above.
        layerDrawable.setLayerInset(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 2 : 1, iconOffset, iconOffset, iconOffset, iconOffset);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int offset = (int) mShadowOffset;
            // Below Lollipop the fill is inset by the shadow offset, so the shadow layer shows
            // around it.
            layerDrawable.setLayerInset(1, offset, offset, offset, offset);
        }

        CustomCompat.setBackgroundCompat(this, layerDrawable);
    }

    private Drawable createFillDrawable() {
        // The pressed color is passed for both later arguments of the ripple.
        return CustomCompat.getRippleCompat(new OvalShape(), mColorNormal, mColorPressed, mColorPressed);
    }
}
