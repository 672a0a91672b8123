// Replacement for the scissors library's CropView (not served here): an ImageView whose bitmap the
// user drags and pinch-zooms under the view, and whose visible part is cropped to a file.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shows a bitmap that always covers the whole view (the crop viewport); one finger moves it, two
 * fingers zoom it (up to MAX_ZOOM times the covering scale).
 */
public class CropView extends ImageView {

    private static final float MAX_ZOOM = 8f;
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CropView");
        thread.setDaemon(true);
        return thread;
    });

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private float mMinScale = 1f;
    private float mLastX;
    private float mLastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Shows bitmap scaled to cover the view and centred.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetPosition();
    }

    /**
     * The bitmap shown, unrotated and uncropped; null when none.
     */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * Entry to the crop request builder.
     */
    public Extensions extensions() {
        return new Extensions();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The point followed is the first pointer still down.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            clamp();
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = currentScale();
        float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        clamp();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void resetPosition() {
        int width = getWidth();
        int height = getHeight();
        mMatrix.reset();
        if (mBitmap != null && width > 0 && height > 0) {
            mMinScale = Math.max((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
            mMatrix.setScale(mMinScale, mMinScale);
            mMatrix.postTranslate((width - mBitmap.getWidth() * mMinScale) / 2,
                    (height - mBitmap.getHeight() * mMinScale) / 2);
        }
        setImageMatrix(mMatrix);
    }

    /** Moves the image back so it covers the whole view, then shows the new position. */
    private void clamp() {
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(image);
        float dx = image.left > 0 ? -image.left : Math.max(0, getWidth() - image.right);
        float dy = image.top > 0 ? -image.top : Math.max(0, getHeight() - image.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * The part of the bitmap under the view, in bitmap pixels.
     */
    private RectF visibleBitmapRect() {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(rect);
        if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return rect;
    }

    /**
     * Builds crop requests for this view.
     */
    public class Extensions {
        public CropRequest crop() {
            return new CropRequest();
        }
    }

    /**
     * A crop of the visible part of the bitmap, written in the background.
     */
    public class CropRequest {
        private int mQuality = 100;
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;

        public CropRequest quality(int quality) {
            mQuality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            mFormat = format;
            return this;
        }

        /**
         * Writes the visible part of the bitmap, at the bitmap's own resolution, to file. The
         * part is taken now; the future completes when the file is written and fails when there
         * is no bitmap or the file can't be written.
         */
        public Future<Void> into(final File file) {
            final Bitmap bitmap = mBitmap;
            final RectF rect = bitmap != null ? visibleBitmapRect() : null;
            return sExecutor.submit(() -> {
                if (bitmap == null) {
                    throw new IllegalStateException("No image to crop");
                }
                int left = Math.round(rect.left);
                int top = Math.round(rect.top);
                int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(rect.width())));
                int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(rect.height())));
                Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!cropped.compress(mFormat, mQuality, out)) {
                        throw new IOException("Could not encode the crop");
                    }
                }
                return null;
            });
        }
    }
}
