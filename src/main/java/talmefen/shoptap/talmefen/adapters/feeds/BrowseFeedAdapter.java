/*
 * Base adapter that lays a feed out as the rows reported by getViewCount, followed by at most one
 * trailing row for loading or end of feed. Subclasses supply view types, holders and binding
 * through getBaseViewItemForPos, createFeedHolder and bindFeedItem, while the final RecyclerView
 * callbacks here handle the trailing row first. The loading and end flags are state that
 * subclasses can read and that callers change through the setters, each of which redraws the whole
 * list.
 */
package talmefen.shoptap.talmefen.adapters.feeds;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.StandardAdapter;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.EndOfLineHolder;
import talmefen.shoptap.talmefen.holders.LoadingHolder;

/**
 * Provides a base class for the browse feed adapters which handle displaying end of line, progress, and empty states
 */

public abstract class BrowseFeedAdapter extends StandardAdapter {

    protected boolean isAtEndOfFeed;
    protected boolean loading;

    public final void setIsLoading(boolean isLoading) {
        this.loading = isLoading;
        // The item count depends on this flag, so the whole list is refreshed rather than a single
        // row.
        notifyDataSetChanged();
    }

    public final void setIsAtEndOfFeed(boolean isAtEndOfFeed) {
        this.isAtEndOfFeed = isAtEndOfFeed;
        notifyDataSetChanged();
    }

    public boolean isAtEndOfFeed() { return isAtEndOfFeed; }

    @Override
    public int getItemCount() {
        // With 10 models and loading on, this returns 11 and position 10 is the loading row; an
        // empty model list gets no trailing row even while loading.
        int itemCount = getViewCount();
        if(!getModels().isEmpty()) {
            return itemCount + extrasCount();
        }
        return itemCount;
    }

    protected boolean shouldShowLoadingBar() { return true; }

    private int extrasCount() {
        // End of feed still adds a row when a subclass turns the loading bar off.
        if((shouldShowLoadingBar() && loading) || isAtEndOfFeed) {
            return 1;
        }
        return 0;
    }

    public abstract int getBaseViewItemForPos(int pos);

    @Override
    public final int getItemViewType(int pos) {
        if(pos >= getViewCount() && !getModels().isEmpty()) {
            // End of feed wins when both flags are set.
            if(isAtEndOfFeed) {
                return FeedTypes.END_OF_LINE.ordinal();
            }
            return FeedTypes.LOADING_ITEM.ordinal();
        }
        return getViewTypeForPos(pos);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof LoadingHolder) {
            LoadingHolder.bindLoadingHolder((LoadingHolder) holder);
        } else if(holder instanceof EndOfLineHolder) {
            EndOfLineHolder.bindEndOfLineHolder((EndOfLineHolder) holder);
        } else {
            bindFeedItem(holder, position);
        }

    }

    public abstract void bindFeedItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType is used as an index into FeedTypes.values(), so every type a subclass returns
        // must be a FeedTypes ordinal.
        if(FeedTypes.values()[viewType] == FeedTypes.LOADING_ITEM) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_loading, parent, false);
            viewHolder = new LoadingHolder(holderView);
        } else if(FeedTypes.values()[viewType] == FeedTypes.END_OF_LINE) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_end_of_line, parent, false);
            viewHolder = new EndOfLineHolder(holderView);
        } else {
            viewHolder = createFeedHolder(parent, viewType);
        }

        return viewHolder;
    }

    public abstract RecyclerView.ViewHolder createFeedHolder(ViewGroup parent, int viewType);

    public int getViewTypeForPos(int pos) {
        return getBaseViewItemForPos(pos);
    }
    public int getViewCount() { return getModels().size(); }
}
