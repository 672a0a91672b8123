/*
 * Backs a single-select photo grid with a MediaStore query of external images, newest ID first,
 * held open until cleanup closes it. Binding starts a thumbnail load for each cell and shows the
 * pick mark only on selectedIndex. selectImage moves that mark, checks that the picked file exists
 * and meets the minimum cropper size, and reports the path, null or a too-small result to the
 * GalleryListener.
 */
package talmefen.shoptap.talmefen.adapters;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.holders.ImageHolder;
import talmefen.shoptap.talmefen.interfaces.GalleryListener;
import talmefen.shoptap.talmefen.tasks.ImageThumbnailLoader;

//------------------------------------------------------------------------------
// Single-select PhotoGrid - Adapter class
//------------------------------------------------------------------------------
public class GalleryAdapter extends RecyclerView.Adapter<ImageHolder>
{
    //------------------------------
    // Cursor column indices
    //------------------------------
    private int columnIDIndex, columnIDData, columnIDWidth, columnIDHeight;
    /**
     * -1 means nothing has been selected yet.
     */
    private int selectedIndex = -1;

    //------------------------------
    // Variables
    //------------------------------
    private Cursor cursor;
    private GalleryListener galleryListener;
    /**
     * Holder currently showing the pick mark, kept so the mark can be hidden when another image is
     * picked; onBindViewHolder updates it whenever the selected position is rebound.
     */
    private ImageHolder selectedHolder;

    public GalleryAdapter(GalleryListener listener) {
        String[] GalleryCols = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
        cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryCols, null, null, MediaStore.Images.Media._ID + " DESC");

        // A failed query leaves the cursor null, so getItemCount reports 0 and the listener stays
        // unset.
        if (cursor != null) {
            columnIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            columnIDData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            columnIDWidth = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            columnIDHeight = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            galleryListener = listener;
        }
    }

    public void cleanup() {
        // Nulling the cursor after closing makes getItemCount return 0 and makes repeated calls do
        // nothing.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    //------------------------------
    // Adapter overrides
    //------------------------------
    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image, parent, false);
        return new ImageHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        cursor.moveToPosition(position);
        long id = cursor.getInt(columnIDIndex);
        // Holders are recycled, so a thumbnail load still running for the previous position is
        // cancelled before it can paint the wrong image.
        if (holder.asyncTask != null) { holder.asyncTask.cancel(true); holder.asyncTask = null; }
        holder.asyncTask = new ImageThumbnailLoader (holder.imageView).execute(id);
        // Visibility is set in both branches because a recycled holder may still show the mark
        // from another position.
        if (position != selectedIndex) { holder.imagePicked.setVisibility(View.GONE); }
        else { holder.imagePicked.setVisibility(View.VISIBLE); selectedHolder = holder; }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    //------------------------------
    // Selection
    //------------------------------

    public void selectImage (ImageHolder holder) {
        // Tapping the position that is already selected does nothing.
        if (holder.getAdapterPosition() != selectedIndex) {
            holder.imagePicked.setVisibility(View.VISIBLE);
            if (selectedHolder != null) {
                selectedHolder.imagePicked.setVisibility(View.GONE);
            }
            selectedHolder = holder;

            selectedIndex = holder.getAdapterPosition();

            if (cursor.moveToPosition(holder.getAdapterPosition())) {
                String mImagePath = cursor.getString(columnIDData);
                int mImageWidth = cursor.getInt(columnIDWidth);
                int mImageHeight = cursor.getInt(columnIDHeight);

                // When the cursor gives 0 for both dimensions, they are taken from
                // UIHelper.getImageOptions for the file path instead.
                if ((mImageHeight == 0) && (mImageWidth == 0)) {
                    BitmapFactory.Options options = UIHelper.getImageOptions(mImagePath);
                    mImageWidth = options.outWidth;
                    mImageHeight = options.outHeight;
                }
                int minWidth = MainApplication.getContext().getResources().getInteger(R.integer.min_cropper_width);
                int minHeight = MainApplication.getContext().getResources().getInteger(R.integer.min_cropper_height);

                if (new File(mImagePath).exists()) {
                    // Both dimensions must reach the minimums read from resources; with minimums
                    // of 300 by 300, a 1200 by 250 image is rejected on height and its mark is
                    // hidden again.
                    if ((mImageWidth >= minWidth) && (mImageHeight >= minHeight)) {
                        galleryListener.imageSelected(mImagePath);
                    } else {
                        selectedHolder.imagePicked.setVisibility(View.GONE);
                        galleryListener.imageTooSmall();
                    }
                } else {
                    //Replace image with disappointed image if it no longer exists
                    holder.imagePicked.setBackgroundResource(R.drawable.disappointed);
                    galleryListener.imageSelected(null);
                }
            } else {
                // If the cursor cannot reach the position, the cell gets the same fallback as a
                // missing file.
                holder.imagePicked.setBackgroundResource(R.drawable.disappointed);
                galleryListener.imageSelected(null);
            }
        }
    }
}
