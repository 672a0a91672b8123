/*
 * Carries only an api status; without a constructor, status starts null.
 */
package talmefen.shoptap.talmefen.events;

public class OutboundEvent {

    public enum apiStatus {
        SUCCESS, FAILED
    }

    ;

    public apiStatus status;
}
