/*
 * A single callback with no arguments that smoothly scrolls up.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface ScrollToTopListener {
    void smoothScrollUp();
}
