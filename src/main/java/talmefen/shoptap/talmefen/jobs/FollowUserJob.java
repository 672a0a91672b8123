/*
 * Follows or unfollows a user on the server, depending on the flag given at construction. The
 * constructor keeps only the user's server id. onRun builds a minimal UserModel from it into the
 * userModel field, which followUser or unFollowUser pass to the APIClient. Either handler calls
 * super.onFailure and sets the inherited mJobFailed flag, and onRun throws JobFailed when the flag
 * is set after the call.
 */
package talmefen.shoptap.talmefen.jobs;

import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class FollowUserJob extends StandardJob {

    public static final int PRIORITY = 3;
    public static final String USER_FOLLOW_ID = "USER_FOLLOW";
    private boolean isFollowed;
    private String userSlug;
    private UserModel userModel;

    public FollowUserJob(
    UserModel user, boolean isFollowed){
        // persist() stores the job across app restarts, and only userSlug and isFollowed are set
        // here. userModel stays null until onRun builds it.
        super(new Params(PRIORITY)
        .requireNetwork()
        .groupBy(USER_FOLLOW_ID)
        .persist());
        this.userSlug = user.serverId;
        this.isFollowed = isFollowed;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;
        // Only serverId is set, so the follow and unfollow calls receive nothing else from the
        // original user.
        userModel = new UserModel();
        userModel.serverId = userSlug;

        // isFollowed is the requested state: true follows, false unfollows.
        if(isFollowed) {
            followUser();
        }
        else{
            unFollowUser();
        }

        if(mJobFailed)
            throw new JobFailed();
    }

    private void followUser() {

        APIClient client = new APIClient(this, true);
        client.followUser(userModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }

    private void unFollowUser() {

        APIClient client = new APIClient(this, true);
        client.unFollowUser(userModel, new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject response) {
                super.onFailure(statusCode, response);
                mJobFailed = true;
            }
        });
    }

    @Override
    protected void onCancel() {

    }
}
