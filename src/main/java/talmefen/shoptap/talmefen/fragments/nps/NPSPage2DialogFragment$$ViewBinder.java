/*
 * Binds the four view fields of NPSPage2DialogFragment through ButterKnife and wires the feedback
 * field and two buttons to the fragment's handlers. Each lookup fails with the quoted field and
 * method name when the id is missing from the layout. unbind only clears the fields, so the
 * listeners set here stay on the views.
 */
package talmefen.shoptap.talmefen.fragments.nps;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class NPSPage2DialogFragment$$ViewBinder<T extends NPSPage2DialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.npsTitle, "field 'mNpsTitle'");
    target.mNpsTitle = finder.castView(view, R.id.npsTitle, "field 'mNpsTitle'");
    view = finder.findRequiredView(source, R.id.tvFeedback, "field 'mTvFeedback' and method 'onTextChanged'");
    target.mTvFeedback = finder.castView(view, R.id.tvFeedback, "field 'mTvFeedback'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        target.onTextChanged(sequence, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.tvSubmit, "field 'mTvSubmit' and method 'onSubmit'");
    target.mTvSubmit = finder.castView(view, R.id.tvSubmit, "field 'mTvSubmit'");
    // The debouncing listener drops extra clicks that arrive right after one is handled, so a
    // double tap calls onSubmit once; cancel is wired the same way below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCancel, "field 'mTvCancel' and method 'onCancel'");
    target.mTvCancel = finder.castView(view, R.id.tvCancel, "field 'mTvCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel();
      }
    });
  }

  @Override public void unbind(final T target) {
    target.mNpsTitle = null;
    target.mTvFeedback = null;
    target.mTvSubmit = null;
    target.mTvCancel = null;
  }
}
