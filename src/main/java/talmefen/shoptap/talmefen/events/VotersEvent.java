/*
 * Reports a voters request status together with the related poll model.
 */
package talmefen.shoptap.talmefen.events;

import talmefen.shoptap.talmefen.models.serverModels.PollModel;

public class VotersEvent {

    public enum apiStatus {
        SUCCESS, FAILED
    };

    public apiStatus status;
    public PollModel pollModel;

    public VotersEvent(apiStatus status, PollModel pollModel) {
        this.status = status;
        this.pollModel = pollModel;
    }
}
