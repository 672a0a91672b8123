/*
 * Binds the overlay view used for reveal transitions onto BrowseActivity, after the parent binder
 * has bound the drawer views.
 */
package talmefen.shoptap.talmefen.activities;


import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class BrowseActivity$$ViewBinder<T extends BrowseActivity> extends NavDrawerActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        target.mColoredOverlayView = finder.findRequiredView(source, R.id.colored_reveal_overlay_v, "field 'mColoredOverlayView'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Clearing the field lets the released view be collected once the activity is unbound.
        target.mColoredOverlayView = null;
    }
}
