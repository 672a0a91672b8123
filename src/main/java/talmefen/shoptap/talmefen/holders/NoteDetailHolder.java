/*
 * Shows one note in detail: product name, author, contents, shop info, tags, images and the Save
 * and Go-buy actions. bindNoteDetailHolder fills the views from a NoteModel and keeps that model
 * on the holder. onClick later reads it to pass the creator or the note to the NoteHolderListener.
 * The constructor makes the holder the click listener for the avatar, save and buy views, so
 * onClick tells them apart by resource id.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.interfaces.NoteHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.transforms.CircleTransformGlide;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public class NoteDetailHolder extends StandardHolder implements View.OnClickListener {
    protected TagPickerLayout mTagLayout;

    public ImageView ivUserProfile;
    public TextView tvProductName;
    public TextView tvCreated;
    public TextView tvContents;
    public TextView tvUsername;
    public TextView tvPriceLabel;
    public ImageView ivNoteImage;
    public TextView tvSave;
    public TextView tvBuy;
    public TextView tvNoComments;

    /**
     * Set by bindNoteDetailHolder and read by onClick, so clicks rely on a bind having happened
     * first.
     */
    protected NoteModel noteModel;
    private NoteHolderListener noteHolderListener;

    /**
     * The click listeners are set once here, not on each bind. Each bind only swaps noteModel,
     * which the shared listener reads.
     */
    public NoteDetailHolder(View itemView, NoteHolderListener noteHolderListener) {
        super(itemView);

        ivUserProfile = (ImageView) itemView.findViewById(R.id.note_detail_item_user_comment_avatar_iv);
        tvProductName = (TextView) itemView.findViewById(R.id.note_detail_item_name_tv);
        tvCreated = (TextView) itemView.findViewById(R.id.note_detail_user_comment_timestamp_tv);
        tvContents = (TextView) itemView.findViewById(R.id.note_detail_user_comment_contents_tv);
        tvUsername = (TextView) itemView.findViewById(R.id.note_detail_user_comment_name_tv);
        tvPriceLabel = (TextView) itemView.findViewById(R.id.note_detail_item_price_and_loc_tv);
        ivNoteImage = (ImageView) itemView.findViewById(R.id.note_detail_product_iv);
        tvSave = (TextView) itemView.findViewById(R.id.note_detail_item_save_b);
        tvBuy = (TextView) itemView.findViewById(R.id.note_detail_item_go_buy_b);
        tvNoComments = (TextView) itemView.findViewById(R.id.note_detail_no_comments_tv);
        mTagLayout = (TagPickerLayout) itemView.findViewById(R.id.note_detail_tpl);

        this.noteHolderListener = noteHolderListener;

        // Set onclick listeners
        this.ivUserProfile.setOnClickListener(this);
        this.tvSave.setOnClickListener(this);
        this.tvBuy.setOnClickListener(this);
    }

    public static void bindNoteDetailHolder(NoteDetailHolder noteDetailHolder, NoteModel noteModel) {
        noteDetailHolder.noteModel = noteModel;

        // A saved note shows the "saved" text in mid grey. An unsaved one shows the "save" text in
        // dark grey.
        if (noteDetailHolder.noteModel.isSaved()) {
            noteDetailHolder.tvSave.setText(Translations.getStringFromKey("noteDetailSaved"));
            noteDetailHolder.tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
        } else {
            noteDetailHolder.tvSave.setText(Translations.getStringFromKey("noteDetailSave"));
            noteDetailHolder.tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        }

        noteDetailHolder.tvBuy.setText(Translations.getStringFromKey("noteDetailGoBuy"));
        noteDetailHolder.tvProductName.setText(noteModel.product_name);
        noteDetailHolder.tvCreated.setText(noteModel.createdAt);
        noteDetailHolder.tvContents.setText(noteModel.contents);
        // creator is dereferenced here and again for the avatar, so the model must carry one.
        noteDetailHolder.tvUsername.setText(noteModel.creator.displayName);

        // Set shop info
        if (noteDetailHolder.noteModel.getShopInfo() != null) {
            noteDetailHolder.tvPriceLabel.setText(noteDetailHolder.noteModel.getShopInfo());
            noteDetailHolder.tvPriceLabel.setVisibility(View.VISIBLE);
        } else {
            noteDetailHolder.tvPriceLabel.setVisibility(View.INVISIBLE);
        }

        // Display comment hint
        noteDetailHolder.toggleCommentHintTextVisiblity(noteDetailHolder.noteModel.commentsCount() == 0);

        // Set adapter
        TagPickerLayoutAdapter tagPickerLayoutAdapter = new TagPickerLayoutAdapter(TagsDB.reconcileTagSelections(noteModel.tags));

        noteDetailHolder.mTagLayout.setAdapter(tagPickerLayoutAdapter);

        // The adapter is set even for an empty tag list, but the layout is then hidden.
        if (noteModel.tags.isEmpty()) {
            noteDetailHolder.mTagLayout.setVisibility(View.GONE);
        } else {
            noteDetailHolder.mTagLayout.setVisibility(View.VISIBLE);
        }

        // The same NoteHolderListener that takes the note clicks also handles the tag picker's
        // events.
        noteDetailHolder.mTagLayout.setTagPickerLayoutListener(noteDetailHolder.noteHolderListener);

        // The avatar is center-cropped, then cut to a circle by CircleTransformGlide, with a
        // placeholder shown while it loads.
        Glide.with(MainApplication.getContext())
                .load(noteDetailHolder.noteModel.creator.avatarURL)
                .placeholder(R.drawable.profile_placeholder)
                .centerCrop()
                .transform(new BitmapTransformation[]{new CircleTransformGlide(MainApplication.getContext())})
                .into(noteDetailHolder.ivUserProfile);

        // The large note image is fitted to the view and center-cropped over a light grey
        // placeholder.
        MainApplication.getPicasso()
                .load(noteDetailHolder.noteModel.largeImageUrl)
                .placeholder(R.color.super_light_grey)
                .fit()
                .centerCrop()
                .into(noteDetailHolder.ivNoteImage);
    }

    /**
     * The hint text is set afresh each time it is shown. Hiding uses GONE, so it takes no space.
     */
    public void toggleCommentHintTextVisiblity(boolean visible) {
        if (visible) {
            tvNoComments.setText(Translations.getStringFromKey("noteDetailEmptyComments"));
            tvNoComments.setVisibility(View.VISIBLE);
        } else {
            tvNoComments.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views with any other id are ignored.
        if (view.getId() == R.id.note_detail_item_user_comment_avatar_iv) {
            noteHolderListener.onUserClicked(noteModel.creator);
        } else if (view.getId() == R.id.note_detail_item_save_b) {
            noteHolderListener.noteSavedClicked(noteModel);
        } else if (view.getId() == R.id.note_detail_item_go_buy_b) {
            noteHolderListener.noteBuyButtonClicked(noteModel);
        }
    }
}
