/*
 * Fetches the API configuration and hands the returned JSON to RouteDB.parseConfigJson. Unless the
 * job was built silent, it also posts a RouteEvent with SUCCESS or FAILED on the application event
 * bus. onRun clears the inherited mJobFailed flag, and the failure handler sets it. If the flag is
 * set once the call returns, onRun throws JobFailed, and shouldReRunOnThrowable reads the same
 * flag together with mSilent to decide whether the queue retries.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.JobStatus;
import talmefen.shoptap.talmefen.events.RouteEvent;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadRoutesJob extends StandardJob {

    public static final String JOB_ID = "FETCH";
    public static final int PRIORITY = 2;
    /**
     * When true, no RouteEvent is posted for either outcome, and a failure is left to the
     * inherited retry decision instead of being blocked from rerunning.
     */
    boolean mSilent = false ;

    public DownloadRoutesJob(boolean silent){
        super(new Params(PRIORITY).groupBy(JOB_ID));
        this.mSilent = silent;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Reset at the start of each run, so a retry of this same instance does not see the
        // previous run's failure when the flag is checked below.
        mJobFailed = false;

        APIClient apiClient = new APIClient(this,true);
        apiClient.getAPIConfig(new APIClientResponseHandler(){

            @Override
            public void onSuccess(int statusCode, JSONObject apiFields) {
                RouteDB.parseConfigJson(apiFields);
                if (!mSilent) {
                    RouteEvent event = new RouteEvent(JobStatus.SUCCESS);
                    MainApplication.getEventBus().post(event);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject responseObject) {
                mJobFailed = true;
                if (!mSilent) {
                    RouteEvent event = new RouteEvent(JobStatus.FAILED);
                    MainApplication.getEventBus().post(event);
                }
            }
        });
        if(mJobFailed)
            throw new JobFailed();
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        //A failed non-silent job has already reported the failure and is not rerun
        if(mJobFailed && !mSilent)
            return  false;
        return super.shouldReRunOnThrowable(throwable);
    }
}
