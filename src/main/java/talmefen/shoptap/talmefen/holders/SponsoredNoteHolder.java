/*
 * Fills a sponsored note row from the holder's noteModel, which must be set before
 * bindSponsoredNoteHolder runs, and routes clicks delivered to this holder to the buy callback.
 * Binding sets the bold sponsored reason label, the uppercase action text, the product name, the
 * optional deal text and shop info, then loads the large image with Picasso.
 */
package talmefen.shoptap.talmefen.holders;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.NoteFeedListener;
import talmefen.shoptap.talmefen.models.Translations;

//This holder controls the UI for sponsored notes
public class SponsoredNoteHolder extends NoteFeedHolder {
    public TextView tvNoteReason;
    public ImageView ivSponsoredIcon;

    public SponsoredNoteHolder(View v, NoteFeedListener noteFeedListener) {
        super(v, noteFeedListener);
        this.ivSponsoredIcon = (ImageView) v.findViewById(R.id.ivSponsoredIcon);
        this.tvNoteReason = (TextView) v.findViewById(R.id.tvNoteReason);
    }

    @Override
    public void onClick(View v) {
        // Any click reaching this method is treated as a buy click for the currently bound note.
        noteFeedListener.noteBuyButtonClicked(noteModel);
    }

    public static void bindSponsoredNoteHolder(final SponsoredNoteHolder holder) {
        holder.tvNoteReason.setText(Translations.getStringFromKey("noteSponsored"));
        holder.tvNoteReason.setTextColor(ContextCompat.getColor(holder.tvNoteReason.getContext(), R.color.dark_grey));
        holder.tvNoteReason.setTypeface(Typeface.DEFAULT_BOLD);

        // Locale.US keeps the uppercasing independent of the device language, which in locales
        // such as Turkish would change how letters like i are converted.
        holder.tvBuy.setText(holder.noteModel.getActionType().toUpperCase(Locale.US));
        holder.tvProductName.setText(holder.noteModel.product_name);
        // Contents are shown only for a non-empty deal; otherwise they are hidden.
        if(holder.noteModel.sponsoredDeal != null && holder.noteModel.sponsoredDeal.length() > 0)
        {
            holder.tvContents.setVisibility(View.VISIBLE);
            holder.tvContents.setText(holder.noteModel.sponsoredDeal);
        }
        else
        {
            // The text is cleared as well as hidden, so a recycled row cannot keep an earlier
            // note's deal.
            holder.tvContents.setText("");
            holder.tvContents.setVisibility(View.GONE);
        }

        holder.ivSponsoredIcon.setVisibility(View.VISIBLE);

        if(holder.noteModel.getShopInfo() != null)
        {
            holder.tvPriceLabel.setText(holder.noteModel.getShopInfo());
            holder.tvPriceLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            //Use invisible to keep the label in the same place
            holder.tvPriceLabel.setVisibility(View.INVISIBLE);
        }

        // fit() waits for the image view's measured size and resizes the image to it, centerCrop()
        // fills that area and crops the overflow, and the light grey colour shows until the load
        // finishes.
        MainApplication.getPicasso()
                .load(holder.noteModel.largeImageUrl)
                .placeholder(R.color.super_light_grey)
                .fit()
                .centerCrop()
                .into(holder.ivNoteImage);
    }
}
