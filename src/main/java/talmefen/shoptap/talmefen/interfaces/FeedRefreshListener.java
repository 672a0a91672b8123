/*
 * Same two methods as PaginatorListener: fetch the next page, observe scrolling.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.support.v7.widget.RecyclerView;

public interface FeedRefreshListener {
    void fetchNextPage();

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
