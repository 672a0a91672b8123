/*
 * Wires the welcome screen's four view fields from an inflated layout. bind looks up each id
 * through the finder, which fails when a required view is missing, casts it to the field's type
 * and stores it on the fragment. unbind clears the same four fields, so the fragment keeps no
 * references to views after they are torn down.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class OnboardingWelcomeFragment$$ViewBinder<T extends OnboardingWelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string names the field, so a failed lookup or cast reports which field it
    // was.
    view = finder.findRequiredView(source, R.id.onboarding_welcome_greeting_tv, "field 'mGreetingTextView'");
    target.mGreetingTextView = finder.castView(view, R.id.onboarding_welcome_greeting_tv, "field 'mGreetingTextView'");
    view = finder.findRequiredView(source, R.id.onboarding_welcome_get_started_b, "field 'mGetStartedButton'");
    target.mGetStartedButton = finder.castView(view, R.id.onboarding_welcome_get_started_b, "field 'mGetStartedButton'");
    view = finder.findRequiredView(source, R.id.onboarding_welcome_description_tv, "field 'mWelcomeDescriptionTextView'");
    target.mWelcomeDescriptionTextView = finder.castView(view, R.id.onboarding_welcome_description_tv, "field 'mWelcomeDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.onboarding_welcome_root_rl, "field 'mWelcomeRootRelativeLayout'");
    target.mWelcomeRootRelativeLayout = finder.castView(view, R.id.onboarding_welcome_root_rl, "field 'mWelcomeRootRelativeLayout'");
  }

  /**
   * Must clear exactly the fields that bind sets; a field added there but not here would keep its
   * view alive.
   */
  @Override public void unbind(T target) {
    target.mGreetingTextView = null;
    target.mGetStartedButton = null;
    target.mWelcomeDescriptionTextView = null;
    target.mWelcomeRootRelativeLayout = null;
  }
}
