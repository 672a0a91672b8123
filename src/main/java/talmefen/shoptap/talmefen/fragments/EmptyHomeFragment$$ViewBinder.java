/*
 * Binds the empty home screen's eight views into the fragment's fields by resource id and attaches
 * the Get Started click. Each lookup passes findRequiredView a label naming the field, which the
 * finder uses in its error when a view is absent. castView then narrows the view to the field's
 * type. unbind nulls every field so a destroyed view tree is not kept reachable through the
 * fragment.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class EmptyHomeFragment$$ViewBinder<T extends EmptyHomeFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_home_rl, "field 'mRootRelativeLayout'");
    target.mRootRelativeLayout = finder.castView(view, R.id.empty_home_rl, "field 'mRootRelativeLayout'");
    view = finder.findRequiredView(source, R.id.empty_home_greeting_tv, "field 'mGreetingTextView'");
    target.mGreetingTextView = finder.castView(view, R.id.empty_home_greeting_tv, "field 'mGreetingTextView'");
    view = finder.findRequiredView(source, R.id.empty_home_description_tv, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = finder.castView(view, R.id.empty_home_description_tv, "field 'mDescriptionTextView'");
    // This one view serves both the button field and the click method, so its label names both.
    view = finder.findRequiredView(source, R.id.empty_home_get_started_b, "field 'mGetStartedButton' and method 'getStartedClicked'");
    target.mGetStartedButton = finder.castView(view, R.id.empty_home_get_started_b, "field 'mGetStartedButton'");
    // DebouncingOnClickListener ignores a repeat tap that arrives before the previous one is
    // handled, so a double tap calls getStartedClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getStartedClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.empty_home_no_followed_tags, "field 'mNoFollowedTags'");
    target.mNoFollowedTags = finder.castView(view, R.id.empty_home_no_followed_tags, "field 'mNoFollowedTags'");
    view = finder.findRequiredView(source, R.id.empty_home_loading_root_rl, "field 'mLoadingTags'");
    target.mLoadingTags = finder.castView(view, R.id.empty_home_loading_root_rl, "field 'mLoadingTags'");
    view = finder.findRequiredView(source, R.id.onboarding_loading_tv, "field 'mLoadingText'");
    target.mLoadingText = finder.castView(view, R.id.onboarding_loading_tv, "field 'mLoadingText'");
    view = finder.findRequiredView(source, R.id.onboarding_loading_pb, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.onboarding_loading_pb, "field 'mProgressBar'");
  }

  /**
   * Clears the same eight fields that bind sets; a field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.mRootRelativeLayout = null;
    target.mGreetingTextView = null;
    target.mDescriptionTextView = null;
    target.mGetStartedButton = null;
    target.mNoFollowedTags = null;
    target.mLoadingTags = null;
    target.mLoadingText = null;
    target.mProgressBar = null;
  }
}
