/*
 * Connects CropperFragment's view fields to the views of an inflated layout and wires the
 * checkmark and rotate views to the fragment's click handlers. unbind reverses only the field
 * assignments.
 */
package talmefen.shoptap.talmefen.fragments.ImagePicker;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lyft.android.scissors.CropView;

import talmefen.shoptap.talmefen.R;

public class CropperFragment$$ViewBinder<T extends CropperFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id with findRequiredView and then cast to the field's declared type.
   * The description string is only used in the error ButterKnife throws when the view is missing
   * or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_cropper_cropper_view, "field 'cropImageView'");
    target.cropImageView = finder.castView(view, R.id.fragment_cropper_cropper_view, "field 'cropImageView'");
    view = finder.findRequiredView(source, R.id.fragment_cropper_toolbar, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, R.id.fragment_cropper_toolbar, "field 'toolbarView'");
    view = finder.findRequiredView(source, R.id.fragment_cropper_checkmark, "field 'mCropperAction' and method 'onCheckmarkClicked'");
    target.mCropperAction = finder.castView(view, R.id.fragment_cropper_checkmark, "field 'mCropperAction'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // handled, so a fast double tap on the checkmark starts a single crop.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onCheckmarkClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_cropper_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.fragment_cropper_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.fragment_cropper_toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.fragment_cropper_toolbar_title, "field 'mToolbarTitle'");
    // The rotate button is wired the same way, so each accepted tap calls rotateImageBy90 once.
    view = finder.findRequiredView(source, R.id.fragment_cropper_rotate, "field 'rotateAction' and method 'rotateImageBy90'");
    target.rotateAction = finder.castView(view, R.id.fragment_cropper_rotate, "field 'rotateAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.rotateImageBy90();
        }
      });
  }

  /**
   * Only the six field references are cleared here; the click listeners set in bind stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.cropImageView = null;
    target.toolbarView = null;
    target.mCropperAction = null;
    target.mProgressBar = null;
    target.mToolbarTitle = null;
    target.rotateAction = null;
  }
}
