/*
 * Shows zines and polls, with one optional header row holding either an announcement banner or a
 * contest banner. The caller chooses the contest banner, while the announcement banner depends on
 * a CurrentUserModel setting for the feed URL and can be closed at runtime. getModel turns
 * positions into model indexes by dropping one slot for the header, and view types, holder
 * creation and binding all go through that mapping. bannerPos marks the header row; it is 0 here,
 * and a subclass may move it.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.AnnouncementBannerHolder;
import talmefen.shoptap.talmefen.holders.ContestBannerHolder;
import talmefen.shoptap.talmefen.holders.PollFeedHolder;
import talmefen.shoptap.talmefen.holders.StandardHolder;
import talmefen.shoptap.talmefen.holders.ZineFeedHolder;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

/**
 * This adapter handles showing a list of zines and polls with an optional announcement or contest banner
 */

public class BrowseZinesDataAdapter extends BrowseFeedAdapter {


    protected ZineFeedListener zineFeedListener;
    protected boolean displayContestBanner;
    protected boolean displayAnnouncementBanner;
    /**
     * Row of the header banner; it stays at Java's default of 0 unless a subclass sets it.
     */
    protected int bannerPos;

    public BrowseZinesDataAdapter(ArrayList<ServerDataModel> serverDataModels, ZineFeedListener zineFeedListener, String feedUrl, boolean displayContestBanner) {
        setModels(serverDataModels);
        this.zineFeedListener = zineFeedListener;
        this.displayContestBanner = displayContestBanner;
        displayAnnouncementBanner = CurrentUserModel.getShouldSeeAnnouncementBanner(feedUrl);
        updateFeedWidth();
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        StandardHolder viewHolder ;
        // When both banners are on, the announcement is shown, and the contest banner takes its
        // place only once the announcement is closed.
        if(viewType == FeedTypes.HEADER_ITEM.ordinal()) {
            if(isAnnouncementBannerPresent()) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_banner, parent, false);
                viewHolder = new AnnouncementBannerHolder(headerView, this);
            } else {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contest_banner, parent, false);
                viewHolder = new ContestBannerHolder(headerView, zineFeedListener);
            }
        } else if(viewType == FeedTypes.POLL_ITEM.ordinal()) {
            View zineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_polls_list_item, parent, false);
            viewHolder = new PollFeedHolder(zineView, zineFeedListener);
        } else {
            View zineView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_zines_list_item, parent, false);
            viewHolder = new ZineFeedHolder(zineView, zineFeedListener);
        }

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Which banner a header holder shows is fixed when it is made, so none is kept for reuse:
        // after a banner is closed, the header row must not get its holder back.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(FeedTypes.HEADER_ITEM.ordinal(), 0);
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int pos) {
        // Each branch checks both the holder type and the model type, and a mismatch binds
        // nothing. Banner holders take no model.
        if(holder instanceof ZineFeedHolder && getModel(pos) instanceof ZineModel) {
            ZineFeedHolder.bindZineViewHolder((ZineFeedHolder) holder, (ZineModel) getModel(pos), feedWidth);
        }  else if(holder instanceof PollFeedHolder && getModel(pos) instanceof PollModel) {
            PollFeedHolder.bindPollViewHolder((PollFeedHolder) holder, (PollModel) getModel(pos), feedWidth);
        } else if(holder instanceof AnnouncementBannerHolder) {
            AnnouncementBannerHolder.bindAnnouncementViewHolder((AnnouncementBannerHolder) holder);
        } else if(holder instanceof ContestBannerHolder) {
            ContestBannerHolder.bindContestViewHolder((ContestBannerHolder) holder);
        }
    }

    @Override
    public int getViewTypeForPos(int pos) {
        // In an empty feed with a banner, every position maps to the header, but getViewCount then
        // reports a single row.
        if((pos == bannerPos || getModels().isEmpty()) && isBannerPresent()) {
            return FeedTypes.HEADER_ITEM.ordinal();
        }
        return super.getViewTypeForPos(pos);
    }

    @Override
    public int getViewCount() {
        // With 3 models and a banner this is 4; with no models and a banner it is 1, just the
        // banner row.
        if(!getModels().isEmpty() || !isBannerPresent()) {
            return super.getViewCount() + (isBannerPresent() ? 1 : 0);
        }
        return 1;
    }

    @Override
    public int getBaseViewItemForPos(int pos) {
        // Any model that is not a ZineModel is treated as a poll.
        if(getModel(pos) instanceof ZineModel) {
            return FeedTypes.ZINE_ITEM.ordinal();
        }
        return FeedTypes.POLL_ITEM.ordinal();
    }

    public ServerDataModel getModel(int pos) {
        // Subtracting one assumes the header comes before every model row: with a banner, position
        // 1 reads index 0.
        return getModels().get(pos - (isBannerPresent() ? 1 : 0));
    }

    protected boolean isBannerPresent() {
        return displayAnnouncementBanner || displayContestBanner;
    }

    protected boolean isAnnouncementBannerPresent() {
        return displayAnnouncementBanner;
    }

    public void onAnnouncementBannerCloseClicked() {
        // Does nothing unless the announcement is showing, so repeated close clicks do not notify
        // twice.
        if(isAnnouncementBannerPresent()) {
            displayAnnouncementBanner = false;
            // Clears the stored user setting as well as this adapter's flag.
            CurrentUserModel.setShouldSeeAnnouncementBanner(false);
            // Another banner left in the header row takes its place; otherwise the row goes.
            if(isBannerPresent()) {
                notifyItemChanged(bannerPos);
            } else {
                notifyItemRemoved(bannerPos);
            }
        }
    }

    public void onDeeplinkClicked(String url) {
        // Forwards the link unchanged to the feed listener.
        zineFeedListener.handleDeeplink(url);
    }
}
