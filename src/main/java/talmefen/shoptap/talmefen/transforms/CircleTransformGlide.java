/*
 * Cuts the centered square out of a Glide-loaded bitmap and paints it through a clamped shader as
 * an anti-aliased circle onto an ARGB_8888 bitmap. The bitmap comes from the pool, or is newly
 * created, and its corners stay transparent.
 */
package talmefen.shoptap.talmefen.transforms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * An implementation of Glide's {@link BitmapTransformation} that crops the image to a circle.
 */
public class CircleTransformGlide extends BitmapTransformation {

    public CircleTransformGlide(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result's side is the source's shorter side, whatever outWidth and outHeight ask for;
        // a null source gives null.
        return circleCrop(pool, toTransform);
    }

    @Override
    public String getId() {
        // The class name is the cache id, so every instance counts as the same transformation.
        return getClass().getName();
    }

    /**
     * Crops the centered square of the source and draws it as a circle.
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // For a 300x200 source, size is 200, x is 50 and y is 0, so the middle 200x200 square is
        // taken.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap cropped = Bitmap.createBitmap(source, x, y, size, size);


        // A pooled bitmap of the right size is reused when one is free; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }
}
