/*
 * Click handling for feed rows: polls and zines each report a tap, with the ImageView shown, and a
 * long press, while FTUE cards, users and deeplink strings get single callbacks.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.widget.ImageView;

import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public interface ZineFeedListener {
    public void pollFeedItemClicked(PollModel pollModel, ImageView iv);
    public void pollFeedItemLongClicked(PollModel pollModel);

    public void zineFeedItemClicked(ZineModel zineModel, ImageView mImageView);
    public void zineFeedItemLongClicked(ZineModel zineModel);
    public void ftueCardClicked(int position);
    public void userClicked(UserModel model);
    public void handleDeeplink(String deeplink);
}
