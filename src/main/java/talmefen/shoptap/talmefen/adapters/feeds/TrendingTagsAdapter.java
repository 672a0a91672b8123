/*
 * Shows trending tags as tiles, each with the tag's image, its name and a tinted overlay. On the
 * first bind of a tag, the tint is extracted from the loaded image with Palette and cached on the
 * TagModel as tagHue. Later binds load the image and apply the cached tint directly. A tap on a
 * tile's overlay passes the tag name to the listener given at construction.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;

public class TrendingTagsAdapter extends StandardAdapter {

    /**
     * Receives the name of the tapped tag.
     */
    public interface BrowseSearchListener {
        void browseTagClicked(String tagName);
    }

    private BrowseSearchListener browseSearchListener;

    public TrendingTagsAdapter(BrowseSearchListener browseSearchListener) {
        this.browseSearchListener = browseSearchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row is a SearchHolder regardless of viewType.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_search_list_item, parent, false);
        return new SearchHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchHolder) {
            SearchHolder searchHolder = (SearchHolder) holder;
            // Casts the model, so every model in this adapter must be a TagModel.
            TagModel tagModel = (TagModel) getModels().get(position);
            // Stored so the holder's click handler knows which tag it shows.
            searchHolder.tagName = tagModel.name;
            searchHolder.textView.setText(tagModel.name);
            // A null hue means no tint has been extracted yet; that path hides the tile until the
            // color is ready.
            if (tagModel.tagHue == null) {
                calculateTagHue(tagModel, searchHolder);
            } else {
                MainApplication.getPicasso()
                        .load(tagModel.imageUrl)
                        .placeholder(new ColorDrawable(ContextCompat.getColor(MainApplication.getContext(), R.color.super_light_grey)))
                        .fit()
                        .centerCrop()
                        .into(searchHolder.tagImage);
                searchHolder.tagOverlay.setImageDrawable(tagModel.tagHue);
                // Image alpha runs from 0 to 255, so 125 leaves the overlay about half transparent
                // over the image.
                searchHolder.tagOverlay.setImageAlpha(125);
                searchHolder.tagOverlay.setVisibility(View.VISIBLE);
                searchHolder.tagLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Holds one tile's views and the name of the tag last bound to it.
     */
    public static class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView tagImage;
        protected ImageView tagOverlay;
        protected TextView textView;
        protected RelativeLayout tagLayout;
        private String tagName;
        protected TrendingTagsAdapter trendingTagsAdapter;

        private SearchHolder(View itemView, TrendingTagsAdapter trendingTagsAdapter) {
            super(itemView);
            tagImage = (ImageView) itemView.findViewById(R.id.ivTagImage);
            tagOverlay = (ImageView) itemView.findViewById(R.id.ivTagOverlay);
            textView = (TextView) itemView.findViewById(R.id.tvTagText);
            tagLayout = (RelativeLayout) itemView.findViewById(R.id.rlTagLayout);
            this.trendingTagsAdapter = trendingTagsAdapter;
            // Only the overlay view receives clicks.
            tagOverlay.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The name is null until the holder is first bound, so earlier taps do nothing.
            if (tagName != null) {
                trendingTagsAdapter.onTagClicked(tagName);
            }
        }
    }

    /**
     * Keeps the tile invisible until the image has loaded and, if the palette comes back, been
     * tinted. A failed load shows the tile without a tint, and a null palette leaves it hidden.
     */
    public void calculateTagHue(final TagModel tagModel, final SearchHolder holder) {
        holder.tagLayout.setVisibility(View.INVISIBLE);
        MainApplication.getPicasso()
                .load(tagModel.imageUrl)
                .placeholder(new ColorDrawable(ContextCompat.getColor(MainApplication.getContext(), R.color.super_light_grey)))
                .fit()
                .centerCrop()
                .into(holder.tagImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Reads the bitmap back from the ImageView Picasso just filled, which
                        // assumes the loaded drawable is a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) holder.tagImage.getDrawable()).getBitmap();
                        // Limits the palette to 24 colors, and generate computes it off the
                        // calling thread before the lambda runs.
                        Palette.Builder paletteBuilder = new Palette.Builder(bitmap).maximumColorCount(24);
                        paletteBuilder.generate(palette -> {
                            if (palette != null) {
                                // Falls back to white when the image has no vibrant swatch.
                                ColorDrawable colorDrawable = new ColorDrawable(palette.getVibrantColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white)));
                                holder.tagOverlay.setImageDrawable(colorDrawable);
                                holder.tagOverlay.setVisibility(View.VISIBLE);
                                holder.tagOverlay.setImageAlpha(125);
                                // Cached on the model so later binds of this tag skip palette
                                // extraction.
                                tagModel.tagHue = colorDrawable;
                                holder.tagLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // The tile is shown even though no tint was computed, so the next bind
                        // tries again.
                        holder.tagLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Forwards the tag name straight to the listener given at construction.
     */
    public void onTagClicked(String tagName) {
        browseSearchListener.browseTagClicked(tagName);
    }
}
