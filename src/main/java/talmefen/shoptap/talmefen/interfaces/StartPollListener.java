/*
 * Poll start outcomes: success with a photo path and PollModel.PollType, or a request for the
 * image source dialog given camera permission.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.PollModel;

public interface StartPollListener {
    void startPollSuccess(String photoPath, PollModel.PollType pollType);
    void showPollChooseImageSourceDialogFragment(boolean hasCameraPermission);
}
