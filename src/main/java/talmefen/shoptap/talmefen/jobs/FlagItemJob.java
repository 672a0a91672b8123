/*
 * Sends a flag request for the item at the given URL. Only failure is handled: the handler keeps
 * the base behaviour through super.onFailure and sets the inherited mJobFailed flag. onRun
 * converts that flag into a JobFailed throw after the call. Success posts nothing.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class FlagItemJob extends StandardJob {

    public static final String JOB_ID = "FLAG";
    public static final int PRIORITY = 3;
    public String flagURL;

    public FlagItemJob(String flagURL){
        // Not persisted, so a pending flag request is held only in memory.
        super(new Params(PRIORITY)
        .requireNetwork()
        .groupBy(JOB_ID));
        this.flagURL = flagURL;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        mJobFailed = false;
        APIClient client = new APIClient(this, true);
        client.flagItem(flagURL,
                new APIClientResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, JSONObject response) {
                        super.onFailure(statusCode, response);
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
