/*
 * A runtime-retained annotation for classes that sets the screen chrome: colours for the status
 * bar, toolbar, toolbar text and up button, whether the toolbar is solid, the up icon's state, a
 * custom toolbar view and a snackbar anchor. Because it is kept at runtime, its values can be read
 * by reflection from the annotated class, and every element has a default.
 */
package talmefen.shoptap.talmefen.annotations;

import android.support.annotation.IdRes;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import talmefen.shoptap.talmefen.R;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentStyle {
    /**
     * The colour elements default to R.color resource ids, not raw colour values.
     */
    int statusBarColor() default R.color.dark_grey;

    int toolBarColor() default R.color.white;

    int toolBarTextColor() default R.color.black;

    int upButtonColor() default R.color.black;

    boolean isSolid() default true;

    MaterialMenuDrawable.IconState iconUpState() default MaterialMenuDrawable.IconState.ARROW;

    int customToolbarView() default 0;

    /**
     * Must be a view id; the default anchors the snackbar to anchorAboveNavBar.
     */
    @IdRes
    int snackbarAnchor() default R.id.anchorAboveNavBar;
}
