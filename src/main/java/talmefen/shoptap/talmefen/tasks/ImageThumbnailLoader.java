/*
 * Loads a MINI_KIND thumbnail from the MediaStore for one image id on a background thread and
 * shows it in an ImageView that is held only through a weak reference. onPreExecute puts a
 * placeholder on the view, doInBackground fetches the bitmap through the application content
 * resolver, and onPostExecute swaps the bitmap in. If the view has been garbage collected in the
 * meantime, both UI steps do nothing.
 */
package talmefen.shoptap.talmefen.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;

/**
 * AsyncTask to load up and set an imageView to a thumbnail of a bitmap
 */
public class ImageThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {

    private WeakReference<ImageView> mImageViewWeakReference;

    public ImageThumbnailLoader(ImageView newImageView) {
        mImageViewWeakReference = new WeakReference<ImageView>(newImageView);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mImageViewWeakReference != null && mImageViewWeakReference.get() != null) {
            mImageViewWeakReference.get().setImageResource(R.drawable.gallery_placeholder);
        }
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        // Only the first id is read; calling execute with no ids throws here.
        Long imageID = params[0];
        return MediaStore.Images.Thumbnails.getThumbnail(MainApplication.getContext()
                .getContentResolver(), imageID, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (mImageViewWeakReference != null && mImageViewWeakReference.get() != null) {
            mImageViewWeakReference.get().setImageBitmap(bitmap);
        }
    }


}
