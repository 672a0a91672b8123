/*
 * Network-bound job that issues a server delete for one item URL; sharing the DELETE group with
 * DeleteCommentJob makes these deletions run one after another.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DeleteItemJob extends StandardJob {
    public static final int PRIORITY = 3;
    public static final String JOB_ID = "DELETE";

    /**
     * Item URL passed straight to deleteItemFromUrl.
     */
    public String itemUrl;

    public DeleteItemJob(String url) {
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));

        itemUrl = url;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        new APIClient(getContext()).deleteItemFromUrl(itemUrl, new APIClientResponseHandler());
    }

    @Override
    protected void onCancel() {

    }
}
