/*
 * Handles sign-out clicks and shows a snackbar with a message.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface SettingsListener {
    void onSignOutClicked();

    void showSnackbar(String message);
}
