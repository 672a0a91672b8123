/*
 * Asks for the next page and receives RecyclerView scroll deltas.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.support.v7.widget.RecyclerView;

public interface PaginatorListener {
    void fetchNextPage();

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
