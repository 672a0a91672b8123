/*
 * Reports a current-user request outcome with either a model or a status code.
 */
package talmefen.shoptap.talmefen.events;

import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class CurrentUserEvent {

    public enum apiStatus {
        SUCCESS, FAILED
    }

    ;

    public apiStatus status;
    public int statusCode;
    public CurrentUserModel currentUserModel;

    /**
     * On success, statusCode stays at its default of 0.
     */
    public CurrentUserEvent(apiStatus status, CurrentUserModel currentUserModel) {
        this.status = status;
        this.currentUserModel = currentUserModel;
    }

    /**
     * On failure, currentUserModel stays null.
     */
    public CurrentUserEvent(apiStatus status, int statusCode) {
        this.status = status;
        this.statusCode = statusCode;
    }
}
