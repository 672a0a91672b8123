/*
 * Floating action button and snackbar controls. The button can get a click handler, be hidden, or
 * be displayed or transformed with an icon or label id plus a default Drawable. Its option list
 * can be set, and the options and overlay toggled. Snackbars need an anchor view id. They can show
 * now or delayed, with an optional action given as a click listener, a link, or a function name
 * string.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.view.View;

import java.util.List;

import talmefen.shoptap.talmefen.views.fab.FloatingActionOption;
import talmefen.shoptap.talmefen.views.fab.FloatingOptionListener;

public interface FabListener {
    void setFabClickHandler(FloatingOptionListener floatingOptionListener);

    void hideFab();

    void displayFab(int fabIcon, Drawable defaultDrawable);

    void transformFab(int textLabel, Drawable defaultDrawable);

    void setFabOptions(List<FloatingActionOption> optionsButtonDatas);

    void toggleFabOptionsAndOverlay();

    void setSnackbarAnchor(@IdRes int viewToAnchor);

    void showSnackbar(String message);

    void showSnackbar(String message, String actionText, View.OnClickListener onClickListener);

    void showSnackbar(String message, String actionText, String link);

    void showSnackbarDelayed(final String message, final String buttonLabel, final String buttonFunction);

    void showSnackbarDelayed(String message);

}
