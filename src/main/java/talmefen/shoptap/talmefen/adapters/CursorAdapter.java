/*
 * Lists the rows of an optional Cursor plus the in-memory models, and appends one loading row
 * while loading is set. getItemCount and getItemViewType both build on getViewCount: positions at
 * or past it become the loading row, which onCreateViewHolder and onBindViewHolder handle here,
 * and every other position goes to the abstract hooks that subclasses implement.
 */
package talmefen.shoptap.talmefen.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FeedTypes;
import talmefen.shoptap.talmefen.holders.LoadingHolder;

public abstract class CursorAdapter extends StandardAdapter {
    protected boolean loading;
    protected Cursor mCursor;

    /**
     * Refreshes everything, since the loading row may appear or vanish at the end.
     */
    public final void setIsLoading (boolean isLoading) {
        loading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Cursor swapping and Adapter events are processed here
     */
    public Cursor swapCursor(Cursor cursor) {

        // Swapping in the current cursor changes nothing and returns null, not the cursor itself.
        if (cursor == mCursor) {
            return null;
        }

        final Cursor oldCursor = mCursor;
        int oldCount = 0;
        int newCount = 0;
        // Counts are read only when both cursors exist; if either is null both stay 0, and the
        // swap is reported as a change to item 0.
        if (oldCursor != null && cursor != null) {
            oldCount = oldCursor.getCount();
            newCount = cursor.getCount();
        }
        mCursor = cursor;
        // Growth is reported as an insert of the new tail: going from 10 to 25 rows inserts 15
        // items at position 10. A shrink or an equal non-zero count refreshes everything.
        if (oldCount < newCount) {
            notifyItemRangeInserted (oldCount, newCount - oldCount);
        }
        else if (oldCount == 0 && newCount == 0) {
            notifyItemChanged(0);
        }
        else {
            notifyDataSetChanged();
        }

        return oldCursor;
    }

    protected boolean shouldShowLoadingBar () {
        return true; // always show by default
    }

    private int loadingCount() {
        return ((shouldShowLoadingBar() && loading) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int total = getViewCount();

        // With no models the loading row is never counted, even if the cursor has rows.
        if (!getModels().isEmpty()) {
            total += loadingCount();
        }
        return total;
    }

    public int getViewCount () {

        if (mCursor != null) {
            return mCursor.getCount() + getModels().size();
        }
        return getModels().size();
    }

    /**
     * Final so subclasses cannot override getItemViewType and must use getViewTypeForPos instead.
     * Positions past the end of a non-empty list map to the loading item.
     */
    @Override
    public final int getItemViewType(int position) {
        // Example: 3 models, no cursor and loading set give getItemCount 4, and position 3 maps to
        // the loading type.
        if ((position >= getViewCount()) && (getViewCount() != 0)) {//if past the end of the list and not empty
            return FeedTypes.LOADING_ITEM.ordinal();
        }
        else {
            return getViewTypeForPos(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isLoadingItem = holder instanceof LoadingHolder;
        if (isLoadingItem) {LoadingHolder.bindLoadingHolder((LoadingHolder)holder);}
        else {
            bindFeedItem(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType must be a FeedTypes ordinal, or the array lookup throws.
        boolean isLoadingItem = FeedTypes.values()[viewType] == FeedTypes.LOADING_ITEM;
        if (isLoadingItem) {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_loading, parent, false);
            holder = new LoadingHolder(loadingView);
        }
        else {
            holder = createFeedHolder (parent, viewType);
        }

        return holder;
    }

    public abstract int getBaseViewItemForPos (int position);

    public int getViewTypeForPos (int position) {
        return getBaseViewItemForPos(position);
    }

    public abstract void bindFeedItem (RecyclerView.ViewHolder holder, int position);

    /**
     * Return instantiated RecyclerView Holder
     */
    public abstract RecyclerView.ViewHolder createFeedHolder (ViewGroup parent, int viewType);
}
