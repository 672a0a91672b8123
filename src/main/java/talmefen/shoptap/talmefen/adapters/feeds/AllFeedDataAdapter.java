/*
 * Puts a filter row at position 0 above the zine and poll feed, which shifts every other row down
 * by one. Positions reach the parent's banner and model logic through getModel, which subtracts
 * one before the parent subtracts another for a banner. bannerPos is set to 1 so that any banner
 * sits right under the filter.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.FilterHolder;
import talmefen.shoptap.talmefen.interfaces.FilterHolderListener;
import talmefen.shoptap.talmefen.interfaces.ZineFeedListener;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

public class AllFeedDataAdapter extends BrowseZinesDataAdapter {

    private FilterHolderListener filterHolderListener;

    public AllFeedDataAdapter(ArrayList<ServerDataModel> models, ZineFeedListener zineFeedListener, String feedUrl, boolean displayContestBanner, FilterHolderListener filterHolderListener) {
        super(models, zineFeedListener, feedUrl, displayContestBanner);
        this.filterHolderListener = filterHolderListener;
        // Set after the parent constructor so that the banner check in getViewTypeForPos matches
        // position 1, not 0.
        bannerPos = 1;
    }

    @Override
    public int getViewTypeForPos(int pos) {
        if(pos == 0) {
            return FeedTypes.FILTER_ITEM.ordinal();
        }
        return super.getViewTypeForPos(pos);
    }

    @Override
    public RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == FeedTypes.FILTER_ITEM.ordinal()) {
            View filterItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false);
            viewHolder = new FilterHolder(filterItem, filterHolderListener);
        } else {
            viewHolder = super.createFeedHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void bindFeedItem(RecyclerView.ViewHolder holder, int pos) {
        if(holder instanceof FilterHolder) {
            FilterHolder.bindFilterHolder((FilterHolder) holder);
        } else {
            super.bindFeedItem(holder, pos);
        }
    }


    @Override
    public ServerDataModel getModel(int position) {
        // With a banner shown, position 2 becomes super.getModel(1), which reads model index 0;
        // with no banner, position 1 reads index 0.
        return super.getModel(position - 1);
    }

    @Override
    public int getViewCount() {
        // Counts the filter row, so an empty feed still shows the filter, plus the banner if one
        // is on.
        return super.getViewCount() + 1;
    }

}
