/*
 * A single callback that receives the ProfileTab that was clicked.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.ProfileTab;

public interface ProfileTabHolderListener {
    void onTabClicked(ProfileTab profileTab);
}
