/*
 * Reports a selected image URL, or that the image was too small.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface GalleryListener {
    void imageSelected(String imageUrl);

    void imageTooSmall();
}
