/*
 * Text field with error and tip labels and an underline but no icon, inflated from a fixed layout.
 * It offers the ErrorViewHelper tag and text, plus setters that pass through to the inner EditText
 * and are skipped when the field is missing. Unlike IconEditText, it reads no XML attributes and
 * has no SavedState of its own.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.ErrorViewHelper;

public class IconlessEditText extends LinearLayout implements ErrorViewHelper{

    public TextView mErrorLabel;
    public TextView mTipLabel;
    public EditText mEditText;
    public FrameLayout mFieldUnderline;
    /**
     * Tag reported by getErrorTag; null reads as an empty string.
     */
    public String mErrorTag;
    public IconlessEditText(Context context) {
        super(context);
        init();
    }

    public IconlessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconlessEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Public and called from every constructor; the views it binds are null if the layout lacks
     * the ids, which the setters tolerate.
     */
    public void init() {
        inflate(getContext(), R.layout.iconless_edittext, this);
        mEditText = (EditText) findViewById(R.id.editText);
        mErrorLabel = (TextView) findViewById(R.id.editTextError);
        mTipLabel = (TextView) findViewById(R.id.editTextTip);
        mFieldUnderline = (FrameLayout) findViewById(R.id.fieldUnderline);
    }

    public void setHintText(String string) {
        if (mEditText != null) {
            mEditText.setHint(string);
        }
    }

    public void setText(CharSequence text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }

    public void setTipText(String string) {
        if (mTipLabel != null) {
            mTipLabel.setText(string);
        }
    }

    /**
     * Returns null when there is no inner field.
     */
    public Editable getText() {
        if (mEditText != null) {
            return mEditText.getText ();
        }
        return null;
    }

    /**
     * The inner field is made non-focusable and given the same listener, so a tap anywhere,
     * including on the field, goes to the listener instead of starting text entry.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (mEditText != null) {
            mEditText.setFocusable(false);
            mEditText.setOnClickListener(l);
        }
    }

    @Override
    public String getErrorTag() {
        return mErrorTag != null ? mErrorTag : "" ;
    }

    public void setErrorTag(String tag) {
        this.mErrorTag = tag;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        if (mEditText != null) {
            mEditText.addTextChangedListener(watcher);
        }
    }
    /**
     * An empty string hides the error and shows the tip; any other text shows the error and hides
     * the tip, so after a call the two labels never show together.
     */
    @Override
    public void setErrorText(String text) {
        if (mErrorLabel != null) {
            mErrorLabel.setText(text);
            if( text.equals("")) {
                mErrorLabel.setVisibility(GONE);
                mTipLabel.setVisibility(VISIBLE);
            }
            else {
                mErrorLabel.setVisibility(VISIBLE);
                mTipLabel.setVisibility(GONE);
            }
        }
    }

    public void setInputType( int inputType ) {
        if (mEditText != null) {
            mEditText.setInputType(inputType);
        }
    }

    public void setTypeface( Typeface tf ) {
        if (mEditText != null) {
            mEditText.setTypeface(tf);
        }
    }
}
