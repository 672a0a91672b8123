/*
 * Two callbacks with no arguments: one for deleting a comment, one for flagging it.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface CommentOverflowMenuListener {
    void onCommentDeleted();
    void onCommentFlagged();
}
