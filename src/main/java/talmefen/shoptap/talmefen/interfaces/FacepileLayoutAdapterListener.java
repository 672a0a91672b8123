/*
 * Receives added voters, a reset flag and the total voter count.
 */
package talmefen.shoptap.talmefen.interfaces;

import java.util.List;

import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public interface FacepileLayoutAdapterListener {
    void notifyVotersAdded(List<UserModel> users, boolean reset, int total);
}
