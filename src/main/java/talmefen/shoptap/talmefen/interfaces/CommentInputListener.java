/*
 * A single callback that receives the posted comment text.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface CommentInputListener {
    void onCommentPosted(String comment);
}
