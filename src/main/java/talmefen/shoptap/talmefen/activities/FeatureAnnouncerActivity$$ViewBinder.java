/*
 * Binds FeatureAnnouncerActivity's views for ButterKnife. bind looks up the pager and the page
 * indicator by id, casts them into the activity's fields, and wires the close view to call
 * onCloseClicked. Each lookup is required, and the quoted field or method name is what ButterKnife
 * reports if that view is missing. unbind clears only the two fields, so the click listener stays
 * on the view.
 */
package talmefen.shoptap.talmefen.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.views.CirclePageIndicator;

public class FeatureAnnouncerActivity$$ViewBinder<T extends talmefen.shoptap.talmefen.activities.FeatureAnnouncerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feature_announcer_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.feature_announcer_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.feature_announcer_indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.feature_announcer_indicator, "field 'circlePageIndicator'");
    view = finder.findRequiredView(source, R.id.feature_announcer_close, "method 'onCloseClicked'");
    // DebouncingOnClickListener ignores further taps until it re-enables itself, so a quick double
    // tap does not call onCloseClicked twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onCloseClicked();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.circlePageIndicator = null;
  }
}
