/*
 * Wires a FilterHolder to its layout: bind looks up each view by id from the source, stores it in
 * the holder's fields and two view lists, and attaches click listeners that forward to the
 * holder's handlers; unbind clears the fields again. Each clickable control except the top bar
 * calls its own handler first and then onContentTypeClicked, so the hint text and reset state are
 * rebuilt from selection and switch state that the first handler has already updated.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class FilterHolder$$ViewBinder<T extends FilterHolder> implements ViewBinder<T> {

  /**
   * findRequiredView fails with an error naming the quoted field or method when an id is absent
   * from the source, so the layout must contain every id used here. The same view object is used
   * for the field cast and for the listener, and is looked up again for the lists below.
   */
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_item_cv, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.filter_item_cv, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.filter_item_sw, "field 'switchCompat', method 'onNewToggled', and method 'onContentTypeClicked'");
    target.switchCompat = finder.castView(view, R.id.filter_item_sw, "field 'switchCompat'");
    // The debouncing listener drops a second click that arrives while one is still being handled.
    // The order matters: onNewToggled reports the switch's new state before onContentTypeClicked
    // reads it to rebuild the hint.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onNewToggled();
        target.onContentTypeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_item_reset, "field 'resetButton', method 'onResetClicked', and method 'onContentTypeClicked'");
    target.resetButton = finder.castView(view, R.id.filter_item_reset, "field 'resetButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onResetClicked();
        target.onContentTypeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_item_filter_hint_tv, "field 'filterHint'");
    target.filterHint = finder.castView(view, R.id.filter_item_filter_hint_tv, "field 'filterHint'");
    view = finder.findRequiredView(source, R.id.filter_item_all, "field 'filterButtonAll', method 'onAllClicked', and method 'onContentTypeClicked'");
    target.filterButtonAll = finder.castView(view, R.id.filter_item_all, "field 'filterButtonAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAllClicked();
        target.onContentTypeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_item_zines, "field 'filterButtonZines', method 'onZinesOnlyClicked', and method 'onContentTypeClicked'");
    target.filterButtonZines = finder.castView(view, R.id.filter_item_zines, "field 'filterButtonZines'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onZinesOnlyClicked();
        target.onContentTypeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_item_polls, "field 'filterButtonPolls', method 'onPollsClicked', and method 'onContentTypeClicked'");
    target.filterButtonPolls = finder.castView(view, R.id.filter_item_polls, "field 'filterButtonPolls'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPollsClicked();
        target.onContentTypeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_item_filter_tv, "field 'filterItemTv'");
    target.filterItemTv = finder.castView(view, R.id.filter_item_filter_tv, "field 'filterItemTv'");
    // The top layout is bound only for its click, with no field; its handler toggles expansion and
    // does not rebuild the hint.
    view = finder.findRequiredView(source, R.id.filter_item_top_layout, "method 'onFilterBarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onFilterBarClicked();
      }
    });
    // These lists hold the same view objects as the individual button fields, in the order zines,
    // all, polls, so one apply call can change all three.
    target.buttonBars = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.filter_item_zines, "field 'buttonBars'"), 
        finder.<View>findRequiredView(source, R.id.filter_item_all, "field 'buttonBars'"), 
        finder.<View>findRequiredView(source, R.id.filter_item_polls, "field 'buttonBars'"));
    // The button bar and bottom spacing appear only in this list, so they are shown and hidden
    // together with the switch and reset button.
    target.hiddenItems = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.filter_item_sw, "field 'hiddenItems'"), 
        finder.<View>findRequiredView(source, R.id.filter_item_reset, "field 'hiddenItems'"), 
        finder.<View>findRequiredView(source, R.id.filter_item_button_bar, "field 'hiddenItems'"), 
        finder.<View>findRequiredView(source, R.id.filter_item_bottom_spacing, "field 'hiddenItems'"));
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.cardView = null;
    target.switchCompat = null;
    target.resetButton = null;
    target.filterHint = null;
    target.filterButtonAll = null;
    target.filterButtonZines = null;
    target.filterButtonPolls = null;
    target.filterItemTv = null;
    target.buttonBars = null;
    target.hiddenItems = null;
  }
}
