/*
 * Looks up the required view with id pager in the given source and stores it in the fragment's
 * signupPager field. Unbind sets that field back to null so the fragment no longer holds the
 * pager.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class SignUpContainerFragment$$ViewBinder<T extends SignUpContainerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'signupPager'");
    target.signupPager = finder.castView(view, R.id.pager, "field 'signupPager'");
  }

  @Override public void unbind(T target) {
    target.signupPager = null;
  }
}
