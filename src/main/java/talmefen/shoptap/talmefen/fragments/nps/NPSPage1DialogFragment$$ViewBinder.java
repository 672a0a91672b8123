/*
 * Binds the four view fields of NPSPage1DialogFragment through ButterKnife. bind looks up each
 * required view by id in the source and casts it to the field's type, failing with the quoted
 * field name if the id is absent. unbind sets the same fields back to null.
 */
package talmefen.shoptap.talmefen.fragments.nps;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class NPSPage1DialogFragment$$ViewBinder<T extends NPSPage1DialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.npsTitle, "field 'mNpsTitle'");
    target.mNpsTitle = finder.castView(view, R.id.npsTitle, "field 'mNpsTitle'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radioGroup, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.textViewNL, "field 'mTextViewNL'");
    target.mTextViewNL = finder.castView(view, R.id.textViewNL, "field 'mTextViewNL'");
    view = finder.findRequiredView(source, R.id.textViewEL, "field 'mTextViewEL'");
    target.mTextViewEL = finder.castView(view, R.id.textViewEL, "field 'mTextViewEL'");
  }

  /**
   * Reached through ButterKnife.unbind in onDestroyView, so the fragment keeps no views after they
   * are torn down.
   */
  @Override public void unbind(final T target) {
    target.mNpsTitle = null;
    target.mRadioGroup = null;
    target.mTextViewNL = null;
    target.mTextViewEL = null;
  }
}
