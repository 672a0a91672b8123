/*
 * Combines user click, pagination, tag picker and comment callbacks with buy and saved actions
 * that take a NoteModel.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.NoteModel;

public interface NoteHolderListener extends UserClickedListener, PaginatorListener,
    TagPickerLayoutListener, CommentInputListener, CommentOverflowMenuListener{
    void noteBuyButtonClicked(NoteModel noteModel);

    void noteSavedClicked(NoteModel noteModel);
}
