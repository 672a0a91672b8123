package talmefen.shoptap.talmefen.helpers;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Setters for {@link ButterKnife#apply(java.util.List, ButterKnife.Setter, Object)}, so a whole
 * list of bound views changes in one call.
 */
public class ButterKnifeHelper {

    /**
     * Sets each view's visibility to the given View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public static final ButterKnife.Setter<View, Integer> VISIBILITY = new ButterKnife.Setter<View, Integer>() {
        @Override
        public void set(View view, Integer value, int index) {
            view.setVisibility(value);
        }
    };

    /**
     * Sets each view's selected state.
     */
    public static final ButterKnife.Setter<View, Boolean> SELECTED = new ButterKnife.Setter<View, Boolean>() {
        @Override
        public void set(View view, Boolean value, int index) {
            view.setSelected(value);
        }
    };

    private ButterKnifeHelper() {
    }
}
