/*
 * A single callback with no arguments that shares a poll.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface PollShareListener {
    void sharePoll();
}
