/*
 * Fills a FeedFragment's three view fields from an inflated layout. Each id goes through
 * findRequiredView, which fails when the id is missing, and the view is then cast to the field's
 * type. The quoted field name appears in those error messages, and unbind clears the same three
 * fields.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class FeedFragment$$ViewBinder<T extends talmefen.shoptap.talmefen.fragments.feeds.FeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.feed_tab_bar_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.feed_tab_bar_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.feed_fragment_pb, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.feed_fragment_pb, "field 'mProgressBar'");
  }

  /**
   * FeedFragment calls this through ButterKnife.unbind in onDestroyView, so the fragment drops its
   * view references once its view is destroyed.
   */
  @Override
  public void unbind(T target) {
    target.mPager = null;
    target.mTabLayout = null;
    target.mProgressBar = null;
  }
}
