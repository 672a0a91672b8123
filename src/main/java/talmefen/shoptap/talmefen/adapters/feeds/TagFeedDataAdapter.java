/*
 * Extends the browse feed adapter with onboarding rows, all chosen in the constructor from the
 * flags in CurrentUserModel. The rows are a welcome banner in the header slot, a follow card at a
 * random position from 6 to 9, and an SAH card at a random position from 12 to 15.
 * Position-to-type lookup, row count and model lookup all shift around whichever cards fit in the
 * current data, so data rows keep their order. Close handlers persist the dismissal in
 * CurrentUserModel, clear the flag, fix up the remaining card index and notify the RecyclerView.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Random;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.FTUECardHolder;
import talmefen.shoptap.talmefen.holders.WelcomeBannerHolder;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

public class TagFeedDataAdapter extends BrowseZinesDataAdapter {

    /**
     * Adapter positions of the two cards, fixed when each card is first shown; the SAH index
     * counts the follow card's row when that card is in the feed.
     */
    private int ftueFollowIndex;
    private int ftueSAHIndex;
    public boolean displayWelcomeBanner;
    public boolean shouldShowFtueFollowCard;
    public boolean shouldShowFtueSAHCard;


    /**
     * Each onboarding element is shown only if its CurrentUserModel flag is set, so a dismissed
     * element never comes back in a new adapter.
     */
    public TagFeedDataAdapter(ArrayList<ServerDataModel> feedData, ZineFeedListener zineFeedListener, String feedUrl, boolean displayContestBanner) {
        super(feedData, zineFeedListener, feedUrl, displayContestBanner);
        if (CurrentUserModel.getShouldSeeWelcomeOnboarding()) {
            showFtueWelcomeBanner();
        }
        if (CurrentUserModel.getShouldSeeFtueFollowOnboarding()) {
            showFtueFollowCard();
        }
        if (CurrentUserModel.getShouldSeeFtueSAHOnboarding()) {
            showFtueSAHCard();
        }
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewTypeID) {
        RecyclerView.ViewHolder viewHolder;
        // The welcome banner takes the header only when no announcement banner is present;
        // otherwise the header type falls through to the base class.
        if (viewTypeID == FeedTypes.HEADER_ITEM.ordinal() && isWelcomeBannerPresent() && !isAnnouncementBannerPresent()) {
            View viewFtue = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_banner, parent, false);
            viewHolder = new WelcomeBannerHolder(viewFtue, this);
        } else if (viewTypeID == FeedTypes.FTUE_FOLLOW.ordinal()) {
            View viewFtue = LayoutInflater.from(parent.getContext()).inflate(R.layout.ftue_card, parent, false);
            viewHolder = new FTUECardHolder.FTUEFollowCard(viewFtue, this);
        } else if (viewTypeID == FeedTypes.FTUE_SAH.ordinal()) {
            View viewFtue = LayoutInflater.from(parent.getContext()).inflate(R.layout.ftue_card, parent, false);
            viewHolder = new FTUECardHolder.FTUESAHCard(viewFtue, this);
        } else {
            viewHolder = super.createFeedHolder(parent, viewTypeID);
        }
        return viewHolder;
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the position, so the position is only
        // needed for base feed rows.
        if (holder instanceof WelcomeBannerHolder) {
            WelcomeBannerHolder.bindWelcomeViewHolder((WelcomeBannerHolder) holder);
        } else if (holder instanceof FTUECardHolder.FTUEFollowCard) {
            FTUECardHolder.bindFtueFollowViewHolder((FTUECardHolder.FTUEFollowCard) holder);
        } else if (holder instanceof FTUECardHolder.FTUESAHCard) {
            FTUECardHolder.bindFtueSAHViewHolder((FTUECardHolder.FTUESAHCard) holder);
        } else {
            super.bindFeedItem(holder, position);
        }
    }

    protected int viewTypeForPosWithOnboarding(int pos) {
        // Position 0 is the header while any banner is present; if a banner is present and the
        // models are empty, every position reports the header type. With no banner, position 0 can
        // also be a card.
        if ((pos != 0 && !getModels().isEmpty()) || !isBannerPresent()) {
            // Card indices are compared before the base type lookup, so a card takes its index
            // and getModel steps the rows after it past the card.
            if (shouldShowFtueFollowCard && pos == ftueFollowIndex) {
                return FeedTypes.FTUE_FOLLOW.ordinal();
            }
            if (shouldShowFtueSAHCard && pos == ftueSAHIndex) {
                return FeedTypes.FTUE_SAH.ordinal();
            }
            return super.getViewTypeForPos(pos);
        }
        return FeedTypes.HEADER_ITEM.ordinal();
    }

    @Override
    public int getViewTypeForPos(int pos) {
        // The onboarding lookup runs only when some banner or onboarding flag is set; otherwise
        // the base mapping is used unchanged.
        if (isBannerPresent() || isOnboardingLogicPresent()) {
            return viewTypeForPosWithOnboarding(pos);
        } else {
            return super.getViewTypeForPos(pos);
        }
    }

    @Override
    public int getViewCount() {
        // Each card adds a row only once it fits in the feed, so a short feed does not get phantom
        // rows.
        return super.getViewCount() + (isFollowCardInFeed() ? 1 : 0) + (isSAHCardInFeed() ? 1 : 0);
    }

    @Override
    public ServerDataModel getModel(int pos) {
        // Converts an adapter position to a base position by skipping each card before it; with
        // follow at 7 and SAH at 13, position 8 reads base row 7 and position 14 reads base row
        // 12.
        return super.getModel(pos - (isFollowCardInFeed() && pos > ftueFollowIndex ? 1 : 0)
                - (isSAHCardInFeed() && pos > ftueSAHIndex ? 1 : 0));
    }

    /**
     * A card is a row of its own once the rows before it are there: with 5 rows, a card at 7
     * waits for more.
     */
    private boolean isFollowCardInFeed() {
        return shouldShowFtueFollowCard && ftueFollowIndex <= super.getViewCount();
    }

    private boolean isSAHCardInFeed() {
        // Adds the follow card's row because the SAH index is an adapter position; with 10 base
        // rows and follow at 7, the SAH card at 12 needs 12 <= 11 and so stays out.
        return shouldShowFtueSAHCard && ftueSAHIndex <= super.getViewCount() + (isFollowCardInFeed() ? 1 : 0);
    }

    private void showFtueWelcomeBanner() {
        displayWelcomeBanner = true;
        notifyItemInserted(0);
    }

    private void showFtueFollowCard() {
        shouldShowFtueFollowCard = true;
        // nextInt(4) gives 0 to 3, so the card lands at 6 to 9.
        ftueFollowIndex = new Random().nextInt(4) + 6;
        notifyItemInserted(ftueFollowIndex);
    }

    private void showFtueSAHCard() {
        shouldShowFtueSAHCard = true;
        // Gives 12 to 15, which is always after the follow card's range.
        ftueSAHIndex = new Random().nextInt(4) + 12;
        notifyItemInserted(ftueSAHIndex);
    }

    @Override
    protected boolean isBannerPresent() {
        // Adds the welcome banner to the base banner flags, so the header slot stays while any of
        // the three is on.
        return displayAnnouncementBanner || displayWelcomeBanner || displayContestBanner;
    }

    private boolean isOnboardingLogicPresent() {
        return shouldShowFtueFollowCard || displayWelcomeBanner || shouldShowFtueSAHCard;
    }

    private boolean isWelcomeBannerPresent() {
        return displayWelcomeBanner;
    }

    public void onWelcomeBannerCloseClicked() {
        if (isWelcomeBannerPresent()) {
            CurrentUserModel.setShouldSeeWelcomeOnboarding(false);
            displayWelcomeBanner = false;
            // If another banner still owns row 0, the row is rebound with new content instead of
            // removed.
            if (isBannerPresent()) {
                notifyItemChanged(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    public void onWelcomeBannerClicked() {
        // The listener gets 0 for the welcome banner, 1 for the follow card and 2 for the SAH
        // card.
        if (isWelcomeBannerPresent())
            zineFeedListener.ftueCardClicked(0);
    }

    public void onFtueFollowCloseClicked() {
        if (shouldShowFtueFollowCard) {
            CurrentUserModel.setShouldSeeFtueFollowOnboarding(false);
            shouldShowFtueFollowCard = false;
            // Removing the follow row moves every later row up one, so the SAH card's index shifts
            // to stay on the same row.
            if (shouldShowFtueSAHCard && ftueSAHIndex > ftueFollowIndex) {
                ftueSAHIndex--;
            }
            notifyItemRemoved(ftueFollowIndex);
        }
    }

    public void onFtueFollowClicked() {
        if (shouldShowFtueFollowCard)
            zineFeedListener.ftueCardClicked(1);
    }

    public void onFtueSAHCloseClicked() {
        if (shouldShowFtueSAHCard) {
            CurrentUserModel.setShouldSeeFtueSAHOnboarding(false);
            shouldShowFtueSAHCard = false;
            // The follow card always sits before the SAH card, so its index needs no change here.
            notifyItemRemoved(ftueSAHIndex);
        }
    }

    public void onFtueSAHClicked() {
        if (shouldShowFtueSAHCard)
            zineFeedListener.ftueCardClicked(2);
    }



}
