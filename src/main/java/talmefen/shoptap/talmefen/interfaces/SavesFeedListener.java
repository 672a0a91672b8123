/*
 * A NoteFeedListener that can also open the hub at a page.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface SavesFeedListener extends NoteFeedListener {
    void openHubToPage(int page);
}
