/*
 * A tag chip that shows a tag's name with a leading '#' and copies its selection state into the
 * tag model. The tag and style arrive through the three-argument constructor or
 * setTagModelAndStyle, and both rebuild the content in init. The XML constructors build nothing,
 * so setSelected must not be called on such a button before one of those two. The style chooses
 * the layout and background. setSelected recolours the title and, where the layout has one, swaps
 * between the check and plus icons.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;

public class TagButton extends RelativeLayout {

    /**
     * Shared with the caller; setSelected writes the selection state into this model.
     */
    private TagModel tagModel;

    private TextView mTitleTextView;
    /**
     * Assigned only for style 0 and the default style and null until then, so setSelected checks
     * it before use.
     */
    private ImageView mSelectedImageView;

    private int mTagStyle;

    public TagButton(Context context) {
        super(context);
    }

    public TagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagButton(Context context, TagModel tagModel, int style) {
        super(context);
        mTagStyle = style;
        this.tagModel = tagModel;
        init();
    }

    /**
     * Lets a reused button take another tag; init clears the old children before inflating.
     */
    public void setTagModelAndStyle(TagModel tagModel, int style) {
        this.tagModel = tagModel;
        mTagStyle = style;
        init();
    }

    private void init() {
        // A second call, when the button is given another tag, replaces the content built before.
        removeAllViews();
        // Style 0 is the only layout with a selection icon. Styles 1 and 2 share the flat layout
        // and differ only in background, and they do not assign mSelectedImageView. Any other
        // style is drawn as raised.
        switch (mTagStyle) {
            case 0:
                inflate(this.getContext(), R.layout.tag_button_raised_layout, this);
                mTitleTextView = (TextView) findViewById(R.id.tag_button_name_tv);
                mSelectedImageView = (ImageView) findViewById(R.id.tag_button_selected_iv);
                this.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.background_tag_raised));
                break;
            case 1:
                inflate(this.getContext(), R.layout.tag_button_flat_layout, this);
                mTitleTextView = (TextView) findViewById(R.id.tag_button_name_tv);
                this.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.background_tag_zine));
                break;
            case 2:
                inflate(this.getContext(), R.layout.tag_button_flat_layout, this);
                mTitleTextView = (TextView) findViewById(R.id.tag_button_name_tv);
                this.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.background_tag_note));
                break;
            default:
                inflate(this.getContext(), R.layout.tag_button_raised_layout, this);
                mTitleTextView = (TextView) findViewById(R.id.tag_button_name_tv);
                mSelectedImageView = (ImageView) findViewById(R.id.tag_button_selected_iv);
                this.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.background_tag_raised));
                break;
        }

        // Colour and size are reset after every inflate, so a rebuilt button looks unselected
        // whatever the model's selected flag holds.
        mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        setTagName();
    }

    private void setTagName() {
        // An empty or null name throws here; "#sale" is shown as is, while "sale" becomes "#sale".
        if (tagModel.getName().charAt(0) == '#') {
            mTitleTextView.setText(tagModel.getName());
        } else {
            mTitleTextView.setText("#" + tagModel.getName());
        }
    }

    public TagModel getTagModel() {
        return tagModel;
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // The model's flag is set first and then read back to choose the colours and icon.
        tagModel.setSelected(isSelected);

        if (tagModel.isSelected()) {
            // Selected gives white text and the check icon; unselected gives dark grey text and
            // the plus icon.
            mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            if (mSelectedImageView != null) {
                mSelectedImageView.setImageResource(R.drawable.tag_check);
            }
        } else {
            mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
            if (mSelectedImageView != null) {
                mSelectedImageView.setImageResource(R.drawable.tag_plus);
            }
        }
    }
}
