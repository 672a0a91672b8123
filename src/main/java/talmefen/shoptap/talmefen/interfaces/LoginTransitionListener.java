/*
 * A single callback that switches to the sign-in fragment.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface LoginTransitionListener {
    void switchToSignInFragment();
}
