/*
 * Callbacks from a note feed item: one receives the creator's UserModel, and four each receive the
 * tapped NoteModel.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public interface NoteFeedListener {
    void noteUserButtonClicked(UserModel creator);

    void noteCardClicked(NoteModel noteModel);

    void upvoteClicked(NoteModel noteModel);

    void noteBuyButtonClicked(NoteModel noteModel);

    void noteSavedClicked(NoteModel noteModel);
}
