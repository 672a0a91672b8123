/*
 * Has no fields; posting the type itself is the signal.
 */
package talmefen.shoptap.talmefen.events;

public class LocationPermissionEvent {

    public LocationPermissionEvent() {
    }
}
