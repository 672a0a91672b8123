/*
 * Downloads the names of the tags the user follows and mirrors them into the local TAGS table.
 * Every row is first marked not followed; then each downloaded name is inserted or updated with
 * followed true and needs_update false. onRun resets the inherited mJobFailed flag, and the
 * success handler sets it only when the "tags" array can't be read. onRun throws JobFailed if the
 * flag is set after the call. The handler overrides only onSuccess, so a failure response from the
 * API leaves the flag clear.
 */
package talmefen.shoptap.talmefen.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.path.android.jobqueue.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadTagsJob extends StandardJob {

    public static final String TAG_ID = "TAGS";
    public static final int PRIORITY = 3;

    public DownloadTagsJob(){
        // Groups under "TAGS", the same group name DownloadTrendingTags uses, so the queue runs
        // jobs of the two classes one at a time.
        super(new Params(PRIORITY).requireNetwork().groupBy(TAG_ID));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mJobFailed = false;

        final APIClient apiClient = new APIClient( this,true );
        apiClient.getFollowedTags( new APIClientResponseHandler( ) {
            @Override
            public void onSuccess( int statusCode, JSONObject response ) {
                try {
                    JSONArray tagArray = response.getJSONArray( "tags" );
                    ArrayList<String> tags = new ArrayList<String>();
                    for (int i=0; i != tagArray.length(); ++i) {
                        String tag = tagArray.getString( i );
                        tags.add( tag );
                    }
                    updateTagsDB( tags );
                } catch (JSONException e) {
                    StandardTracker.logException( e );
                    // Every JSONException here comes from reading the array, before updateTagsDB
                    // is reached, so the table is left unchanged on this path.
                    mJobFailed = true;
                }
            }
        });

        if(mJobFailed)
            throw new JobFailed();
    }

    @Override
    protected void onCancel() {

    }



    /**
     * A null where clause updates every row, so tags the server no longer lists stay in the table
     * but read as not followed.
     */
    private void setTagsAsNotFollowed() {
        SQLiteDatabase db = TagsDB.getDatabase();

        ContentValues values = new ContentValues();
        values.put("followed", false);
        db.update("TAGS", values, null, null);
    }

    /**
     * Must clear the followed flags before writing the new ones; reversed, the clear would undo
     * the writes. For example, with rows A and B followed and a server list [B, C], A ends
     * unfollowed, B is updated and C is inserted. A duplicate name in the list only updates its
     * row a second time with the same values.
     */
    final void updateTagsDB( ArrayList<String> tags) {

        setTagsAsNotFollowed();

        SQLiteDatabase db = TagsDB.getDatabase();
        for (String tag : tags) {

            ContentValues values = new ContentValues();
            values.put("name", tag);
            values.put("followed", true);
            values.put("needs_update", false);

            // The query is used only to count matching rows, choosing insert or update; the cursor
            // is closed on every pass.
            Cursor cursor = db.query("TAGS", null, "name = ?", new String[]{tag}, null, null, null);
            if (cursor.getCount() == 0) {
                db.insertWithOnConflict("TAGS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                db.update("TAGS", values, "name = ?", new String[]{tag});
            }
            cursor.close();
        }

    }
}
