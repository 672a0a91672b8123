/*
 * Shows the top of a zine detail screen: preview and full images, the title with an optional
 * price, the follow button, follow and find counts, creator info, description, creation time and
 * tag picker. The constructor caches the views and routes taps from six of them through onClick to
 * ZineDetailListener. bindZineDetailItem resets the spinner and empty text, then shows either the
 * empty-notes message (with an optional aaf banner), the spinner or neither. Images load in two
 * stages: the feed image goes into the preview, and the full image follows 500 ms later.
 */
package talmefen.shoptap.talmefen.holders;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.TagPickerLayoutAdapter;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.interfaces.ZineDetailListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public class ZineDetailHolder extends StandardHolder implements View.OnClickListener
{
  public ImageView ivZinePreview;
  public ImageView ivZineDetail;
  public TextView tvTitle;
  public TextView tvNeedsHelp;
  public ImageButton ibFollow;
  public ImageView ivUserProfile;
  public TextView tvDescription;
  public TextView tvUsername;
  public TextView tvCreated;
  public TextView emptyView;
  public RelativeLayout aafBanner;
  public ImageButton aafBannerClose;
  public ProgressBar pbLoading;
  public TagPickerLayout tagPickerLayout;
  public RelativeLayout rlContainer;

  /**
   * Set by bindZineDetailItem and read by onClick for the creator, so creator taps need an earlier
   * bind.
   */
  public ZineModel zineModel;

  private ZineDetailListener zineDetailListener;

  public ZineDetailHolder(View itemView, ZineDetailListener zineDetailListener)
  {
    super(itemView);
    ivZinePreview = (ImageView) itemView.findViewById(R.id.zine_detail_iv_preview);
    ivZineDetail = (ImageView) itemView.findViewById(R.id.zine_detail_iv_detail);
    tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
    tvNeedsHelp = (TextView) itemView.findViewById(R.id.tvNeedsHelp);
    ibFollow = (ImageButton) itemView.findViewById(R.id.ibFollow);
    ivUserProfile = (ImageView) itemView.findViewById(R.id.ivUserProfile);
    tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
    tvUsername = (TextView) itemView.findViewById(R.id.zine_detail_username_tv);
    tvCreated = (TextView) itemView.findViewById(R.id.tvCreated);
    emptyView = (TextView) itemView.findViewById(R.id.tvEmptyNoteState);
    aafBanner = (RelativeLayout) itemView.findViewById(R.id.aaf_banner_rl);
    aafBannerClose = (ImageButton) itemView.findViewById(R.id.aaf_banner_ib);
    pbLoading = (ProgressBar) itemView.findViewById(R.id.pbLoading);
    tagPickerLayout = (TagPickerLayout) itemView.findViewById(R.id.zine_detail_tpl);
    rlContainer = (RelativeLayout) itemView.findViewById(R.id.rlZineDetail);

    this.zineDetailListener = zineDetailListener;

    ibFollow.setOnClickListener(this);
    aafBanner.setOnClickListener(this);
    aafBannerClose.setOnClickListener(this);
    ivUserProfile.setOnClickListener(this);
    ivZineDetail.setOnClickListener(this);
    tvUsername.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.ibFollow) {
      zineDetailListener.zineFollowButtonClicked();
    }
    else if (v.getId() == R.id.ivUserProfile || v.getId() == R.id.zine_detail_username_tv) {
      zineDetailListener.noteUserButtonClicked(zineModel.creator);
    }
    else if (v.getId() == R.id.aaf_banner_ib) {
      // Hands over this holder, giving the listener access to its public banner views.
      zineDetailListener.zineAAFBannerClicked(this);
    }
    else if (v.getId() == R.id.aaf_banner_rl) {
      zineDetailListener.ftueCardClicked(3);
    }
    else if (v.getId() == R.id.zine_detail_iv_detail) {
      zineDetailListener.zineDetailImageClicked();
    }
  }

  @SuppressLint("NewApi")
  public static void bindZineDetailItem(ZineDetailHolder vh, ZineModel zine, boolean zineIsLoading)
  {
    vh.zineModel = zine;

    // A price is appended only when maxPrice is non-null and non-empty. For example, title
    // "Boots", symbol "$" and maxPrice "80" give "Boots $80". The span starts after the title and
    // its space, so here it covers "$80".
    if(zine.maxPrice != null && zine.maxPrice.length() > 0)
    {
      SpannableString content = new SpannableString(zine.title + " " + Translations.getStringFromKey("currencySymbol") + zine.maxPrice);
      content.setSpan(0, zine.title.length() + 1, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      vh.tvTitle.setText(content);
    }
    else
    {
      vh.tvTitle.setText(zine.title);
    }

    if (zine.isFollowed()) {
      vh.ibFollow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_follow_white_selected));
    }
    else {
      vh.ibFollow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_follow_white));
    }
    vh.tvNeedsHelp.setText(zine.getNumFollowsAndFindsString());

    //Make sure the loading spinner and empty TextView are hidden
    vh.pbLoading.setVisibility(View.GONE);
    vh.emptyView.setVisibility(View.GONE);

    // An empty zine takes priority over loading: with numFinds 0 the empty text shows and the
    // spinner stays hidden, even if zineIsLoading is true.
    if (zine.numFinds == 0) {
      vh.emptyView.setText(Translations.getStringFromKey("zineDetailNoNotes"));
      vh.emptyView.setVisibility(View.VISIBLE);

      // The aaf banner appears only for a zine with a known creator other than the current user,
      // and only while CurrentUserModel says the onboarding should be seen.
      if(CurrentUserModel.getShouldSeeAAFOnboarding() && zine.creator != null && !zine.creator.isCurrentUser()) {
        TextView aafBannerHeader = (TextView) vh.aafBanner.findViewById(R.id.aaf_banner_header_tv);
        TextView aafBannerBody = (TextView) vh.aafBanner.findViewById(R.id.aaf_banner_body_tv);

        // The header joins the two translated pieces directly around the creator's name, with no
        // spaces added.
        aafBannerHeader.setText(String.format("%s%s%s",
          Translations.getStringFromKey("ftueAAFBannerHeader1"),
          zine.creator.displayName,
          Translations.getStringFromKey("ftueAAFBannerHeader2")));
        aafBannerBody.setText(Translations.getStringFromKey("ftueAAFBannerBody"));

        vh.aafBanner.setVisibility(View.VISIBLE);
      }
    }
    else if (zineIsLoading) {
      vh.pbLoading.setVisibility(View.VISIBLE);
    }

    vh.tvDescription.setText(zine.description);

    if (zine.creator != null)
    {
      // A creator without a displayName hides both the name and the avatar but keeps their space
      // (INVISIBLE, not GONE). When there is no creator at all, these views are left as they were.
      if (zine.creator.displayName == null) {
        vh.tvUsername.setVisibility(View.INVISIBLE);
        vh.ivUserProfile.setVisibility(View.INVISIBLE);
      }
      else {
        vh.tvUsername.setText(zine.creator.displayName);
        MainApplication.getPicasso().load(zine.creator.avatarURL)
          .placeholder(R.drawable.profile_placeholder)
          .fit()
          .centerCrop()
          .transform(new CircleTransform())
          .into(vh.ivUserProfile);
      }
    }

    vh.tvCreated.setText(zine.createdAt);
    // The same ZineDetailListener also receives tag picker events. The tag list comes from
    // TagsDB.reconcileTagSelections applied to the zine's tags.
    vh.tagPickerLayout.setTagPickerLayoutListener(vh.zineDetailListener);
    vh.tagPickerLayout.setAdapter(new TagPickerLayoutAdapter(TagsDB.reconcileTagSelections(zine.tags)));

    // Transition names exist only from API 21. Shared element transitions pair views by this name,
    // so the serverId makes it unique per zine.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      vh.ivZinePreview.setTransitionName("FeedTrans:" + zine.serverId);
    }

    // With a feed image, the preview loads first, and the full image is requested 500 ms after
    // that load ends, whether it succeeded or failed. Without a feed image, the full image loads
    // at once into ivZineDetail and the preview is not touched.
    if(zine.feedImageURL != null)
    {
      MainApplication.getPicasso().load(zine.feedImageURL)
        .noPlaceholder()
        .noFade()
        .into(vh.ivZinePreview, new Callback() {
          @Override
          public void onSuccess()
          {
            // Handler() binds to the current thread's looper. Picasso delivers callbacks on the
            // main thread, so the delayed load runs there too.
            Handler handler = new Handler();
            handler.postDelayed(() -> MainApplication.getPicasso().load(zine.imageUrl).noPlaceholder().noFade().into(vh.ivZineDetail), 500);
          }

          @Override
          public void onError()
          {
            Handler handler = new Handler();
            handler.postDelayed(() -> MainApplication.getPicasso().load(zine.imageUrl).noPlaceholder().noFade().into(vh.ivZineDetail), 500);
          }
        });
    }
    else {
      MainApplication.getPicasso().load(zine.imageUrl)
        .noPlaceholder()
        .noFade()
        .into(vh.ivZineDetail);
    }
  }
}
