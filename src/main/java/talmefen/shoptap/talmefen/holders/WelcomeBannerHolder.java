/*
 * Holds the welcome banner card of a tag feed and forwards its taps to the owning
 * TagFeedDataAdapter. The constructor finds the views and registers the holder itself as click
 * listener for both the close button and the container, and onClick routes by view id.
 * bindWelcomeViewHolder fills in the translated header and body text and, under a staggered grid,
 * makes the card span all columns.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.feeds.TagFeedDataAdapter;
import talmefen.shoptap.talmefen.models.Translations;

public class WelcomeBannerHolder extends StandardHolder implements View.OnClickListener
{
  public TextView textViewHeader;
  public TextView textViewBody;
  public ImageButton imageButtonClose;
  public RelativeLayout relativeLayoutContainer;
  public TagFeedDataAdapter tagFeedDataAdapter;

  public WelcomeBannerHolder (View itemView, TagFeedDataAdapter tagFeedDataAdapter)
  {
    super(itemView);
    //Forms
    textViewHeader = (TextView) itemView.findViewById(R.id.welcome_banner_header_tv);
    textViewBody = (TextView) itemView.findViewById(R.id.welcome_banner_body_tv);
    imageButtonClose = (ImageButton) itemView.findViewById(R.id.welcome_banner_ib);
    relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.welcome_banner_rl);

    //Variables
    this.tagFeedDataAdapter = tagFeedDataAdapter;

    //Listeners
    imageButtonClose.setOnClickListener(this);
    relativeLayoutContainer.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    // Any click that is not on the close button counts as a banner tap; the only other registered
    // view is the container.
    if (v.getId() == R.id.welcome_banner_ib)
    {
      tagFeedDataAdapter.onWelcomeBannerCloseClicked();
    }
    else
    {
      tagFeedDataAdapter.onWelcomeBannerClicked();
    }
  }

  public static void bindWelcomeViewHolder(WelcomeBannerHolder holder)
  {
    holder.textViewHeader.setText(Translations.getStringFromKey("ftueWelcomeBannerHeader"));
    holder.textViewBody.setText(Translations.getStringFromKey("ftueWelcomeBannerBody"));

    // The container is made visible only when the item sits in a StaggeredGridLayoutManager. Under
    // any other layout manager, this method leaves its visibility unchanged and sets no span.
    if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
      StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
      layoutParams.setFullSpan(true);
      holder.relativeLayoutContainer.setVisibility(View.VISIBLE);
    }
  }
}
