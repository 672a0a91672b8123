/*
 * A single callback that receives the current location as a string.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface LocationHelperListener {
    void currentLocation(String locationString);
}
