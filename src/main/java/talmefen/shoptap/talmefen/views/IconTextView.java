/*
 * Shows an icon beside a text label, both inflated from a fixed layout. The two-argument
 * constructor also applies an icon and text given as XML attributes; the other constructors only
 * inflate.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;

public class IconTextView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTextView;

    public IconTextView(Context context) {
        super(context);
        init();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // check for R.styleable.IconTextView attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // A missing icon attribute leaves the icon as inflated.
        Drawable drawable = a.getDrawable(R.styleable.IconTextView_iconTextViewIcon);
        if (drawable != null) {
            this.setIcon(drawable);
        }

        // Text is applied only when the attribute is present.
        if (a.hasValue(R.styleable.IconTextView_iconTextViewText)) {
            String text = a.getText(R.styleable.IconTextView_iconTextViewText).toString();
            if (text != null) {
                this.setText(text);
            }
        }

        // The TypedArray must be recycled after reading.
        a.recycle();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates into this view, so the lookups find the icon and text children.
        inflate(getContext(), R.layout.icon_and_textview, this);
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mTextView = (TextView) findViewById(R.id.textView);
    }

    /**
     * Both setters do nothing if the layout lacks the matching view.
     */
    public void setIcon(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    public void setText(String string) {
        if (mTextView != null) {
            mTextView.setText(string);
        }
    }
}
