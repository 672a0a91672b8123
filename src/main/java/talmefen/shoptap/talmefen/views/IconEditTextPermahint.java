/*
 * Variant of IconEditText that inflates a layout with a permanent hint and no tip label; its
 * setErrorText only shows or hides the error label.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;

public class IconEditTextPermahint extends IconEditText {

    public IconEditTextPermahint(Context context) {
        super(context);
        init();
    }

    public IconEditTextPermahint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconEditTextPermahint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void init() {
        // init runs twice: first from the superclass constructor through this override, then from
        // this class's constructor. The early return once the field exists keeps the layout from
        // being inflated a second time.
        if (mEditText != null) {
            return;
        }
        inflate(getContext(), R.layout.icon_and_edittext_permahint, this);
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mEditText = (EditText) findViewById(R.id.editText);
        // mTipLabel is left null, so setTipText has no effect.
        mErrorLabel = (TextView) findViewById(R.id.editTextError);
        mFieldUnderline = (FrameLayout) findViewById(R.id.fieldUnderline);
    }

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
