/*
 * View holder for a full-width contest banner card. The constructor records the original left and
 * right padding of the header and body text views. The static bind method sets the translated
 * title and caption, then branches on whether CurrentUserModel's contest banner has an image. With
 * an image, the image is shown and the original padding restored; without one, the image is hidden
 * and the text padded 16dp on each side. A tap on the container reads the current banner again and
 * passes its deeplink to the ZineFeedListener.
 */
package talmefen.shoptap.talmefen.holders;

import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.ContestBannerModel;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class ContestBannerHolder extends StandardHolder implements View.OnClickListener {
    public TextView textViewHeader;
    public TextView textViewBody;
    public ImageView imageView;
    public RelativeLayout relativeLayoutContainer;
    public CardView cardView;

    public ZineFeedListener zineFeedListener;

    /**
     * Captured from the freshly inflated layout, before any bind changes the padding. This lets
     * the image branch restore it after the same holder was bound in the no-image branch.
     */
    private final int textViewHeaderPaddingLeft;
    private final int textViewHeaderPaddingRight;
    private final int textViewBodyPaddingLeft;
    private final int textViewBodyPaddingRight;

    public ContestBannerHolder(View itemView, ZineFeedListener zineFeedListener) {
        super(itemView);
        textViewHeader = (TextView) itemView.findViewById(R.id.contest_banner_header_tv);
        textViewBody = (TextView) itemView.findViewById(R.id.contest_banner_body_tv);
        imageView = (ImageView) itemView.findViewById(R.id.contest_banner_iv);
        relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.contest_banner_rl);
        cardView = (CardView) itemView.findViewById(R.id.contest_banner_cv);

        this.zineFeedListener = zineFeedListener;

        textViewHeaderPaddingLeft = textViewHeader.getPaddingLeft();
        textViewHeaderPaddingRight = textViewHeader.getPaddingRight();
        textViewBodyPaddingLeft = textViewBody.getPaddingLeft();
        textViewBodyPaddingRight = textViewBody.getPaddingRight();

        relativeLayoutContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onContestBannerClicked();
    }

    /**
     * The banner model is fetched from CurrentUserModel on every bind rather than stored on the
     * holder.
     */
    public static void bindContestViewHolder(ContestBannerHolder holder) {
        holder.textViewHeader.setText(Translations.getStringFromKey("bannerTitle"));
        holder.textViewBody.setText(Translations.getStringFromKey("bannerCaption"));

        ContestBannerModel contestBannerModel = CurrentUserModel.getContestBannerModel();
        // A null or empty imageUrl takes the no-image branch.
        if (!TextUtils.isEmpty(contestBannerModel.imageUrl)) {
            holder.imageView.setVisibility(View.VISIBLE);
            // Only left and right padding change; top and bottom are kept by reading each view's
            // current values.
            holder.textViewHeader.setPadding(holder.textViewHeaderPaddingLeft, holder.textViewHeader.getPaddingTop(), holder.textViewHeaderPaddingRight, holder.textViewHeader.getPaddingBottom());
            holder.textViewBody.setPadding(holder.textViewBodyPaddingLeft, holder.textViewBody.getPaddingTop(), holder.textViewBodyPaddingRight, holder.textViewBody.getPaddingBottom());
            // fit() scales the image to the ImageView's measured size, and the black placeholder
            // shows until it loads.
            MainApplication.getPicasso()
                    .load(contestBannerModel.imageUrl)
                    .placeholder(R.color.black)
                    .fit()
                    .into(holder.imageView);
        } else {
            // If we have no image just scale the text to the container and skip the image
            holder.imageView.setVisibility(View.GONE);
            // The 16dp inset, converted to pixels by UIHelper.dpToPx, replaces both horizontal
            // paddings of each text view.
            int dpToPx = UIHelper.dpToPx(getContext(), 16);
            holder.textViewHeader.setPadding(dpToPx, holder.textViewHeader.getPaddingTop(), dpToPx, holder.textViewHeader.getPaddingBottom());
            holder.textViewBody.setPadding(dpToPx, holder.textViewBody.getPaddingTop(), dpToPx, holder.textViewBody.getPaddingBottom());
        }

        // As with the other banners, the card spans every column and the container is made visible
        // only when the row sits in a staggered grid.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            holder.relativeLayoutContainer.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.cardView.setPreventCornerOverlap(false);
        }
    }

    /**
     * Reads the banner at click time, so the deeplink comes from the current banner even if it
     * changed since the last bind.
     */
    public void onContestBannerClicked() {
        ContestBannerModel contestBannerModel = CurrentUserModel.getContestBannerModel();
        zineFeedListener.handleDeeplink(contestBannerModel.deeplink);
    }
}
