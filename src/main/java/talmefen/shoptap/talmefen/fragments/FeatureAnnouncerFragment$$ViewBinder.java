/*
 * Binds FeatureAnnouncerFragment's image, button, title and body views from its layout and wires
 * the button's click to onCallToAction, then nulls those fields on unbind.
 */
package talmefen.shoptap.talmefen.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class FeatureAnnouncerFragment$$ViewBinder<T extends FeatureAnnouncerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feature_announcer_image, "field 'featureImage'");
    target.featureImage = finder.castView(view, R.id.feature_announcer_image, "field 'featureImage'");
    // One lookup serves both the field and the click handler, so its description names both; a
    // missing id fails with that text.
    view = finder.findRequiredView(source, R.id.feature_announcer_button, "field 'featureButton' and method 'onCallToAction'");
    target.featureButton = finder.castView(view, R.id.feature_announcer_button, "field 'featureButton'");
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a quick
    // double tap does not call onCallToAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCallToAction();
      }
    });
    view = finder.findRequiredView(source, R.id.feature_announcer_title, "field 'featureTitle'");
    target.featureTitle = finder.castView(view, R.id.feature_announcer_title, "field 'featureTitle'");
    view = finder.findRequiredView(source, R.id.feature_announcer_body, "field 'featureBody'");
    target.featureBody = finder.castView(view, R.id.feature_announcer_body, "field 'featureBody'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the button view itself.
   */
  @Override public void unbind(T target) {
    target.featureImage = null;
    target.featureButton = null;
    target.featureTitle = null;
    target.featureBody = null;
  }
}
