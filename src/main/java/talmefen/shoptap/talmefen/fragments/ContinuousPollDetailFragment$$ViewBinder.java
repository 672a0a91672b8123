/*
 * Wires the fragment's poll ViewPager: bind looks up the required view by id and casts it into
 * mViewPager, and unbind clears that field so the fragment keeps no stale view reference.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import talmefen.shoptap.talmefen.R;

public class ContinuousPollDetailFragment$$ViewBinder<T extends ContinuousPollDetailFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.poll_detail_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.poll_detail_view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
