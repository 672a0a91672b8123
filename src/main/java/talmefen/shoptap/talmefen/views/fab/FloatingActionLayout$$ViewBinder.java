/*
 * Fills FloatingActionLayout's two package-private view fields from the inflated layout by id when
 * ButterKnife.bind runs, treating both views as required, and sets them back to null on unbind.
 */
package talmefen.shoptap.talmefen.views.fab;


import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class FloatingActionLayout$$ViewBinder<T extends FloatingActionLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mActionText = finder.castView(finder.findRequiredView(source, R.id.floating_action_text, "field 'mActionText'"), R.id.floating_action_text, "field 'mActionText'");
    target.mFloatingActionButton = finder.castView(finder.findRequiredView(source, R.id.floating_action_button, "field 'mFloatingActionButton'"), R.id.floating_action_button, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.mActionText = null;
    target.mFloatingActionButton = null;
  }
}
