/*
 * Single no-argument callback fired when a text-to-friends control is tapped.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface TextToFriendsHolderListener {
    public void onTextToFriendsClicked();
}
