/*
 * Fetches one user from the given URL and posts the resulting UserModel directly on the event bus.
 * The failure handler sets the inherited mJobFailed flag. onRun checks it once the call returns
 * and turns it into a JobFailed throw.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadUserJob extends StandardJob {

    public static final String JOB_ID = "USER_DOWNLOAD";
    public static final int PRIORITY = 3;
    private String userUrl;

    public DownloadUserJob(String userUrl, String userId){
        // userId is used only as a job tag, letting queued downloads for that user be found or
        // cancelled by tag; it is not sent with the request.
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).addTags(userId));
        this.userUrl = userUrl;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Reset so a rerun of the same instance does not inherit an earlier failure.
        mJobFailed = false;
        APIClient apiClient = new APIClient(this,true);
        apiClient.getUser(userUrl, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                UserModel user = new UserModel(response);
                MainApplication.getEventBus().post(user);
            }

            @Override
            public void onFailure(final int statusCode, JSONObject responseObject) {
                mJobFailed = true;
            }
        });
        if (mJobFailed) {
            throw new JobFailed();
        }
    }

    @Override
    protected void onCancel() {

    }

}
