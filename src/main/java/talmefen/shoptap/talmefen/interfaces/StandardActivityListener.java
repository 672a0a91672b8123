/*
 * Toolbar, status bar and window style controls gathered in one interface, along with
 * onBackPressed. Getters return the Toolbar, its width and the custom toolbar view.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;

public interface StandardActivityListener {
    Toolbar getToolbar();
    void setToolbarCustomView(@DrawableRes int layout);
    void setToolbarTitle(String toolbarTitle);
    void setToolbarColor(int color);
    void setStatusBarColor(int color);
    int getToolbarWidth();
    void setToolbarVisible(boolean isVisible);
    View getCustomToolbarView();
    void setUpButtonColor(int color);
    void setToolbarSolid(boolean isSolid);
    void setWindowStyleSolid();
    void setWindowStyleTranslucent();
    void onBackPressed();
    void hideToolbar();
    void removeToolbarCustomView();
    void showToolbar();
    /**
     * Takes an IconState from the MaterialMenu library's MaterialMenuDrawable.
     */
    void setUpButtonIconState(MaterialMenuDrawable.IconState iconState);
}
