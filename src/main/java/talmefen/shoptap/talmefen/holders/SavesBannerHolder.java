/*
 * Shows a dismissible banner card in a list and turns taps into two listener callbacks. The
 * constructor looks up the header, card and close button by id and registers itself as their click
 * handler. `onClick` then separates the close button from the card by view id.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;

public class SavesBannerHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public TextView itemHeader;
    public ImageButton imageButtonClose;
    public CardView cardView;

    private SavesBannerListener savesBannerListener;

    /**
     * The views are fetched with `findViewById` and cast directly. A layout that lacks the card or
     * close button makes `setOnClickListener` throw, and a view of another type makes the cast
     * throw.
     */
    public SavesBannerHolder(View itemView, SavesBannerListener listener) {
        super(itemView);

        this.itemHeader = (TextView) itemView.findViewById(R.id.ftue_card_private_tv);
        this.imageButtonClose = (ImageButton) itemView.findViewById(R.id.ftue_card_private_close_ib);
        this.cardView = (CardView) itemView.findViewById(R.id.ftue_card_private_cv);

        this.savesBannerListener = listener;

        this.cardView.setOnClickListener(this);
        imageButtonClose.setOnClickListener(this);
    }

    /**
     * Only the close button's id triggers `closeSavesBanner`. Any other view routed here, which in
     * this class is only the card, triggers `clickSavesBanner`.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ftue_card_private_close_ib) {
            savesBannerListener.closeSavesBanner();
        } else {
            savesBannerListener.clickSavesBanner();
        }
    }

    public interface SavesBannerListener {
        void closeSavesBanner();

        void clickSavesBanner();
    }
}
