package talmefen.shoptap.talmefen.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;

/**
 * File names, folders and decoding for the pictures the image picker takes and crops.
 */
public class BitmapUtils {

    /**
     * Longest edge, in pixels, a decoded picture may keep. Larger files are sampled down by powers
     * of two until they fit, e.g. a 4000x3000 photo decodes at 2000x1500.
     */
    private static final int MAX_DECODED_EDGE = 2048;

    private BitmapUtils() {
    }

    /**
     * A file name prefix that is new on every call, e.g. "IMG_20160131_142501_1a2b3c4d_". The
     * caller adds the extension.
     */
    public static String getRandomFilename() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String random = UUID.randomUUID().toString().substring(0, 8);
        return "IMG_" + timeStamp + "_" + random + "_";
    }

    /**
     * The app's folder in the shared Pictures directory, where the camera writes its photos. It is
     * not created here; the caller makes it when missing.
     */
    public static File getMediaDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, MainApplication.getContext().getString(R.string.app_name));
    }

    /**
     * Returns the bitmap turned the way an EXIF orientation value (ExifInterface.ORIENTATION_*)
     * says, as a new bitmap; the source is left untouched since it may still be on screen. Normal,
     * undefined or unknown values, a null bitmap, or too little memory return the source itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            StandardTracker.log("BitmapUtils", "Not enough memory to rotate the bitmap");
            return bitmap;
        }
    }

    /**
     * Decodes a picture file, sampled down so its longest edge is at most MAX_DECODED_EDGE, and
     * turned upright by its EXIF orientation. Returns null when the file is missing or is not an
     * image.
     */
    public static Bitmap decodeBitmapFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();

        // First pass reads only the size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODED_EDGE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Bitmap upright = rotateBitmap(bitmap, readOrientation(path));
        // The decoded bitmap is ours alone, so it can go once the turned copy exists.
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /**
     * The file's EXIF orientation, or ORIENTATION_NORMAL when it has none or cannot be read.
     */
    private static int readOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            StandardTracker.logException(e);
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
