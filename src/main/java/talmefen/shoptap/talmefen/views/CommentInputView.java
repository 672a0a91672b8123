package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.interfaces.CommentInputListener;
import talmefen.shoptap.talmefen.models.Translations;

/**
 * A comment field with a send button. Sending hands the trimmed text to the CommentInputListener
 * and empties the field; blank text is not sent, and the button stays disabled while the text is
 * blank. The keyboard's send action works like the button.
 * <p/>
 * The field, not this layout, takes the focus, so a listener given to setOnFocusChangeListener is
 * told of the field's focus changes, with this view as the view. clearFocus takes the focus from
 * the field and hides the keyboard.
 */
public class CommentInputView extends LinearLayout {

    private EditText mEditText;
    private ImageButton mSendButton;
    private CommentInputListener mCommentInputListener;
    private OnFocusChangeListener mOnFocusChangeListener;

    public CommentInputView(Context context) {
        super(context);
        init();
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.view_comment_input, this);
        mEditText = (EditText) findViewById(R.id.comment_input_text);
        mSendButton = (ImageButton) findViewById(R.id.comment_input_send);

        mEditText.setHint(Translations.getStringFromKey("commentInputHint"));
        mEditText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mSendButton.setEnabled(!isBlank(editable.toString()));
            }
        });
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendComment();
                return true;
            }
            return false;
        });
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard();
            }
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(this, hasFocus);
            }
        });
        mSendButton.setOnClickListener(v -> sendComment());
    }

    public void setCommentInputListener(CommentInputListener commentInputListener) {
        mCommentInputListener = commentInputListener;
    }

    /**
     * Called when the comment field gains or loses the focus.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    /**
     * Posts the field's trimmed text to the listener and empties the field. Blank text, or no
     * listener, leaves everything as it is.
     */
    public void sendComment() {
        String comment = mEditText.getText().toString().trim();
        if (isBlank(comment) || mCommentInputListener == null) {
            return;
        }
        mEditText.setText("");
        mCommentInputListener.onCommentPosted(comment);
    }

    private static boolean isBlank(String text) {
        return TextUtils.isEmpty(text.trim());
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
