/*
 * Builds a button with an icon by inflating a fixed layout into this LinearLayout and keeping
 * references to its icon, button, dropdown and underline views. Every constructor inflates first;
 * only the two-argument one then reads an icon from XML attributes.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talmefen.shoptap.talmefen.R;

public class IconButton extends LinearLayout {
    private ImageView mImageView;
    private Button mButton;
    private FrameLayout mFieldUnderline;
    private LinearLayout mDropdown;

    public IconButton(Context context) {
        super(context);
        init();
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // check for R.styleable.IconEditText attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
        // Only the two-argument constructor reads this icon; a missing attribute leaves the icon
        // unchanged.
        Drawable drawable = a.getDrawable(R.styleable.IconEditText_iconEditTextIcon);
        if (drawable != null) {
            this.setIcon(drawable);
        }

        // The TypedArray must be recycled once read.
        a.recycle();
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Attaches the inflated views as children of this view, so the lookups below find them.
        inflate(getContext(), R.layout.icon_and_button, this);
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mButton = (Button) findViewById(R.id.button);
        mDropdown = (LinearLayout) findViewById(R.id.dropdown);
        mFieldUnderline = (FrameLayout) findViewById(R.id.fieldUnderline);
    }

    /**
     * The setters do nothing if the layout lacks the matching view.
     */
    public void setIcon(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    public void setText(String string) {
        if (mButton != null) {
            mButton.setText(string);
        }
    }

    public LinearLayout getDropdown() {
        return mDropdown;
    }

    public Button getButton() {
        return  mButton;
    }

    /**
     * Unlike the setters, this has no null check on the button.
     */
    public String getButtonString() {
        return mButton.getText().toString();
    }
}
