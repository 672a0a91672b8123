/*
 * Variant of IconEditText that inflates a multiline layout and has no tip label. Its init override
 * runs during the superclass constructor, and its setErrorText toggles only the error label, since
 * mTipLabel is never assigned here.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;

public class IconEditTextMultiline extends IconEditText {


    public IconEditTextMultiline(Context context) {
        super(context);
    }

    public IconEditTextMultiline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconEditTextMultiline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * This override runs from the superclass constructor.
     */
    @Override
    public void init() {
        // Binds the same view ids as the parent but leaves mTipLabel null, so setTipText does
        // nothing.
        inflate(getContext(), R.layout.icon_and_edittext_multiline, this);
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mEditText = (EditText) findViewById(R.id.editText);
        mErrorLabel = (TextView) findViewById(R.id.editTextError);

        mFieldUnderline = (FrameLayout) findViewById(R.id.fieldUnderline);
    }

    /**
     * Empty text hides the error label and any other text shows it; no tip label is touched.
     */
    @Override
    public void setErrorText(String text) {
        if (mErrorLabel != null) {
            mErrorLabel.setText(text);
            if( text.equals("")) {
                mErrorLabel.setVisibility(GONE);
            }
            else {
                mErrorLabel.setVisibility(VISIBLE);

            }
        }
    }

}
