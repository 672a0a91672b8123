/*
 * Sign-up steps: switch between two pages and read the current page and menu item. It also sets
 * each form value, including a photo file name passed to uploadPhotoToS3.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.view.MenuItem;

public interface SignUpListener {
    void gotoFirstPage();
    void gotoSecondPage();
    MenuItem getMenuItem();
    int getCurrentPage();
    void setUsername(String newUser);
    void setEmail(String newEmail);
    void setPassword(String newPassword);
    void uploadPhotoToS3(String fileName);
    void setBirthday(String formattedBirthday);
    void setLocation(String locationString);
}
