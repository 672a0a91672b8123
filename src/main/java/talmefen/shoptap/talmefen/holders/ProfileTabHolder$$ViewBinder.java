/*
 * Wires the tab row holder's icon text view and its two separator views to views found by id, and
 * nulls them on `unbind`. The icon view is cast to its declared type. The separators are stored as
 * plain `View` because their fields are declared as `View`. Each lookup is required, so a missing
 * id fails during `bind`.
 */
package talmefen.shoptap.talmefen.holders;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class ProfileTabHolder$$ViewBinder<T extends talmefen.shoptap.talmefen.holders.ProfileTabHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_tab_itv, "field 'profileTabIconTextView'");
    target.profileTabIconTextView = finder.castView(view, R.id.profile_tab_itv, "field 'profileTabIconTextView'");
    view = finder.findRequiredView(source, R.id.profile_tab_separator, "field 'profileTabSeparator'");
    target.profileTabSeparator = view;
    view = finder.findRequiredView(source, R.id.profile_tab_separator_full_width, "field 'profileTabFullWidthSeparator'");
    target.profileTabFullWidthSeparator = view;
  }

  /**
   * Resets the same three fields that `bind` set.
   */
  @Override public void unbind(T target) {
    target.profileTabIconTextView = null;
    target.profileTabSeparator = null;
    target.profileTabFullWidthSeparator = null;
  }
}
