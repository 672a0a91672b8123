package talmefen.shoptap.talmefen.helpers;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in bold, in the text's own colour and without the link underline, so a
 * name inside a sentence reads as emphasis. The subclass decides in onClick what a tap opens; the
 * TextView needs a LinkMovementMethod for taps to arrive.
 */
public abstract class BoldClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // The link colour and underline of ClickableSpan are left out on purpose.
        ds.setUnderlineText(false);
        // Keeps the current family; a family without a bold face is drawn with a synthetic bold.
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
    }
}
