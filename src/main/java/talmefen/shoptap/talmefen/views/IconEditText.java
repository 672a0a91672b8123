/*
 * Wraps an EditText with an icon, an error label, a tip label and an underline, all inflated from
 * a layout, and exposes field setters plus the ErrorViewHelper error tag and text. init is public
 * and called from each constructor, so a subclass that overrides it gets its own layout inflated
 * instead. The error and tip labels swap visibility: a non-empty error hides the tip, and an empty
 * one brings the tip back. The typed text is saved and restored across state changes through the
 * nested SavedState parcel.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.ErrorViewHelper;

public class IconEditText extends LinearLayout implements ErrorViewHelper{

    public ImageView mImageView;
    public TextView mErrorLabel;
    public TextView mTipLabel;
    public EditText mEditText;
    public FrameLayout mFieldUnderline;
    /**
     * Caller-chosen tag reported by getErrorTag; null reads as an empty string.
     */
    public String mErrorTag;
    public IconEditText(Context context) {
        super(context);
        init();
    }

    public IconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // check for R.styleable.IconEditText attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
        // The IconEditText styleable's icon. The three-argument constructor does not read it.
        Drawable drawable = a.getDrawable(R.styleable.IconEditText_iconEditTextIcon);
        if (drawable != null) {
            this.setIcon(drawable);
        }

        a.recycle();
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only the field's text string is stored on top of the parent state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.textToSave = mEditText.getText().toString();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not made by this class goes straight to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // The wrapped parent state is handed back unwrapped, as the base class expects its own
        // state type.
        super.onRestoreInstanceState(savedState.getSuperState());
        mEditText.setText(savedState.textToSave);
    }

    public void init() {
        inflate(getContext(), R.layout.icon_and_edittext, this);
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mEditText = (EditText) findViewById(R.id.editText);
        mErrorLabel = (TextView) findViewById(R.id.editTextError);
        mTipLabel = (TextView) findViewById(R.id.editTextTip);
        mFieldUnderline = (FrameLayout) findViewById(R.id.fieldUnderline);
    }

    public void setIcon(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    public void setHintText(String string) {
        if (mEditText != null) {
            mEditText.setHint(string);
        }
    }

    /**
     * Replaces every existing input filter with a single length limit, so any earlier filters are
     * dropped.
     */
    public void setMaxInput(int maxInput){
        if (mEditText != null) {
            mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxInput)});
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

    public Editable getText() {
        if (mEditText != null) {
            return mEditText.getText ();
        }
        return null;
    }

    /**
     * A missing field counts as empty.
     */
    public boolean isEmpty() {
        if (mEditText != null) {
            return TextUtils.isEmpty(mEditText.getText().toString());
        }
        return true;
    }

    /**
     * Making the field non-focusable stops it from taking focus for typing, and giving it the same
     * listener lets taps on the field itself reach that listener too.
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
    public String getErrorText() {
        return mErrorLabel != null ? mErrorLabel.getText().toString() : null;
    }
    /**
     * Reads error state from the label's visibility, which setErrorText keeps in step with the
     * text.
     */
    public boolean hasError() {
        return (mErrorLabel != null) && (mErrorLabel.getVisibility() == View.VISIBLE );
    }
    /**
     * An empty string hides the error and shows the tip; any other text shows the error and hides
     * the tip. The text is set before the check, so an empty call also clears the label.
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

    public void setTypeface( Typeface typeface) {
        if (mEditText != null) {
            mEditText.setTypeface(typeface);
        }
    }

    public void setInputType( int inputType ) {
        if (mEditText != null) {
            mEditText.setInputType(inputType);
        }
    }
    public void setTransformationMethod(TransformationMethod t) {
        if (mEditText != null) {
            mEditText.setTransformationMethod(t);
        }
    }

    public void setImeOptions(int options) {
        if (mEditText != null) {
            mEditText.setImeOptions(options);
        }
    }

    /**
     * Parcelable wrapper carrying the field text alongside the parent's saved state.
     */
    static class SavedState extends BaseSavedState {

        String textToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads back in the order writeToParcel wrote: parent state first, then the text.
         */
        private SavedState(Parcel in) {
            super(in);
            this.textToSave = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The parent state must be written before the text to match the reading order.
            super.writeToParcel(out, flags);
            out.writeString(this.textToSave);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
