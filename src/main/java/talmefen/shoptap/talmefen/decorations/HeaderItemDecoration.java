package talmefen.shoptap.talmefen.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decoration that leaves room above the first item, e.g. for a header drawn over the top of the
 * list.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public HeaderItemDecoration(int space) {
        this.space = space;
    }

    /**
     * Offsets are in pixels. Only the item at adapter position 0 gets the top offset; the others
     * keep the zero offsets RecyclerView passes in.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
