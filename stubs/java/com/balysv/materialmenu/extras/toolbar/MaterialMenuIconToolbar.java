// Replacement for the material-menu library's MaterialMenuIconToolbar (not served here): puts a
// MaterialMenuDrawable on the activity's Toolbar as its navigation icon.
package com.balysv.materialmenu.extras.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Shows a MaterialMenuDrawable as the navigation icon of the Toolbar whose id the subclass gives.
 */
public abstract class MaterialMenuIconToolbar {

    private final MaterialMenuDrawable mDrawable;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        mDrawable = new MaterialMenuDrawable(activity, color, stroke);
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        if (toolbar == null) {
            throw new IllegalStateException("No Toolbar with the id from getToolbarViewId()");
        }
        toolbar.setNavigationIcon(mDrawable);
    }

    /**
     * The id of the activity's Toolbar that gets the icon.
     */
    public abstract int getToolbarViewId();

    public MaterialMenuDrawable getDrawable() {
        return mDrawable;
    }

    /**
     * Morphs the icon to state.
     */
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        mDrawable.animateIconState(state);
    }

    public void setColor(int color) {
        mDrawable.setColor(color);
    }

    /**
     * Sets how long a morph takes, in milliseconds.
     */
    public void setTransformationDuration(int duration) {
        mDrawable.setTransformationDuration(duration);
    }
}
