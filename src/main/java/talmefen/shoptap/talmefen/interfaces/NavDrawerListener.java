/*
 * Handles the up button and highlights a drawer item, noting back-button origin.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface NavDrawerListener {
    void onUpPressed();
    void highlightNavDrawer(int menuItem, boolean isBackButton);
}
