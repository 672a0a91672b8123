/*
 * Holds feedback text and a rating in private fields without accessors.
 */
package talmefen.shoptap.talmefen.events;

public class NPSEvent {

    private String npsFeedback;
    private int npsRating;

    public NPSEvent(String npsFeedback, int npsRating) {
        this.npsFeedback = npsFeedback;
        this.npsRating = npsRating;
    }
}
