package talmefen.shoptap.talmefen.views.fab;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * CoordinatorLayout behaviour of FloatingActionButton, its default through the DefaultBehavior
 * annotation. While a Snackbar overlaps the button it lifts the button by the part of the
 * snackbar that has slid in, so the button sits just above it, and lowers it again as the
 * snackbar slides out or is removed. Option rows opened afterwards start from the lifted position.
 */
public class FloatingActionBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public FloatingActionBehavior() {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        child.setTranslationY(getTranslationYForSnackbars(parent, child, null));
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        child.setTranslationY(getTranslationYForSnackbars(parent, child, dependency));
    }

    /**
     * The highest lift any overlapping snackbar asks for, as a translation of zero or less. A
     * snackbar of height 48 slid halfway in (translationY 24) gives -24. The removed snackbar, if
     * any, is left out.
     */
    private static float getTranslationYForSnackbars(CoordinatorLayout parent, FloatingActionButton child, View removed) {
        float translationY = 0;
        for (View view : parent.getDependencies(child)) {
            if (view != removed && view instanceof Snackbar.SnackbarLayout
                    && parent.doViewsOverlap(child, view)) {
                translationY = Math.min(translationY, view.getTranslationY() - view.getHeight());
            }
        }
        return translationY;
    }
}
