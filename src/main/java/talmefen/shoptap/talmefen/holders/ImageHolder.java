/*
 * Holds the views of one gallery cell, found by id once in the constructor, and hands the holder
 * itself to the gallery adapter's selectImage when the cell's relative layout is tapped.
 */
package talmefen.shoptap.talmefen.holders;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.GalleryAdapter;

public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public GalleryAdapter galleryAdapter;
    public ImageView imageView;
    public LinearLayout imagePicked;
    public AsyncTask asyncTask;
    public RelativeLayout relativeLayout;

    public ImageHolder(View itemView,GalleryAdapter adapter) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.gallery_image);
        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.galleryRl);
        imagePicked = (LinearLayout) itemView.findViewById(R.id.gallerySelectedLl);
        this.galleryAdapter = adapter;

        // Only the relative layout listens for clicks, so taps on the item view outside it are not
        // reported.
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        galleryAdapter.selectImage(this);
    }
}
