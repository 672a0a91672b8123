/*
 * Scroll listener that forwards each scroll to the paginator listener and asks it for the next
 * page when the visible items come near the end of the list. A loading flag blocks repeat requests
 * until the caller clears it with setLoading(false), and setIsAtEndOfFeed(true) stops requests.
 */
package talmefen.shoptap.talmefen.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import talmefen.shoptap.talmefen.interfaces.PaginatorListener;

public class PaginationHelper extends RecyclerView.OnScrollListener {

    private boolean mLoading;
    private int visibleThreshold = 4;
    private boolean isAtEndOfFeed;
    private PaginatorListener paginatorListener;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Number of adapter items not counted as feed content; it is subtracted from the layout
     * manager's item count.
     */
    protected int itemOffset = 2;

    public PaginationHelper(PaginatorListener paginatorListener){

        this.paginatorListener = paginatorListener;
    }

    public void cleanUp(){
        paginatorListener = null;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        paginatorListener.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount() - itemOffset;

        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        // E.g. 22 items give a total of 20; with 6 children visible and the first visible at 10,
        // 20 - 6 = 14 is within 10 + 4 = 14, so the next page is fetched. With a layout manager
        // other than LinearLayoutManager, firstVisibleItem keeps its last value.
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !isAtEndOfFeed) {
            paginatorListener.fetchNextPage();
            mLoading = true;
        }
    }

    public void setLoading(boolean mLoading) {
        this.mLoading = mLoading;
    }

    public boolean isLoading(){
        return mLoading;
    }

    public void setIsAtEndOfFeed(boolean isAtEndOfFeed) {
        this.isAtEndOfFeed = isAtEndOfFeed;
    }
}
