/*
 * Loads the voters of a poll through PollDetailVotersFeedClient and posts a VotersEvent with
 * SUCCESS. The event carries a new PollModel holding the poll's server id and the voters added
 * here. The constructor copies the voters URL and id, so the job keeps no reference to the
 * caller's PollModel. A failure sets the inherited mJobFailed flag, and onRun throws JobFailed; no
 * failure event is posted.
 */
package talmefen.shoptap.talmefen.jobs;

import java.util.ArrayList;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.VotersEvent;
import talmefen.shoptap.talmefen.helpers.feedClients.FeedClient;
import talmefen.shoptap.talmefen.helpers.feedClients.PollDetailVotersFeedClient;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class DownloadVotersJob extends StandardJob {

    public static final String JOB_ID = "VOTERS_DOWNLOAD";
    public static final int PRIORITY = 1;

    String pollSlug;
    private String votersURL;

    public DownloadVotersJob(PollModel poll, String tag){
        // The caller-supplied tag lets this download be found or cancelled by tag.
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).addTags(tag));
        votersURL = poll.votersUrl;
        pollSlug = poll.serverId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;
        PollDetailVotersFeedClient client = new PollDetailVotersFeedClient();

        client.getFeed( votersURL, new FeedClient.FeedClientResponseHandler() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess( ServerDataModel meta, ArrayList<ServerDataModel> data ) {
                // Listeners get a new PollModel, not the caller's, with only serverId set here
                // besides the voters.
                PollModel poll = new PollModel();
                poll.serverId = pollSlug;

                // A null data list still posts SUCCESS, with no voters added.
                if(data != null)
                for(ServerDataModel dataModel : data){
                    // Each entry is cast to UserModel, so the voters feed is expected to yield
                    // only users.
                    poll.voters.add((UserModel) dataModel);
                }

                VotersEvent event = new VotersEvent(VotersEvent.apiStatus.SUCCESS, poll);
                MainApplication.getEventBus().post(event);
            }

            @Override
            public void onFailure( int statusCode, JSONObject responseObject ) {
                mJobFailed = true;
            }
        });

        if(mJobFailed)
            throw new JobFailed();

    }

    @Override
    protected void onCancel() {

    }
}
