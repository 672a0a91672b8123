/*
 * Attaches the seven views that SAZActivity declares to that activity's fields. It also routes the
 * clicks and spinner selections from those views to the activity's handler methods. bind looks up
 * each view by id and stores it in its field, cast to the field's type where needed, and then
 * attaches a listener. unbind clears the same seven fields.
 */
package talmefen.shoptap.talmefen.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.IconEditTextMultiline;
import talmefen.shoptap.talmefen.views.SpinnerWithHint;

public class SAZActivity$$ViewBinder<T extends SAZActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field and method description when the layout lacks
    // this id. That makes a layout mismatch show up at bind time.
    view = finder.findRequiredView(source, R.id.vZineImageBackground, "field 'vZineImageBackground' and method 'onZineImageBackgroundClicked'");
    target.vZineImageBackground = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so one tap opens the
    // image dialog once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onZineImageBackgroundClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.ivZine, "field 'ivZine' and method 'onZineImageClicked'");
    // castView checks that the found view can be stored as the field's type, here ImageView, and
    // names the field if it can't.
    target.ivZine = finder.castView(view, R.id.ivZine, "field 'ivZine'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onZineImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.ieZineTitle, "field 'ieZineTitle'");
    target.ieZineTitle = finder.castView(view, R.id.ieZineTitle, "field 'ieZineTitle'");
    view = finder.findRequiredView(source, R.id.ieZineDescription, "field 'ieZineDescription'");
    target.ieZineDescription = finder.castView(view, R.id.ieZineDescription, "field 'ieZineDescription'");
    view = finder.findRequiredView(source, R.id.sZineBudget, "field 'sZineBudget' and method 'onZineBudgetSelected'");
    // The budget and type spinners pass the adapter position (p2) to the activity. Position 0 is
    // the first entry in the adapter built in SAZActivity.addTranslations.
    target.sZineBudget = finder.castView(view, R.id.sZineBudget, "field 'sZineBudget'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(
          AdapterView<?> p0, View p1, int p2, long p3
        ) {
          target.onZineBudgetSelected(p2);
        }

        // No handler is called when the selection is cleared, so the activity keeps its last
        // stored index.
        @Override public void onNothingSelected(
          AdapterView<?> p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.ieZineTags, "field 'ieZineTags'");
    target.ieZineTags = finder.castView(view, R.id.ieZineTags, "field 'ieZineTags'");
    view = finder.findRequiredView(source, R.id.sZineType, "field 'sZineType' and method 'onZineTypeSelected'");
    target.sZineType = finder.castView(view, R.id.sZineType, "field 'sZineType'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(
          AdapterView<?> p0, View p1, int p2, long p3
        ) {
          target.onZineTypeSelected(p2);
        }

        @Override public void onNothingSelected(
          AdapterView<?> p0
        ) {
        }
      });
  }

  /**
   * Nulling the fields lets the activity drop its view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.vZineImageBackground = null;
    target.ivZine = null;
    target.ieZineTitle = null;
    target.ieZineDescription = null;
    target.sZineBudget = null;
    target.ieZineTags = null;
    target.sZineType = null;
  }
}
