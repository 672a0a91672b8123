/*
 * Abstract view holder for dismissible cards in the tag feed, with a follow card and an SAH card
 * as concrete subclasses. The base constructor finds the card's views and routes taps on the close
 * button and on the container to the subclass's onClick. That method tells the TagFeedDataAdapter
 * whether the card was closed or tapped. Two static binders fill the image and translated text for
 * the follow card and the SAH card.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.TagFeedDataAdapter;
import talmefen.shoptap.talmefen.models.Translations;

public abstract class FTUECardHolder extends StandardHolder implements View.OnClickListener {
    public TextView textViewHeader;
    public TextView textViewBody;
    public ImageButton imageButtonClose;
    public ImageView imageViewCard;
    public RelativeLayout relativeLayoutContainer;

    public TagFeedDataAdapter tagFeedDataAdapter;

    public FTUECardHolder(View itemView, final TagFeedDataAdapter tagFeedDataAdapter) {
        super(itemView);

        textViewHeader = (TextView) itemView.findViewById(R.id.ftue_card_tv_header);
        textViewBody = (TextView) itemView.findViewById(R.id.ftue_card_tv_body);
        imageButtonClose = (ImageButton) itemView.findViewById(R.id.ftue_card_close);
        imageViewCard = (ImageView) itemView.findViewById(R.id.ftue_card_iv);
        relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.ftue_card_rl);

        this.tagFeedDataAdapter = tagFeedDataAdapter;

        imageButtonClose.setOnClickListener(this);
        relativeLayoutContainer.setOnClickListener(this);
    }

    /**
     * Abstract so each card type reports its taps to its own pair of adapter callbacks.
     */
    @Override public abstract void onClick(View v);

    /**
     * Sets only the image and text; unlike bindFtueSAHViewHolder it never changes the body's
     * visibility or requests a layout.
     */
    public static void bindFtueFollowViewHolder(FTUECardHolder holder) {
        holder.imageViewCard.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ftue_follow_card));
        holder.textViewHeader.setText(Translations.getStringFromKey("ftueFollowCardHeader"));
        holder.textViewBody.setText(Translations.getStringFromKey("ftueFollowCardBody"));
    }

    public static void bindFtueSAHViewHolder(FTUECardHolder holder){
        holder.imageViewCard.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ftue_sap_card));
        holder.textViewHeader.setText(Translations.getStringFromKey("ftueSAHCardHeader"));
        holder.textViewBody.setText(Translations.getStringFromKey("ftueSAHCardBody"));

        // An empty translation hides the body so no blank line takes up space. Nothing here makes
        // the body visible again, so once hidden it stays hidden on later binds of the same
        // holder.
        if (Translations.getStringFromKey("ftueSAHCardBody").equals("")) {
            holder.textViewBody.setVisibility(View.GONE);
        }
        // Asks the container to measure again after its text and visibility have changed.
        holder.relativeLayoutContainer.requestLayout();
    }

    public static class FTUEFollowCard extends FTUECardHolder {

        public FTUEFollowCard(View itemView, TagFeedDataAdapter tagFeedDataAdapter) {
            super(itemView, tagFeedDataAdapter);
        }

        @Override
        public void onClick(View v) {
            // Taps on the close button go to the close callback; the container, the only other
            // listened view, goes to the open callback.
            if (v.getId() == R.id.ftue_card_close) {
                tagFeedDataAdapter.onFtueFollowCloseClicked();
            } else {
                tagFeedDataAdapter.onFtueFollowClicked();
            }
        }
    }

    public static class FTUESAHCard extends FTUECardHolder {

        public FTUESAHCard(View itemView, TagFeedDataAdapter tagFeedDataAdapter) {
            super(itemView, tagFeedDataAdapter);
        }

        @Override
        public void onClick(View v) {
            // Same routing as the follow card, using the adapter's SAH callbacks.
            if (v.getId() == R.id.ftue_card_close) {
                tagFeedDataAdapter.onFtueSAHCloseClicked();
            } else {
                tagFeedDataAdapter.onFtueSAHClicked();
            }
        }
    }
}
