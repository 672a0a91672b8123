/*
 * Carries the URL of the poll that received a vote.
 */
package talmefen.shoptap.talmefen.events;

public class VoteEvent {

    public String pollUrl;

    public VoteEvent(String pollUrl) {
        this.pollUrl = pollUrl;
    }

}
