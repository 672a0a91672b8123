/*
 * Holds the views of one note item in a feed list and routes taps on them to a NoteFeedListener.
 * The constructor looks up each child view once. It registers the holder as the click listener on
 * the buy, save, creator and card views, and on the upvote view when the layout has one.
 * bindNoteFeedHolder fills those views from a NoteModel and stores that model on the holder.
 * onClick later reads the stored model, so a tap reports whichever note was bound last.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.NoteFeedListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;
import talmefen.shoptap.talmefen.views.UpvoteView;

public class NoteFeedHolder extends StandardHolder implements View.OnClickListener {

    public RelativeLayout rlNoteCreator;
    public TextView tvProductName, tvUsername, tvCreated, tvContents;
    public TextView tvBuy;
    public TextView tvSave, tvPriceLabel;
    public ImageView ivNoteImage, ivUserProfile;
    public NoteModel noteModel;
    public RelativeLayout rlNoteCard;
    public UpvoteView upvoteView;

    /**
     * Receives every tap that onClick dispatches; it is set once in the constructor and never
     * replaced.
     */
    protected NoteFeedListener noteFeedListener;

    public NoteFeedHolder(View itemView, NoteFeedListener listener) {
        super(itemView);

        rlNoteCreator = (RelativeLayout) itemView.findViewById(R.id.rlNoteCreator);
        tvProductName = (TextView)itemView.findViewById(R.id.tvNoteName);
        tvUsername = (TextView)itemView.findViewById(R.id.tvUsername);
        tvCreated = (TextView)itemView.findViewById(R.id.tvCreated);
        tvContents = (TextView)itemView.findViewById(R.id.tvNoteContents);
        tvPriceLabel = (TextView)itemView.findViewById(R.id.tvPriceLabel);
        tvBuy = (TextView) itemView.findViewById(R.id.tvBuy);
        tvSave = (TextView)itemView.findViewById(R.id.tvSave);
        upvoteView = (UpvoteView)itemView.findViewById(R.id.note_feed_item_upvote_view);
        ivNoteImage = (ImageView) itemView.findViewById(R.id.ivNoteImage);
        ivUserProfile = (ImageView) itemView.findViewById(R.id.ivUserProfile);
        rlNoteCard = (RelativeLayout) itemView.findViewById(R.id.card);
        noteFeedListener = listener;

        tvBuy.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rlNoteCreator.setOnClickListener(this);
        rlNoteCard.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // findViewById returns null when the inflated layout has no view with this id, so the
        // listener is attached only when the upvote view was found.
        if(upvoteView != null) {
            upvoteView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every branch reads noteModel, so this relies on
        // bindNoteFeedHolder having run for the current item. The creator branch passes only the
        // note's creator, not the whole note.
        if(v.getId() == R.id.tvBuy) {
            noteFeedListener.noteBuyButtonClicked(noteModel);
        } else if(v.getId() == R.id.tvSave) {
            noteFeedListener.noteSavedClicked(noteModel);
        } else if(v.getId() == R.id.rlNoteCreator) {
            noteFeedListener.noteUserButtonClicked(noteModel.creator);
        } else if(v.getId() == R.id.note_feed_item_upvote_view) {
            noteFeedListener.upvoteClicked(noteModel);
        } else if(v.getId() == R.id.card) {
            noteFeedListener.noteCardClicked(noteModel);
        }
    }

    public static void bindNoteFeedHolder(NoteFeedHolder noteFeedHolder,
                                          NoteModel noteModel, boolean hideUpvotes) {

        // Stored first so that later taps on any of this holder's views report this note rather
        // than one bound earlier.
        noteFeedHolder.noteModel = noteModel;

        noteFeedHolder.tvProductName.setText(noteModel.product_name);
        noteFeedHolder.tvUsername.setText(noteModel.creator.displayName);
        noteFeedHolder.tvCreated.setText(noteModel.createdAt);
        noteFeedHolder.tvContents.setText(noteModel.contents);
        // Upper-casing with Locale.US gives the same result on every device locale; with a Turkish
        // default locale, for example, a lowercase i would become a dotted capital.
        noteFeedHolder.tvBuy.setText(noteModel.getActionType().toUpperCase(Locale.US));
        noteFeedHolder.tvSave.setText(noteModel.savedStatus());
        noteFeedHolder.upvoteView.setNoteModel(noteModel);

        // Replaces the text set from savedStatus() just above with a translated label. The saved
        // state uses the lighter mid_grey and the unsaved state uses dark_grey.
        if(noteModel.isSaved()) {
            noteFeedHolder.tvSave.setText(Translations.getStringFromKey("noteItemSaved"));
            noteFeedHolder.tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
        } else {
            noteFeedHolder.tvSave.setText(Translations.getStringFromKey("noteItemSave"));
            noteFeedHolder.tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        }

        if(!hideUpvotes) {
            noteFeedHolder.upvoteView.setVisibility(View.VISIBLE);
        } else {
            noteFeedHolder.upvoteView.setVisibility(View.GONE);
        }

        // Null and empty shop info both count as missing. INVISIBLE rather than GONE keeps the
        // label's space, so cards with and without shop info keep the same arrangement.
        if(TextUtils.isEmpty(noteModel.getShopInfo())) {
            noteFeedHolder.tvPriceLabel.setVisibility(View.INVISIBLE);
        } else {
            noteFeedHolder.tvPriceLabel.setText(noteModel.getShopInfo());
            noteFeedHolder.tvPriceLabel.setVisibility(View.VISIBLE);
        }

        // fit() waits until the image view has been measured and scales the download to that size;
        // centerCrop then fills the view and crops the overflow. The light grey colour shows while
        // the image loads.
        MainApplication.getPicasso().load(noteModel.largeImageUrl)
                .placeholder(R.color.super_light_grey)
                .fit()
                .centerCrop()
                .into(noteFeedHolder.ivNoteImage);

        // The avatar is scaled the same way and then passed through CircleTransform; the profile
        // placeholder shows while it loads.
        MainApplication.getPicasso().load(noteModel.creator.avatarURL)
                .placeholder(R.drawable.profile_placeholder)
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(noteFeedHolder.ivUserProfile);
    }
}
