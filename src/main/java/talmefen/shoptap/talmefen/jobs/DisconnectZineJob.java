/*
 * Network-bound job that sends the disconnect request for a zine using the disconnectURL carried
 * on its ZineModel. Jobs in the DISCONNECT_ZINE group run one at a time, and priority 2 sits below
 * the priority-3 jobs in this package.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DisconnectZineJob extends StandardJob {

    public static final int PRIORITY = 2;
    public static final String JOB_ID = "DISCONNECT_ZINE";

    private ZineModel zineModel;


    public DisconnectZineJob(ZineModel model) {
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));
        zineModel = model;

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        new APIClient(getContext(), true).disconnectZine(zineModel.disconnectURL, new APIClientResponseHandler());
    }

    @Override
    protected void onCancel() {

    }
}
