/*
 * Syncs locally changed tag follows to the server. onRun collects every TAGS row with needs_update
 * = 1, splits the names by the followed column, and sends both lists in one updateTags request. On
 * success, the matching rows get needs_update cleared; on failure, the job throws JobFailed so
 * StandardJob reruns it. Rows stay flagged until a success, so a rerun resends them along with any
 * rows flagged since.
 */
package talmefen.shoptap.talmefen.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.path.android.jobqueue.Params;

import java.util.ArrayList;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class UpdateTagJob extends StandardJob {

    public static final int PRIORITY = 3;
    private APIClient mApiClient;
    private SQLiteDatabase mDatabase;

    public UpdateTagJob() {
        super(new Params(PRIORITY).requireNetwork().groupBy("TAGS").persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;
        ArrayList<String> followedTags = new ArrayList<String>();
        ArrayList<String> unFollowedTags = new ArrayList<String>();

        // Kept in a field because markTagsUpdated, called from the success handler, writes through
        // it.
        mDatabase = TagsDB.getDatabase();
        mApiClient = new APIClient(this, true);

        String[] projection = {"_ID", "name", "followed"};
        String selection = "needs_update = 1";
        Cursor cursor = mDatabase.query("TAGS", projection, selection, null, null, null, null);

        int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
        int followedColumnIndex = cursor.getColumnIndexOrThrow("followed");

        for (int i = 0; cursor.getCount() > i; ++i) {
            cursor.moveToPosition(i);
            String tagName = cursor.getString(nameColumnIndex);
            // Any value other than 1 counts as unfollowed, matching the condition used when
            // clearing unfollowed rows.
            boolean followedTag = cursor.getInt(followedColumnIndex) == 1;
            if (followedTag) {
                followedTags.add(tagName);
            } else {
                unFollowedTags.add(tagName);
            }
        }
        cursor.close();

        updateTags(followedTags, unFollowedTags);

        if (mJobFailed) {
            throw new JobFailed();
        }

    }

    @Override
    protected void onCancel() {

    }

    private String buildInStatement(ArrayList<String> tags) {
        // make SQL 'IN' statement from ArrayList
        String concatenatedArray = "";

        ArrayList<String> tempTags = new ArrayList<String>(tags);

        for (String tag : tempTags) {
            // escape quotes so a tag name cannot break out of the literal
            concatenatedArray += "'" + (tag == null ? null : tag.replace("'", "''")) + "', ";
        }
        // The trailing empty literal closes the list after the last ", " and keeps an empty list
        // valid. For example, ["a", "o'k"] gives 'a', 'o''k', '' and [] gives '', so the clause
        // becomes name in ('').
        concatenatedArray += "''";
        return concatenatedArray;
    }

    final void markTagsUpdated(ArrayList<String> tags, String followedCondition) {
        String whereClause;
        // The followed condition leaves a row flagged if its followed value changed again after it
        // was read, so the newer state is sent on a later run.
        whereClause = "name in (" + buildInStatement(tags) + ") and " + followedCondition;

        ContentValues updatedValues = new ContentValues();
        // Cleared rows drop out of the needs_update = 1 query on the next run.
        updatedValues.put("needs_update", false);
        mDatabase.update("TAGS", updatedValues, whereClause, null);

    }

    private void updateTags(final ArrayList<String> tagsToFollow, final ArrayList<String> tagsToUnfollow) {
        CurrentUserModel user = MainApplication.getCurrentUser();
        mApiClient.updateTags(tagsToFollow, tagsToUnfollow, user, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // Both lists went to the server in one request; a row is cleared only if its
                // followed state still matches what was sent.
                markTagsUpdated(tagsToFollow, "followed = 1");
                markTagsUpdated(tagsToUnfollow, "(followed is null or followed <> 1)");
            }

            @Override
            public void onFailure(int statusCode, JSONObject jsonObject) {
                mJobFailed = true;
            }
        });

    }

}
