/*
 * Turns space-separated words in editable text into image chips: each word gets a leading # if it
 * has none, is drawn through the tag_layout view into a bitmap, and the bitmap is placed over the
 * word as a TaggedDynamicDrawableSpan. addTagSpans scans the text and calls
 * addLayoutToSpannableAtPosition, which can also attach a ClickableSpan that reports the tag to a
 * TagListener. Rendered bitmaps are kept in the cache map keyed by tag string, so repeated tags
 * reuse one drawable.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.views.IconEditText;

public class TagHelper {
    private final static String TAG = TagHelper.class.getSimpleName();
    /**
     * Tag string to BitmapDrawable; filled and trimmed only by convertViewToDrawable.
     */
    HashMap<String, Object> cache = new HashMap();

    public TagHelper() {

    }

    /**
     * Makes the icon-and-text row 140 dp tall and lets the edit text wrap over several lines at
     * full width, with its height following its content.
     */
    public void adjustIconAndEditTextSizeForTags(Context context, IconEditText iconEditText) {
        RelativeLayout rlIconAndEditText = (RelativeLayout) iconEditText.findViewById(R.id.rlIconAndEditText);
        rlIconAndEditText.getLayoutParams().height = UIHelper.dpToPx(context, 140);

        EditText editText = (EditText) iconEditText.findViewById(R.id.editText);
        editText.setSingleLine(false);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addTagSpans(Context context, Editable editable) {
        String editTextString = editable.toString();

        // Empty text: every leftover tag image and click span is removed so nothing stays drawn.
        if (editTextString.length() == 0) {
            TaggedDynamicDrawableSpan[] taggedDynamicDrawableSpans = editable.getSpans(0, editable.length() + 1, TaggedDynamicDrawableSpan.class);
            for (TaggedDynamicDrawableSpan taggedDynamicDrawableSpan : taggedDynamicDrawableSpans) {
                editable.removeSpan(taggedDynamicDrawableSpan);
            }

            ClickableSpan[] clickableSpanToBeRemoved = editable.getSpans(0, editable.length() + 1, ClickableSpan.class);
            for (ClickableSpan clickableSpanRemove : clickableSpanToBeRemoved) {
                editable.removeSpan(clickableSpanRemove);
            }

        } else {
            // Spans at the very end of the text are dropped before the scan rebuilds chips for
            // words that end in a space.
            TaggedDynamicDrawableSpan[] taggedDynamicDrawableSpans = editable.getSpans(editable.length(), editable.length() + 1, TaggedDynamicDrawableSpan.class);
            for (TaggedDynamicDrawableSpan taggedDynamicDrawableSpan : taggedDynamicDrawableSpans) {
                editable.removeSpan(taggedDynamicDrawableSpan);
            }

            ClickableSpan[] clickableSpanToBeRemoved = editable.getSpans(editable.length(), editable.length() + 1, ClickableSpan.class);
            for (ClickableSpan clickableSpanRemove : clickableSpanToBeRemoved) {
                editable.removeSpan(clickableSpanRemove);
            }

            // Walk the space-separated words and replace each with a tag span
            int previousIndex = 0;
            int index;
            // For "shoes red", index 5 tags "#shoes" over 0 to 5; the next search from 6 finds no
            // space and returns -1, which is below previousIndex, so the loop ends and "red" stays
            // plain text until a space follows it.
            do {
                index = editTextString.indexOf(' ', previousIndex);
                // A space right at previousIndex, as in a double space, is stepped over without
                // making an empty tag.
                if (previousIndex == index) {
                    previousIndex++;
                    continue;
                } else if (previousIndex > index) {
                    break;
                }

                String tagString = editTextString.substring(previousIndex, index);
                // A word with # anywhere is kept as is: "sale" becomes "#sale", while "a#b" stays
                // "a#b".
                if (!tagString.contains("#")) {
                    tagString = "#" + tagString;
                }

                boolean shouldAdd = true;
                TaggedDynamicDrawableSpan[] currentSpans = editable.getSpans(previousIndex, index, TaggedDynamicDrawableSpan.class);
                ClickableSpan[] clickableSpans = editable.getSpans(previousIndex, index, ClickableSpan.class);


                // If a span over this range already shows the same tag, the word is left alone so
                // its image is not rebuilt on each edit.
                for (TaggedDynamicDrawableSpan taggedDynamicDrawableSpan : currentSpans) {
                    if (tagString.equals(taggedDynamicDrawableSpan.getTag())) {
                        shouldAdd = false;
                        break;
                    }
                }

                // Otherwise the old spans over the range go first, so an edited word does not keep
                // its previous chip under the new one.
                if (shouldAdd) {
                    for (TaggedDynamicDrawableSpan taggedDynamicDrawableSpan : currentSpans) {
                        editable.removeSpan(taggedDynamicDrawableSpan);
                    }
                    for (ClickableSpan clickableSpan : clickableSpans) {
                        editable.removeSpan(clickableSpan);
                    }
                    LinearLayout newTagLayout = setupTagLayout(context, tagString, R.color.hunt_white);

                    // No listener is passed, so chips inside the edit text are not clickable.
                    addLayoutToSpannableAtPosition(context, newTagLayout, editable, tagString, previousIndex, index, null);

                }

                // The next search starts just after the space handled in this pass.
                previousIndex = index + 1;
            } while (index < editTextString.length());
        }
    }

    /**
     * The drawable comes from the cache when this tag string was drawn before, so the layout is
     * only rendered for new tags. The tag is stored on the span so addTagSpans can tell whether a
     * range already shows it, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the
     * span.
     */
    public void addLayoutToSpannableAtPosition(Context context, final LinearLayout layout, Spannable spannable, final String tagString, int start, int end, final TagListener listener) {
        final BitmapDrawable viewDrawable = (BitmapDrawable) convertViewToDrawable(tagString, context.getResources(), layout);
        DynamicDrawableSpan dynamicDrawableSpan = new TaggedDynamicDrawableSpan() {
            @Override
            public Drawable getDrawable() {
                return viewDrawable;
            }
        };
        ((TaggedDynamicDrawableSpan) dynamicDrawableSpan).setTag(tagString);
        spannable.setSpan(dynamicDrawableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.tagClicked(tagString);
                }
            };
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Inner, non-static class, so instances are made through a TagHelper; subclasses supply
     * getDrawable, as the anonymous one in addLayoutToSpannableAtPosition does.
     */
    public abstract class TaggedDynamicDrawableSpan extends DynamicDrawableSpan {

        private String tag;

        public TaggedDynamicDrawableSpan() {
            super();
        }

        public void setTag(String _tag) {
            tag = _tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private LinearLayout setupTagLayout(Context context, String tagString, int color) {
        LinearLayout tagOverlayLayout = (LinearLayout) View.inflate(context, R.layout.tag_layout, null);

        TextView tvTag = (TextView) tagOverlayLayout.findViewById(R.id.tvTag);
        tvTag.setText(tagString);
        // MULTIPLY tints the background by the given color resource, so white leaves it unchanged.
        tagOverlayLayout.getBackground().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY);

        return tagOverlayLayout;
    }

    /**
     * Lookup is by key only, so a later call for the same tag string with a different view gets
     * the first image.
     */
    private Object convertViewToDrawable(String key, Resources resources, View view) {
        Object currentDrawable = cache.get(key);
        if (currentDrawable == null) {
            // UNSPECIFIED on both axes lets the view take its natural size before layout fixes its
            // bounds.
            int widthOrHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthOrHeight, widthOrHeight);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            view.setDrawingCacheEnabled(true);
            Bitmap cacheBmp = view.getDrawingCache();
            // Copied so the bitmap stays valid after destroyDrawingCache releases the cache.
            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
            view.destroyDrawingCache();
            currentDrawable = new BitmapDrawable(resources, viewBmp);
            ((Drawable) currentDrawable).setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // Cleared when more than 50 entries exist, just before the new one is added, so the
            // map holds at most 51.
            if (cache.size() > 50)
                cache.clear();
            cache.put(key, currentDrawable);
        }
        return currentDrawable;
    }

    public interface TagListener {
        void tagClicked(String tag);
    }
}
