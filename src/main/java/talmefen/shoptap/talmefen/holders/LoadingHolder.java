package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * The row after the last item of a feed that is still loading its next page (layout
 * holder_loading). It has no data of its own.
 */
public class LoadingHolder extends RecyclerView.ViewHolder {

    public LoadingHolder(View itemView) {
        super(itemView);
    }

    /**
     * In a staggered grid the row spans every column, so the spinner sits centred under the
     * whole feed rather than in one column.
     */
    public static void bindLoadingHolder(LoadingHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }
}
