package talmefen.shoptap.talmefen.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso {@link Transformation} that crops the image to a circle, e.g. for avatars. The circle
 * fills the centred square of the source; the corners outside it are transparent.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The crop side is the shorter edge, centred on the longer one. For example, 300x200 gives
        // size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // ARGB_8888 so the corners can be transparent whatever the source's config.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Picasso requires the source to be recycled once a new bitmap is returned.
        // createBitmap can return the source itself when the square already covers it.
        if (squaredBitmap != source) {
            squaredBitmap.recycle();
        }
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // Every instance crops the same way, so they share one cache key.
        return "circle";
    }
}
