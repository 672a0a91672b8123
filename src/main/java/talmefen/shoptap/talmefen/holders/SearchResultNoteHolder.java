/*
 * Shows a note found by search. It reuses the note feed row and adds a reason line with two
 * tappable bold parts: the zine the note was added to and the user who added it. The constructor
 * stores the search-specific listener and also routes image taps through `onClick`, which maps
 * view ids to listener calls. The static bind method reads the holder's `noteModel` to fill the
 * texts, builds the spanned reason line, sets the save state and shop info, and loads the image.
 * `noteModel` must be set before binding.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.BoldClickableSpan;
import talmefen.shoptap.talmefen.interfaces.SearchResultNoteFeedListener;
import talmefen.shoptap.talmefen.models.Translations;

public class SearchResultNoteHolder extends NoteFeedHolder {
    public TextView tvNoteReason;
    /**
     * Kept as the narrower listener type so `onClick` and the spans can call the search-specific
     * callbacks.
     */
    public SearchResultNoteFeedListener noteFeedListener;

    public SearchResultNoteHolder(View itemView, SearchResultNoteFeedListener listener) {
        super(itemView, listener);

        this.noteFeedListener = listener;

        tvNoteReason = (TextView) itemView.findViewById(R.id.tvNoteReason);

        ivNoteImage.setOnClickListener(this);
    }

    /**
     * A tap on the image is handled the same as the buy button. Ids not listed here are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tvBuy) {
            noteFeedListener.noteBuyButtonClicked(noteModel);
        } else if (v.getId() == R.id.tvSave) {
            noteFeedListener.noteSavedClicked(noteModel);
        } else if (v.getId() == R.id.card) {
            noteFeedListener.noteCardClicked(noteModel);
        } else if (v.getId() == R.id.ivNoteImage) {
            noteFeedListener.noteBuyButtonClicked(noteModel);
        }
    }

    /**
     * Needs `noteModel` with non-null `zine`, `zine.title` and `creator`, because all three are
     * dereferenced to build the reason text.
     */
    public static void bindSearchResultNoteHolder(SearchResultNoteHolder noteFeedHolder) {
        noteFeedHolder.tvProductName.setText(noteFeedHolder.noteModel.product_name);
        // Upper-cases with `Locale.US` so the label does not change with the device locale's
        // casing rules.
        noteFeedHolder.tvBuy.setText(noteFeedHolder.noteModel.getActionType().toUpperCase(Locale.US));
        noteFeedHolder.tvSave.setVisibility(View.VISIBLE);
        noteFeedHolder.tvSave.setText(noteFeedHolder.noteModel.savedStatus());

        // The result is the added-to phrase, a space, the zine title, the added-by phrase placed
        // directly after the title, a space, then the creator's display name.
        String sourceText = String.format("%s %s%s %s",
                Translations.getStringFromKey("noteAddedTo"),
                noteFeedHolder.noteModel.zine.title,
                Translations.getStringFromKey("noteAddedBy"),
                noteFeedHolder.noteModel.creator.displayName);

        SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);

        // Span offsets repeat the format layout. Worked example: a to-phrase of length 8 and a
        // title of length 5 put the title at index 9 to 14. With an added-by phrase of length 3,
        // the name starts at 14 + 3 + 1 = 18.
        int firstSpanStartIndex = Translations.getStringFromKey("noteAddedTo").length() + 1;

        int firstSpanEndIndex = firstSpanStartIndex + noteFeedHolder.noteModel.zine.title.length();

        int secondSpanStartIndex =
                firstSpanEndIndex + Translations.getStringFromKey("noteAddedBy").length() + 1;

        // The second span runs to the end of the text, so it covers the whole display name.
        int secondSpanEndIndex = builder.length();

        // Reads `noteModel` when tapped rather than when built, so it opens whichever zine the
        // holder holds at that moment.
        BoldClickableSpan firstSpan = new BoldClickableSpan() {
            @Override
            public void onClick(View view) {
                noteFeedHolder.noteFeedListener.goToZineDetail(noteFeedHolder.noteModel.zine);
            }
        };

        // The inclusive-inclusive flag makes text inserted at either span boundary take on the
        // span.
        builder.setSpan(firstSpan, firstSpanStartIndex, firstSpanEndIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        BoldClickableSpan secondSpan = new BoldClickableSpan() {
            @Override
            public void onClick(View view) {
                noteFeedHolder.noteFeedListener.noteUserButtonClicked(
                        noteFeedHolder.noteModel.creator);
            }
        };

        builder.setSpan(secondSpan, secondSpanStartIndex, secondSpanEndIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        noteFeedHolder.tvNoteReason.setText(builder);

        // `LinkMovementMethod` is needed for the clickable spans to receive touches in the text
        // view.
        noteFeedHolder.tvNoteReason.setMovementMethod(LinkMovementMethod.getInstance());

        // The saved state picks both the label key and the colour: mid grey for saved, dark grey
        // for not saved.
        if (noteFeedHolder.noteModel.isSaved()) {
            noteFeedHolder.tvSave.setText(Translations.getStringFromKey("noteItemSaved"));

            noteFeedHolder.tvSave.setTextColor(
                    ContextCompat.getColor(noteFeedHolder.tvSave.getContext(), R.color.mid_grey));
        } else {
            noteFeedHolder.tvSave.setText(Translations.getStringFromKey("noteItemSave"));

            noteFeedHolder.tvSave.setTextColor(
                    ContextCompat.getColor(noteFeedHolder.tvSave.getContext(), R.color.dark_grey));
        }

        // Shop info fills the price label when non-empty. Otherwise the label is made `INVISIBLE`,
        // which keeps its space in the layout, rather than `GONE`.
        if (!TextUtils.isEmpty(noteFeedHolder.noteModel.getShopInfo())) {
            noteFeedHolder.tvPriceLabel.setText(noteFeedHolder.noteModel.getShopInfo());

            noteFeedHolder.tvPriceLabel.setVisibility(View.VISIBLE);
        } else {
            noteFeedHolder.tvPriceLabel.setVisibility(View.INVISIBLE);
        }

        // Uses a colour resource as the placeholder. `fit` with `centerCrop` scales the large
        // image to the image view's measured size.
        MainApplication
                .getPicasso()
                .load(noteFeedHolder.noteModel.largeImageUrl)
                .placeholder(R.color.super_light_grey)
                .fit()
                .centerCrop()
                .into(noteFeedHolder.ivNoteImage);
    }
}
