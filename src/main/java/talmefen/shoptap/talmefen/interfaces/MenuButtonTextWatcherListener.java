/*
 * Enables or disables a menu item and presses its checkmark.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface MenuButtonTextWatcherListener {
    void setMenuItemEnabled(boolean enable);
    void pressMenuCheckmark();
}
