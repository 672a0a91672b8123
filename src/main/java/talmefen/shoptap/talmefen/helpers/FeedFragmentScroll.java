/*
 * Scroll listener for a RecyclerView feed. It forwards every scroll event to a FeedRefreshListener
 * and asks that listener for the next page once the first visible item comes within the threshold
 * of the end. After cleanUp nulls the listener, any further scroll event throws
 * NullPointerException, so the scroll listener must be detached before or with cleanUp.
 */
package talmefen.shoptap.talmefen.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.FeedRefreshListener;

/**
 * Allows for infinite scrolling
 */
public class FeedFragmentScroll extends RecyclerView.OnScrollListener {

    /**
     * How many items before the end of the loaded list the next-page request is triggered.
     */
    private int visibleThreshold = 8;
    private FeedRefreshListener feedRefreshListener;
    int visibleItemCount;
    int totalItemCount;

    int firstVisibleItem;

    public FeedFragmentScroll(FeedRefreshListener feedRefreshListener) {
        this.feedRefreshListener = feedRefreshListener;
    }

    public void cleanUp(){
        feedRefreshListener = null;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        feedRefreshListener.onScrolled(recyclerView,dx,dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = recyclerView.getLayoutManager().getItemCount();
        //Deal with different layout managers
        int[] firstVisibleItems = new int[MainApplication.getContext().getResources().getInteger(R.integer.grid_column_count)];
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            firstVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions
                    (firstVisibleItems)[0];
        }
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        // Example: with 50 items, 6 visible and the first visible at 36, 44 <= 44, so the next
        // page is fetched. The check runs on every scroll event, so fetchNextPage can be called
        // again and again while the condition holds.
        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            feedRefreshListener.fetchNextPage();
        }
    }
}
