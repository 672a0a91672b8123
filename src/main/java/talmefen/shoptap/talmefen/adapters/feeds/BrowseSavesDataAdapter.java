/*
 * Note feed that can put a saves-are-private banner in row 0 above the notes. Whether the banner
 * is present is read from CurrentUserModel on every call rather than stored, so getViewCount,
 * getViewTypeForPos and bindFeedItem agree once it is cleared. Closing the banner clears that
 * setting and removes row 0.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.SavesBannerHolder;
import talmefen.shoptap.talmefen.interfaces.SavesFeedListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

/**
 * Note feed of saved items, optionally headed by a banner saying saves are private.
 */

public class BrowseSavesDataAdapter extends BrowseNotesDataAdapter implements SavesBannerHolder.SavesBannerListener {

    public BrowseSavesDataAdapter(ArrayList<ServerDataModel> serverDataModels, SavesFeedListener savesFeedListener, boolean hideUpvotes) {
        super(serverDataModels, savesFeedListener, hideUpvotes);
    }

    @Override
    public int getViewCount() {
        int viewCount = super.getViewCount();
        // The banner row is counted even with no saves, so an empty feed shows just the banner.
        return CurrentUserModel.getShouldSeeSavesArePrivate() ? viewCount + 1 : viewCount;
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int pos) {
        if(CurrentUserModel.getShouldSeeSavesArePrivate() && pos == 0) {
            ((SavesBannerHolder) holder).itemHeader.setText(Translations.getStringFromKey("savesPrivateBanner"));
        } else {
            // Shifts past the banner: with it shown, pos 1 binds note index 0.
            super.bindFeedItem(holder, pos - (CurrentUserModel.getShouldSeeSavesArePrivate() ? 1 : 0));
        }
    }

    @Override
    public int getViewTypeForPos(int pos) {
        if(CurrentUserModel.getShouldSeeSavesArePrivate() && pos == 0) {
            return FeedTypes.HEADER_ITEM.ordinal();
        }
        // No shift is needed here because the parent returns FEED_ITEM for any position.
        return super.getViewTypeForPos(pos);
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder ;
        if(viewType == FeedTypes.HEADER_ITEM.ordinal()) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saves_banner, parent, false);
            viewHolder = new SavesBannerHolder(holderView, this);
        } else {
            viewHolder = super.createFeedHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public void closeSavesBanner() {
        // The flag must be cleared before the removal is announced, so the item count has already
        // dropped by one when RecyclerView asks for it.
        CurrentUserModel.setShouldSeeSavesArePrivate(false);
        notifyItemRemoved(0);
    }

    @Override
    public void clickSavesBanner() {
        // The constructor takes a SavesFeedListener, but the field is typed as the note listener,
        // hence the check before the cast.
        if(noteFeedListener instanceof SavesFeedListener) {
            ((SavesFeedListener) noteFeedListener).openHubToPage(5);
        }
    }
}
