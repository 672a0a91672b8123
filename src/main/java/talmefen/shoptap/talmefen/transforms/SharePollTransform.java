package talmefen.shoptap.talmefen.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.squareup.picasso.Transformation;

import talmefen.shoptap.talmefen.models.serverModels.PollModel;

/**
 * Picasso {@link Transformation} that makes a poll's share image: the loaded poll image with the
 * poll's question written in white on a dark band along the bottom. Picasso runs it after any
 * resize and crop, so the band always stays in the picture. A poll without a question keeps the
 * image as it is.
 */
public class SharePollTransform implements Transformation {

    /**
     * Text size as a share of the image width, e.g. 50px on a 900px wide image.
     */
    private static final float TEXT_SIZE_RATIO = 1f / 18f;
    /**
     * The question is cut with an ellipsis after this many lines so the band never covers most
     * of the image.
     */
    private static final int MAX_LINES = 3;
    private static final int BAND_COLOR = Color.argb(170, 0, 0, 0);

    private final PollModel mPollModel;

    public SharePollTransform(PollModel pollModel) {
        mPollModel = pollModel;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        String question = mPollModel == null ? null : mPollModel.question;
        if (TextUtils.isEmpty(question)) {
            return source;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return source;
        }
        source.recycle();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(Math.max(12f, width * TEXT_SIZE_RATIO));

        int padding = Math.round(textPaint.getTextSize() * 0.75f);
        int textWidth = Math.max(1, width - 2 * padding);
        StaticLayout layout = buildLayout(question, textPaint, textWidth);

        int bandHeight = Math.min(height, layout.getHeight() + 2 * padding);
        Canvas canvas = new Canvas(result);
        Paint bandPaint = new Paint();
        bandPaint.setColor(BAND_COLOR);
        canvas.drawRect(0, height - bandHeight, width, height, bandPaint);

        canvas.save();
        canvas.translate(padding, height - bandHeight + padding);
        layout.draw(canvas);
        canvas.restore();

        return result;
    }

    /**
     * Wraps the question to the band's width, centred, keeping at most MAX_LINES lines and
     * ending the last kept line with an ellipsis when text was left out.
     */
    @SuppressWarnings("deprecation")
    private static StaticLayout buildLayout(String question, TextPaint textPaint, int textWidth) {
        StaticLayout layout = new StaticLayout(question, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        if (layout.getLineCount() <= MAX_LINES) {
            return layout;
        }
        int end = layout.getLineEnd(MAX_LINES - 1);
        CharSequence shortened = question.substring(0, end).trim();
        // Letters are taken off the end until the text and the ellipsis fit in MAX_LINES again.
        while (shortened.length() > 0) {
            String candidate = shortened + "\u2026";
            layout = new StaticLayout(candidate, textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            if (layout.getLineCount() <= MAX_LINES) {
                return layout;
            }
            shortened = shortened.subSequence(0, shortened.length() - 1);
        }
        return layout;
    }

    @Override
    public String key() {
        // One key per poll and question, so a changed question is not served from the cache.
        String serverId = mPollModel == null ? null : mPollModel.serverId;
        String question = mPollModel == null ? null : mPollModel.question;
        return "share-poll-" + serverId + "-" + (question == null ? 0 : question.hashCode());
    }
}
