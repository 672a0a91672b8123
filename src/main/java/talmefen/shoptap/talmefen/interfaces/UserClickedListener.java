/*
 * Click callback that hands the receiver the tapped user's UserModel.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public interface UserClickedListener {

    public void onUserClicked(UserModel userModel);
}
