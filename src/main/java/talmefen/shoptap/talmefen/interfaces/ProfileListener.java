/*
 * Joins the profile stats and tab callbacks and adds a UserModel getter.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public interface ProfileListener extends ProfileStatsHolderListener, ProfileTabHolderListener {
    UserModel getUserModel();
}
