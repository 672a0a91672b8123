/*
 * Casts a vote for one poll choice and, on success, posts a VoteEvent carrying the poll's URL on
 * the app event bus. The choice's slug and vote URL are copied in the constructor. onRun builds a
 * PollChoiceModel from them and sends the vote. It throws JobFailed when the failure handler has
 * set mJobFailed, so StandardJob reruns the job.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.VoteEvent;
import talmefen.shoptap.talmefen.models.serverModels.PollChoiceModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class VoteOnPollJob extends StandardJob {

    public static final String JOB_ID = "POLL_VOTE";
    public static final int PRIORITY = 3;

    private PollChoiceModel pollChoiceModel;
    /**
     * The poll's own URL, not the choice's vote URL; it is used only for the event.
     */
    String pollUrl;
    private String pollChoiceSlug;
    private String pollChoiceUrl;


    public VoteOnPollJob(PollChoiceModel pollChoice, String pollUrl) {
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).persist());
        this.pollChoiceSlug = pollChoice.serverId;
        this.pollChoiceUrl = pollChoice.voteUrl;
        this.pollUrl = pollUrl;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;
        pollChoiceModel = new PollChoiceModel();
        pollChoiceModel.serverId = this.pollChoiceSlug;
        pollChoiceModel.voteUrl = this.pollChoiceUrl;

        voteOnPoll();
        // The flag is read right after voteOnPoll returns, so only a failure reported by then
        // causes a rerun.
        if (mJobFailed) {
            throw new JobFailed();
        }
    }

    @Override
    protected void onCancel() {
    }


    private void voteOnPoll() {
        APIClient apiClient = new APIClient(this, true);

        apiClient.voteOnPoll(pollChoiceModel, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                // let listeners refetch the voted poll
                MainApplication.getEventBus().post(new VoteEvent(pollUrl));
            }

            @Override
            public void onFailure(int status, JSONObject response) {
                mJobFailed = true;
            }
        });
    }


}
