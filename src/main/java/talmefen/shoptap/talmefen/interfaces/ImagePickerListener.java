/*
 * Image picker hooks: install a Toolbar as action bar, report the selected or cropped image, and
 * supply a File path.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.support.v7.widget.Toolbar;

import java.io.File;

public interface ImagePickerListener {
    void setSupportActionBar(Toolbar optionsMenu);

    void onImageCropped(String imagePath);

    File getFilePath();

    void onImageSelected(String fileUri);
}
