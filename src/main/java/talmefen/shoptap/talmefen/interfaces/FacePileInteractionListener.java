/*
 * A single callback with no arguments, fired when the face pile is clicked.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface FacePileInteractionListener {
    void onFacePileClicked();
}
