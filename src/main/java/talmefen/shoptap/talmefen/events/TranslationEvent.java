/*
 * Reports a translation outcome through its own nested status enum.
 */
package talmefen.shoptap.talmefen.events;

public class TranslationEvent {

    public apiStatus status;

    public TranslationEvent(apiStatus status) {
        this.status = status;
    }

    public enum apiStatus {
        SUCCESS, FAILED
    }

}
