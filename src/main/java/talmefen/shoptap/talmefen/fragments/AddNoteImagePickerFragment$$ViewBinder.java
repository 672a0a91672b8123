/*
 * Looks up four views by id in the given source, stores each in the matching fragment field, and
 * makes clicks on the report view call reportProblem; unbind clears those fields.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class AddNoteImagePickerFragment$$ViewBinder<T extends talmefen.shoptap.talmefen.fragments.AddNoteImagePickerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addFind_imagePickerList, "field 'mlvImagePicker'");
    target.mlvImagePicker = finder.castView(view, R.id.addFind_imagePickerList, "field 'mlvImagePicker'");
    view = finder.findRequiredView(source, R.id.tvNoImagesFound, "field 'mtvNoImagesFound'");
    target.mtvNoImagesFound = finder.castView(view, R.id.tvNoImagesFound, "field 'mtvNoImagesFound'");
    // This view is both stored in mtvReportAProblem and given the click listener, so its lookup
    // message names the field and the method.
    view = finder.findRequiredView(source, R.id.tvReportAProblem, "field 'mtvReportAProblem' and method 'reportProblem'");
    target.mtvReportAProblem = finder.castView(view, R.id.tvReportAProblem, "field 'mtvReportAProblem'");
    // The debouncing listener drops taps that arrive in quick succession, so a burst of taps calls
    // reportProblem once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.reportProblem();
      }
    });
    view = finder.findRequiredView(source, R.id.rlNoImages, "field 'rlNoImages'");
    target.rlNoImages = finder.castView(view, R.id.rlNoImages, "field 'rlNoImages'");
  }

  /**
   * Clears only the fields; the click listener stays on the report view.
   */
  @Override public void unbind(T target) {
    target.mlvImagePicker = null;
    target.mtvNoImagesFound = null;
    target.mtvReportAProblem = null;
    target.rlNoImages = null;
  }
}
