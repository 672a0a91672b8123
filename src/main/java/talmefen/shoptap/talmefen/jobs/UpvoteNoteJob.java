/*
 * Adds or removes an upvote on a note, chosen by the flag passed in. Only the slug and upvote URL
 * are kept. onRun builds a NoteModel from them and calls upvoteNote or unUpvoteNote. It throws
 * JobFailed if a failure handler has set mJobFailed, which makes StandardJob rerun the job.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class UpvoteNoteJob extends StandardJob {
    public static final String NOTE_UPVOTE_ID = "NOTE_UPVOTE";
    public static final int PRIORITY = 3;


    private String noteSlug;
    private String noteUrl;

    private NoteModel noteModel;
    private boolean isUpvoted;


    public UpvoteNoteJob(NoteModel note, boolean upvotedFlag) {
        // Jobs in the NOTE_UPVOTE group run one at a time, so an upvote and a later removal are
        // not sent at once.
        super(new Params(PRIORITY).requireNetwork().groupBy(NOTE_UPVOTE_ID).persist());
        noteSlug = note.serverId;
        noteUrl = note.upvoteUrl;
        isUpvoted = upvotedFlag;
    }


    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Reset on each run so that a retry is judged only on its own request.
        mJobFailed = false;
        noteModel = new NoteModel();
        noteModel.serverId = noteSlug;
        noteModel.upvoteUrl = noteUrl;
        if (isUpvoted) {
            upvoteNote();
        } else {
            unUpvoteNote();
        }
        // The flag is read right after the call returns, so only a failure reported by then causes
        // a rerun.
        if (mJobFailed) {

            throw new JobFailed();
        }
    }


    @Override
    protected void onCancel() {

    }


    private void upvoteNote() {
        APIClient apiClient = new APIClient(this, true);
        apiClient.upvoteNote(noteModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int status, JSONObject response) {
                super.onFailure(status, response);
                mJobFailed = true;
            }
        });
    }


    private void unUpvoteNote() {
        APIClient apiClient = new APIClient(this, true);
        apiClient.unUpvoteNote(noteModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int status, JSONObject response) {
                super.onFailure(status, response);
                mJobFailed = true;
            }
        });
    }
}
