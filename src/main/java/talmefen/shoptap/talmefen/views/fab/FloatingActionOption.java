/*
 * Holds one option row's icon, title, normal and pressed colors and tap listener, exposing getters
 * only. Builder starts from the hunt_red color, a darker pressed color and the ic_action_new icon,
 * and its chained setters change those before create passes them to the full constructor. setColor
 * stores the given values as they are, while setColorRes first resolves resource ids with
 * ContextCompat.getColor; the one-argument forms of both derive the pressed color with
 * UIHelper.getDarkerColor. Every default and resource lookup goes through
 * MainApplication.getContext().
 */
package talmefen.shoptap.talmefen.views.fab;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;

public class FloatingActionOption {

    private Drawable mIcon;
    private String mTitle;
    private int mColor;
    private FloatingOptionListener mOnClickListener;
    private int mColorPressed;

    public static class Builder {
        private int mColor;
        private FloatingOptionListener mOnClickListener;
        private int mColorPressed;
        private String mTitle;
        private Drawable mIcon;

        /**
         * Title and listener stay null unless set.
         */
        public Builder() {
            mColor = ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_red);
            mColorPressed = UIHelper.getDarkerColor(mColor);
            mIcon = ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_action_new);
        }

        /**
         * The pressed color is recomputed here, so a setColor(color, pressed) made earlier is
         * overwritten.
         */
        public Builder setColor(@ColorRes int color) {
            mColor = color;
            mColorPressed = UIHelper.getDarkerColor(color);
            return this;
        }

        public Builder setColor(@ColorRes int color, @ColorRes int colorPressed) {
            mColor = color;
            mColorPressed = colorPressed;
            return this;
        }

        public Builder setIcon(Drawable drawable) {
            mIcon = drawable;
            return this;
        }

        /**
         * Both arguments are resource ids and are resolved to color ints right away.
         */
        public Builder setColorRes(int colorRes, int colorPressedRes) {
            this.mColor = ContextCompat.getColor(MainApplication.getContext(), colorRes);
            this.mColorPressed = ContextCompat.getColor(MainApplication.getContext(), colorPressedRes);
            return this;
        }

        public Builder setColorRes(int colorRes) {
            this.mColor = ContextCompat.getColor(MainApplication.getContext(), colorRes);
            this.mColorPressed = UIHelper.getDarkerColor(this.mColor);
            return this;
        }

        public Builder setIconRes(@DrawableRes int drawableResId) {
            mIcon = ContextCompat.getDrawable(MainApplication.getContext(), drawableResId);
            return this;
        }

        public Builder setOnClickListener(FloatingOptionListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Each call builds a new option from the current values, so one builder can make several
         * options.
         */
        public FloatingActionOption create() {
            return new FloatingActionOption(mIcon, mColor, mColorPressed, mTitle, mOnClickListener);
        }
    }

    /**
     * Same defaults as Builder, with a null title and listener.
     */
    public FloatingActionOption() {
        mColor = ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_red);
        mColorPressed = UIHelper.getDarkerColor(mColor);
        mIcon = ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_action_new);
    }

    public FloatingActionOption(Drawable icon, int color, int colorPressed, String title, FloatingOptionListener clickListener) {
        this.mIcon = icon;
        this.mColor = color;
        this.mColorPressed = colorPressed;
        this.mTitle = title;
        this.mOnClickListener = clickListener;
    }

    public int getColor() {
        return mColor;
    }

    public int getColorPressed() {
        return mColorPressed;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public FloatingOptionListener getOnClickListener() {
        return mOnClickListener;
    }

    public String getTitle() {
        return mTitle;
    }
}
