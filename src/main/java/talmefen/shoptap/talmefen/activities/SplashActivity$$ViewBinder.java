/*
 * Copies the view with id activity_splash_image into the target's mSplashImage field when binding,
 * and clears that field when unbinding so the activity no longer holds the view.
 */
package talmefen.shoptap.talmefen.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class SplashActivity$$ViewBinder<T extends talmefen.shoptap.talmefen.activities.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout lacks this id, rather
    // than leaving the field null.
    view = finder.findRequiredView(source, R.id.activity_splash_image, "field 'mSplashImage'");
    target.mSplashImage = finder.castView(view, R.id.activity_splash_image, "field 'mSplashImage'");
  }

  @Override public void unbind(T target) {
    target.mSplashImage = null;
  }
}
