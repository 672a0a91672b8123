/*
 * Binds the floating action button onto FabActivity and wires the overlay view's clicks to
 * onFabOverlayClicked through a debouncing listener. Unbinding clears only the button field; the
 * overlay's click listener stays set.
 */
package talmefen.shoptap.talmefen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

public class FabActivity$$ViewBinder<T extends FabActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
        target.fab = finder.castView(view, R.id.fab, "field 'fab'");
        view = finder.findRequiredView(source, R.id.fab_overlay, "method 'onFabOverlayClicked'");
        // The debouncing listener drops a second tap that arrives too quickly, so a quick double
        // tap cannot toggle the options twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFabOverlayClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.fab = null;
    }
}
