/*
 * Combines user, pagination, face pile, tag and comment callbacks with image click and vote
 * callbacks that each take an int.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface PollHolderListener extends UserClickedListener, PaginatorListener, FacePileInteractionListener,
    TagPickerLayoutListener, CommentInputListener, CommentOverflowMenuListener{

    void onImageClicked(int imageNum);

    void onVoted(int selectedImage);
}
