/*
 * Binds NavDrawerActivity's navigation view after the parent binder handles the FabActivity
 * fields. findRequiredView fails the bind if R.id.navigation is absent, and unbind clears the
 * field again.
 */
package talmefen.shoptap.talmefen.activities;


import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class NavDrawerActivity$$ViewBinder<T extends NavDrawerActivity> extends FabActivity$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    super.bind(finder, target, source);
    target.mNavigationView = finder.castView(finder.findRequiredView(source, R.id.navigation, "field 'mNavigationView'"), R.id.navigation, "field 'mNavigationView'");
  }

  @Override public void unbind(final T target) {
    super.unbind(target);

    target.mNavigationView = null;
  }
}
