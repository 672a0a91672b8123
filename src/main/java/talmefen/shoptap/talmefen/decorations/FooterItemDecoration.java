/*
 * Adds extra bottom space below the item at the last adapter position, so the list ends with a
 * gap.
 */
package talmefen.shoptap.talmefen.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import talmefen.shoptap.talmefen.R;

/**
 * Decoration that adds a footer margin/height to the layout
 */
public class FooterItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public FooterItemDecoration(int space) {
        this.space = space;
    }

    /**
     * Space is added only when the adapter holds more than one item, the view sits at the last
     * position, and its id is not loading_list_holder. With ten items, position 9 gets it; a
     * single-item list gets none.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // not for the loading view
        if (parent.getLayoutManager().getItemCount() != 1 &&
                parent.getChildLayoutPosition(view) == parent.getLayoutManager().getItemCount() - 1 &&
                view.getId() != R.id.loading_list_holder) {
            outRect.bottom = space;
        }
    }
}
