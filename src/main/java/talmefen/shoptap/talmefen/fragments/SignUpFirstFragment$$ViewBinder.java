/*
 * Wires SignUpFirstFragment's view fields to the views of an inflated layout through ButterKnife's
 * ViewBinder contract. bind finds each required view by id, casts it to the field's type and
 * stores it on the target, and it hooks the contact-us click. unbind nulls the same six fields.
 * The fragment's ButterKnife.bind and ButterKnife.unbind calls drive these two methods, so unbind
 * follows bind for the same target.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SignUpFirstFragment$$ViewBinder<T extends talmefen.shoptap.talmefen.fragments.SignUpFirstFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // all six views must exist in the fragment's layout.
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_email, "field 'emailField'");
    target.emailField = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_email, "field 'emailField'");
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_confirm_email, "field 'confirmEmailField'");
    target.confirmEmailField = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_confirm_email, "field 'confirmEmailField'");
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_password, "field 'passwordField'");
    target.passwordField = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_password, "field 'passwordField'");
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_birthday, "field 'birthdayField'");
    target.birthdayField = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_birthday, "field 'birthdayField'");
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_contact_us_line1, "field 'contactUs1'");
    target.contactUs1 = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_contact_us_line1, "field 'contactUs1'");
    view = finder.findRequiredView(source, talmefen.shoptap.talmefen.R.id.signup_contact_us_line2, "field 'contactUs2' and method 'onSignUpContactUs'");
    target.contactUs2 = finder.castView(view, talmefen.shoptap.talmefen.R.id.signup_contact_us_line2, "field 'contactUs2'");
    // Only the second contact line gets a click handler. The debouncing listener ignores repeat
    // clicks fired in quick succession, so a double tap opens one email screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignUpContactUs();
      }
    });
  }

  /**
   * Clears only the field references; the click listener set in bind stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.emailField = null;
    target.confirmEmailField = null;
    target.passwordField = null;
    target.birthdayField = null;
    target.contactUs1 = null;
    target.contactUs2 = null;
  }
}
