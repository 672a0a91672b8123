/*
 * Posts a user's comment to a feed and shows it locally right away. onAdded inserts a placeholder
 * comment row whose slug is a random UUID and whose author is copied from the current user. onRun
 * sends the comment. The response handler then either swaps that UUID for the server's slug and
 * comment URL, or deletes the placeholder. onRun never throws JobFailed, so StandardJob does not
 * rerun a failed post; the local row is simply removed.
 */
package talmefen.shoptap.talmefen.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.path.android.jobqueue.Params;

import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.StandardProvider;
import talmefen.shoptap.talmefen.helpers.Common;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class PostCommentJob extends StandardJob {

    public static final String JOB_ID = "COMMENT";
    public static final int PRIORITY = 2;

    /**
     * Placeholder slug, created once in the constructor, so onAdded's insert and the later swap or
     * delete all match the same row.
     */
    String uuid;
    private String userComment;
    private String commentUrl;


    public PostCommentJob(String userComment, String commentUrl) {
        // Jobs in the COMMENT group run one at a time, and persist keeps a queued comment, with
        // its uuid, across restarts.
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).persist());
        this.userComment = userComment;
        this.commentUrl = commentUrl;

        uuid = UUID.randomUUID().toString();
    }

    @Override
    public void onAdded() {
        CommentModel newCommentModel = new CommentModel();
        newCommentModel.contents = userComment;
        UserModel currentCreator = new UserModel();
        currentCreator.displayName = MainApplication.getCurrentUser().displayName;
        currentCreator.avatarURL = MainApplication.getCurrentUser().avatarURL;
        currentCreator.url = MainApplication.getCurrentUser().url;
        newCommentModel.creator = currentCreator;
        newCommentModel.serverId = uuid; // temporary
        // The current instant in UTC, printed with the Rails-style formatter from Common.
        newCommentModel.timestamp = Common.getDataTimeFormatForRails().print(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC"))));

        // find highest available page
        String sql = "SELECT MAX(page) FROM COMMENTS WHERE feed_url = ?";
        String[] selectionArgs = {commentUrl};
        SQLiteDatabase db = CommentsDB.getDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        int page = 1;
        // If no rows exist for this feed, MAX yields NULL and page stays 1. With rows on pages 1
        // to 3, the new comment goes to page 3.
        if(cursor.moveToPosition(0) && !cursor.isNull(0)) {
            page = cursor.getInt(0);
        }
        cursor.close();

        CommentsDB.insertComment(getContext().getContentResolver(), commentUrl, page, newCommentModel, true);
    }

    @Override
    public void onRun() throws Throwable {
        APIClient apiClient = new APIClient(this, true);
        apiClient.postNewComment(commentUrl, userComment, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int status, JSONObject response) {

                try {
                    String serverId = response.getString("slug");
                    String commentUrl = response.getString("comment_url");

                    // Stores the server's slug and comment URL in place of the UUID. If either
                    // JSON key is missing, the exception is logged and the placeholder keeps its
                    // UUID.
                    CommentsDB.swapCommentSlug(getContext().getContentResolver(), uuid, serverId, commentUrl);

                } catch (JSONException e) {
                    StandardTracker.logException(e);
                }

            }

            @Override
            public void onFailure(int status, JSONObject response) {
                // DB removal since post did not happen
                String whereArg[] = {uuid};
                // Deleting by slug = uuid matches only the placeholder inserted in onAdded.
                getContext().getContentResolver().delete(StandardProvider.URI_COMMENTS, "slug = ?", whereArg);
            }
        });
    }

    @Override
    protected void onCancel() {

    }
}
