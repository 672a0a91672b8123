/*
 * Attaches the search screen's layout views to SearchFragment's fields. bind looks up each
 * required view by id in the source and casts it to its field type. It also routes a debounced
 * click on the gradient overlay to gradientClicked. unbind nulls the same six fields, so the
 * fragment holds no views once its layout is gone.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.search_tab_bar_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.search_tab_bar_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.shadow, "field 'mShadow'");
    // mShadow is a plain View, so it needs no cast; the same applies to mSearchGradient below.
    target.mShadow = view;
    view = finder.findRequiredView(source, R.id.search_trending_tags_rv, "field 'mTrendingTags'");
    target.mTrendingTags = finder.castView(view, R.id.search_trending_tags_rv, "field 'mTrendingTags'");
    // This single lookup fills the field and also receives the click listener; the debouncing
    // listener keeps rapid repeat taps from each calling gradientClicked.
    view = finder.findRequiredView(source, R.id.vSearchGradient, "field 'mSearchGradient' and method 'gradientClicked'");
    target.mSearchGradient = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gradientClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.pbLoading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pbLoading, "field 'mPbLoading'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
    target.mTabLayout = null;
    target.mShadow = null;
    target.mTrendingTags = null;
    target.mSearchGradient = null;
    target.mPbLoading = null;
  }
}
