/*
 * A single callback with no arguments, signalling the feed is ready.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface FeedReadyListener {
    void feedReady();
}
