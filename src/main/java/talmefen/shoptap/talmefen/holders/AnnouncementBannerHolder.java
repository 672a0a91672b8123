/*
 * View holder for a full-width announcement card in the zine browse feed. The constructor finds
 * the card's views and registers itself as click listener on the container and the close button.
 * It also captures the current announcement from CurrentUserModel once. The static bind method
 * fills the views from that captured model. Taps go to the adapter: the close button calls
 * onAnnouncementBannerCloseClicked, and any other tap passes the announcement's deeplink to
 * onDeeplinkClicked.
 */
package talmefen.shoptap.talmefen.holders;

import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.BrowseZinesDataAdapter;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.models.AnnouncementModel;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class AnnouncementBannerHolder extends StandardHolder implements View.OnClickListener {
    public TextView textViewHeader;
    public TextView textViewBody;
    public ImageView imageView;
    public RelativeLayout relativeLayoutContainer;
    public CardView cardView;
    public ImageButton imageButtonClose;

    private BrowseZinesDataAdapter adapter;

    /**
     * Read only in the constructor, so a reused holder keeps the announcement it was created with
     * even if CurrentUserModel later returns a different one.
     */
    protected AnnouncementModel announcementModel;

    public AnnouncementBannerHolder(View itemView, BrowseZinesDataAdapter adapter) {
        super(itemView);
        textViewHeader = (TextView) itemView.findViewById(R.id.announcement_banner_header_tv);
        textViewBody = (TextView) itemView.findViewById(R.id.announcement_banner_body_tv);
        imageView = (ImageView) itemView.findViewById(R.id.announcement_banner_iv);
        cardView = (CardView) itemView.findViewById(R.id.announcement_banner_cv);
        relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.announcement_banner_rl);
        imageButtonClose = (ImageButton) itemView.findViewById(R.id.announcement_banner_ib);

        relativeLayoutContainer.setOnClickListener(this);
        imageButtonClose.setOnClickListener(this);

        this.adapter = adapter;

        announcementModel = CurrentUserModel.getAnnouncementModel();
    }

    @Override
    public void onClick(View v) {
        // Only the close button's id is checked, so the container, the only other view using this
        // listener, always counts as a deeplink tap.
        if (v.getId() == R.id.announcement_banner_ib) {
            adapter.onAnnouncementBannerCloseClicked();
        } else {
            adapter.onDeeplinkClicked(announcementModel.deeplink);
        }
    }

    public static void bindAnnouncementViewHolder(AnnouncementBannerHolder holder) {
        holder.textViewHeader.setText(holder.announcementModel.title);
        holder.textViewBody.setText(holder.announcementModel.body);

        String imageUrl = holder.announcementModel.imageUrl;
        holder.cardView.setCardBackgroundColor(UIHelper.getColorFromString(holder.announcementModel.color));

        // With a null or empty URL no load is started, and the ImageView keeps whatever drawable
        // it already had.
        if (!TextUtils.isEmpty(imageUrl)) {
            MainApplication.getPicasso()
                    .load(imageUrl)
                    .into(holder.imageView);
        }

        // Only inside a staggered grid is the card set to span every column and the container made
        // visible; in other layouts the container keeps the visibility set by its layout.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            holder.relativeLayoutContainer.setVisibility(View.VISIBLE);
        }

        // On API 21 and later, turns off CardView's extra inner padding for rounded corners, so
        // content reaches the card edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.cardView.setPreventCornerOverlap(false);
        }
    }
}
