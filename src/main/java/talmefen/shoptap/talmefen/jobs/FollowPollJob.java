/*
 * Follows or unfollows a poll on the server, depending on the flag given at construction. The
 * constructor copies the poll's id and follow URL. onRun rebuilds a minimal PollModel from them
 * into the pollModel field, which followPoll or unfollowPoll pass to the APIClient. Either handler
 * sets the inherited mJobFailed flag on failure, and onRun throws JobFailed if it is set after the
 * call.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class FollowPollJob extends StandardJob {

    public static final String JOB_ID = "POLL_FOLLOW";
    public static final int PRIORITY = 3;
    private String pollUrl;
    private String pollSlug;
    private boolean isFollowed;

    private PollModel pollModel;

    public FollowPollJob(PollModel poll, boolean isFollowed){
        // persist() stores the job so it survives app restarts. Only pollUrl, pollSlug and
        // isFollowed are set at construction, and pollModel is rebuilt from them in onRun.
        super(new Params(PRIORITY)
                .requireNetwork()
                .groupBy(JOB_ID)
                .persist());
        this.pollSlug = poll.serverId;
        this.pollUrl = poll.followUrl;
        this.isFollowed = isFollowed;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;

        // Built fresh on each run with only serverId and followUrl set, so the API call sees
        // nothing else of the original poll.
        pollModel = new PollModel();

        pollModel.serverId = pollSlug;
        pollModel.followUrl = pollUrl;
        // isFollowed is the requested state: true follows, false unfollows.
        if(isFollowed) {
            followPoll();
        }
        else{
            unfollowPoll();
        }

        if(mJobFailed)
            throw new JobFailed();
    }

    @Override
    protected void onCancel() {

    }

    private void followPoll() {
        APIClient client = new APIClient(this, true);
        client.followPoll(pollModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }

    private void unfollowPoll() {

        APIClient client = new APIClient(this, true);
        client.unfollowPoll(pollModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }
}
