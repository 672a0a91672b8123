/*
 * Saves or unsaves a note on the server, chosen by the flag given at construction. Only the note's
 * slug and save URL are kept in fields. onRun rebuilds a minimal NoteModel from them and calls one
 * of the two API methods. It throws JobFailed when a failure handler has set mJobFailed, so
 * StandardJob reruns it.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.NoteSavedEvent;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class SaveNoteJob extends StandardJob {
    public static final String NOTE_SAVE_ID = "NOTE_SAVE";
    public static final int PRIORITY = 3;

    private String noteSlug;
    private String noteUrl;
    private NoteModel noteModel;
    private boolean isSaved;


    public SaveNoteJob(NoteModel note, boolean isSavedFlag) {
        super(new Params(PRIORITY).requireNetwork().groupBy(NOTE_SAVE_ID).persist());
        noteSlug = note.serverId;
        noteUrl = note.saveUrl;
        isSaved = isSavedFlag;
    }


    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Reset on each run so that a failure from an earlier attempt does not fail a retry that
        // succeeded.
        mJobFailed = false;
        noteModel = new NoteModel();
        noteModel.serverId = noteSlug;
        noteModel.saveUrl = noteUrl;

        if (isSaved) {
            saveNote();
        } else {
            unSavedNote();
        }
        // The flag is read right after the call returns, so only a failure reported by then makes
        // the job throw.
        if (mJobFailed) {
            throw new JobFailed();
        }
    }


    @Override
    protected void onCancel() {

    }

    private void saveNote() {
        APIClient apiClient = new APIClient(this, true);
        apiClient.saveNote(noteModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int status, JSONObject response) {
                super.onFailure(status, response);
                mJobFailed = true;
            }
        });

        // Posted in the save branch after the call returns, whatever the handler reported;
        // unsaving posts no event.
        MainApplication.getEventBus().post(new NoteSavedEvent(noteSlug));
    }


    private void unSavedNote() {
        APIClient apiClient = new APIClient(this, true);
        apiClient.unSaveNote(noteModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int status, JSONObject response) {
                super.onFailure(status, response);
                mJobFailed = true;

            }
        });
    }

}
