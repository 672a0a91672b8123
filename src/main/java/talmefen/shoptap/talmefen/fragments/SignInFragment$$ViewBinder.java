/*
 * Connects a SignInFragment to its inflated layout. bind looks up the email, password and
 * forgot-password views by id, casts them into the fragment's fields, and routes clicks on the
 * forgot-password view to onForgotPassword. unbind clears the three fields so the fragment no
 * longer holds its views.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.views.IconEditText;

public class SignInFragment$$ViewBinder<T extends SignInFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the source, so
    // each of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.login_email, "field 'emailField'");
    target.emailField = finder.castView(view, R.id.login_email, "field 'emailField'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'passwordField'");
    target.passwordField = finder.castView(view, R.id.login_password, "field 'passwordField'");
    view = finder.findRequiredView(source, R.id.login_forgot_password, "field 'forgotPassword' and method 'onForgotPassword'");
    target.forgotPassword = finder.castView(view, R.id.login_forgot_password, "field 'forgotPassword'");
    // The debouncing listener drops repeat clicks that arrive while one is still being handled, so
    // a double tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onForgotPassword();
      }
    });
  }

  @Override public void unbind(T target) {
    target.emailField = null;
    target.passwordField = null;
    target.forgotPassword = null;
  }
}
