/*
 * Connects the two view fields of ZineDetailFragment to its inflated layout and clears them again.
 * bind finds each required view by resource id in the source, casts it and stores it on the
 * target. unbind sets both fields back to null.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class ZineDetailFragment$$ViewBinder<T extends ZineDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws when the id is not in the source, and the quoted field name
        // labels that error.
        view = finder.findRequiredView(source, R.id.zine_detail_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.zine_detail_recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.zine_detail_swipe_refresh_layout, "field 'mPullToRefreshLayout'");
        target.mPullToRefreshLayout = finder.castView(view, R.id.zine_detail_swipe_refresh_layout, "field 'mPullToRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mPullToRefreshLayout = null;
    }
}
