/*
 * A Picasso transformation that crops each image to a centered circle. It also records a Palette
 * computed from the whole uncropped image, keyed by the circular bitmap it returns. Callers later
 * pass that returned bitmap to getPalette. Keys are weak, so an entry disappears once its bitmap
 * is garbage-collected, and the map is synchronized for access from loading threads.
 */
package talmefen.shoptap.talmefen.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public final class CircleWithPaletteTransform implements Transformation {
    private static final CircleWithPaletteTransform INSTANCE = new CircleWithPaletteTransform();

    /** Returns singleton class instance */
    public static CircleWithPaletteTransform instance() {
        return INSTANCE;
    }

    private static final Map<Bitmap, Palette> CACHE =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    public static Palette getPalette(Bitmap bitmap) {
        // Gives null for a bitmap this transformation did not produce or whose entry is already
        // gone.
        return CACHE.get(bitmap);
    }

    private CircleWithPaletteTransform() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        try {
            // The palette is built before cropping, so it reflects the full source, corners
            // included.
            Palette palette = new Palette.Builder(source).generate();
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap finalBitmap = Bitmap.createBitmap(size, size, source.getConfig());

            // Bitmap.createBitmap returns the source itself when the square covers all of it, so
            // source is recycled only when a separate copy exists, as Picasso expects when a
            // transformation returns a new bitmap.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Canvas canvas = new Canvas(finalBitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();

            CACHE.put(finalBitmap, palette);

            source = finalBitmap;
        }
        catch (Exception ex) {
            // Failures are logged rather than thrown, so Picasso still receives whatever source
            // refers to.
            StandardTracker.logException(ex);
        }
        return source;
    }

    @Override
    public String key() {
        // Picasso uses this fixed key to cache transformed results.
        return "circle-with-palette";
    }
}
