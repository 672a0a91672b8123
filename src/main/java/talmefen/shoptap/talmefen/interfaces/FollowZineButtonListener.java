/*
 * A click callback that receives the ZineModel to follow.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public interface FollowZineButtonListener {
    void onClick(ZineModel zineModel);
}
