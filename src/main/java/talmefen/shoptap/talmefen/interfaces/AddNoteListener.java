/*
 * Callbacks that move to an edit form with four strings, or to an image picker with a Bundle.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.os.Bundle;

public interface AddNoteListener {
    void changeToEditForm(String caption, String url, String site, String tags);
    void changeToImagePicker(String imageResults, Bundle noteBundle);
}
