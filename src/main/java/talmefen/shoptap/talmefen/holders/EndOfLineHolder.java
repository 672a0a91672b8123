package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * The row after the last item of a feed that has no further pages (layout holder_end_of_line).
 * It has no data of its own.
 */
public class EndOfLineHolder extends RecyclerView.ViewHolder {

    public EndOfLineHolder(View itemView) {
        super(itemView);
    }

    /**
     * In a staggered grid the row spans every column, so the end marker closes the whole feed
     * rather than one column.
     */
    public static void bindEndOfLineHolder(EndOfLineHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }
}
