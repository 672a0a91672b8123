/*
 * Looks up the swipe layout, recycler view and progress bar in an inflated feed layout and assigns
 * them to the fragment's fields; unbind nulls them again once the view is torn down.
 */
package talmefen.shoptap.talmefen.fragments.feeds.feedItems;


import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class ItemFeedFragment$$ViewBinder<T extends ItemFeedFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the id is absent from source, and the quoted field name
        // appears in that error.
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.browse_item_list_recycler_view, "field 'mRecyclerView'"), R.id.browse_item_list_recycler_view, "field 'mRecyclerView'");
        target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.browse_item_list_progress_bar, "field 'mProgressBar'"), R.id.browse_item_list_progress_bar, "field 'mProgressBar'");
        target.mSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.browse_item_list_swipe_layout, "field 'mSwipeRefreshLayout'"), R.id.browse_item_list_swipe_layout, "field 'mSwipeRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the discarded view hierarchy be released.
        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.mSwipeRefreshLayout = null;
    }
}
