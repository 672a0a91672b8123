/*
 * Follows or unfollows a zine on the server, depending on the flag given at construction. The
 * constructor copies the zine's id and follow URL. onRun rebuilds a minimal ZineModel from them
 * into the zineModel field, which followZine or unFollowZine pass to the APIClient. Either handler
 * calls super.onFailure and sets the inherited mJobFailed flag, and onRun throws JobFailed when it
 * is set after the call.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class FollowZineJob extends StandardJob {

    public static final int PRIORITY = 3;
    public static final String ZINE_FOLLOW_ID = "ZINE_FOLLOW";
    private boolean isFollowed;
    private String zineSlug;
    private ZineModel zineModel;
    private String zineUrl;

    public FollowZineJob(
    ZineModel zine, boolean isFollowed){
        // persist() stores the job across app restarts, and only strings and the boolean are set
        // here. zineModel is created in onRun.
        super(new Params(PRIORITY)
        .requireNetwork()
        .groupBy(ZINE_FOLLOW_ID)
        .persist());
        this.zineSlug = zine.serverId;
        this.zineUrl = zine.followURL;
        this.isFollowed = isFollowed;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;
        // Built fresh on each run with only serverId and followURL set, the two fields the
        // constructor copied.
        zineModel = new ZineModel();
        zineModel.serverId = zineSlug;
        zineModel.followURL = zineUrl;
        // isFollowed is the requested state: true follows, false unfollows.
        if(isFollowed) {
            followZine();
        }
        else{
            unFollowZine();
        }

        if(mJobFailed)
            throw new JobFailed();
    }

    @Override
    protected void onCancel() {

    }

    private void followZine() {

        APIClient client = new APIClient(this, true);
        client.followZine(zineModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }

    private void unFollowZine() {

        APIClient client = new APIClient(this, true);
        client.unfollowZine(zineModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }
}
