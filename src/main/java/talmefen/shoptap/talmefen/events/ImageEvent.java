/*
 * Carries an image file path with a nonce string.
 */
package talmefen.shoptap.talmefen.events;

public class ImageEvent {

    public String filePath;
    public String nonce;

    public ImageEvent(String filePath, String nonce) {
        this.filePath = filePath;
        this.nonce = nonce;
        // A null nonce becomes an empty string, so readers never see null.
        if (this.nonce == null) {
            this.nonce = "";
        }
    }

}
