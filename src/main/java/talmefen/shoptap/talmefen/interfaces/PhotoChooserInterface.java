/*
 * Two callbacks: pick an image from the gallery, or take a photo.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface PhotoChooserInterface {
    void chooseImageFromGallery();
    void takePhotoFromCamera();
}
