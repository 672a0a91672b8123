/*
 * A single callback with no arguments that builds the feed items.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface TabLocaleListener {
    void buildFeedItems();
}
