/*
 * Wires a Tooltip to its inflated layout through ButterKnife: bind looks up four required views by
 * id, stores them in the tooltip's fields, and sends clicks on the background view to onDismiss.
 * Finder fails when a required id is missing, so the layout must contain all five ids.
 */
package talmefen.shoptap.talmefen.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class Tooltip$$ViewBinder<T extends Tooltip> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.tooltipArrow = finder.findRequiredView(source, R.id.tooltip_arrow, "field 'tooltipArrow'");
		target.tooltipText = finder.castView(finder.findRequiredView(source, R.id.tooltip_text, "field 'tooltipText'"), R.id.tooltip_text, "field 'tooltipText'");
		target.tooltipContainer = finder.castView(finder.findRequiredView(source, R.id.tooltip_container, "field 'tooltipContainer'"), R.id.tooltip_container, "field 'tooltipContainer'");
		target.cardlayout = finder.castView(finder.findRequiredView(source, R.id.tooltip_cardlayout, "field 'cardlayout'"), R.id.tooltip_cardlayout, "field 'cardlayout'");
		View view = finder.findRequiredView(source, R.id.tooltip_background, "method 'onDismiss'");
		// The debouncing listener drops a second tap that arrives before the first has been
		// handled, so onDismiss does not run twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDismiss();
			}
		});
	}

	/**
	 * Clears only the four view fields; the click listener on the background view stays attached
	 * to it.
	 */
	@Override
	public void unbind(T target) {
		target.tooltipArrow = null;
		target.tooltipText = null;
		target.tooltipContainer = null;
		target.cardlayout = null;
	}
}
