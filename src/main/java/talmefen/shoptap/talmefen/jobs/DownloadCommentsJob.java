/*
 * Fetches one page of a comment feed and stores it in the local comments table through CommentsDB.
 * onRun picks the page to request: the page after the highest one already stored for the feed, or
 * page 1 on resync. parseComments then flags the rows the new page replaces as deleted before
 * inserting the returned comments. The page field links these two steps, and jobs in the COMMENT
 * group run one at a time, so two of these jobs do not interleave their work on the table.
 */
package talmefen.shoptap.talmefen.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.path.android.jobqueue.Params;

import org.json.JSONArray;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.StandardProvider;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.networking.RequestParams;

public class DownloadCommentsJob extends StandardJob {
   public static final int PRIORITY = 3;
   public static final String JOB_ID = "COMMENT";

   private String feedUrl;
   private boolean resyncComment;
   private int page;

   public DownloadCommentsJob(String url, boolean resync) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));

      feedUrl = url;
      resyncComment = resync;
   }

   /**
    * Tagged variant without resync; the tag lets callers cancel the job by tag through the queue.
    */
   public DownloadCommentsJob(String url, String tag) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).addTags(tag));
      feedUrl = url;
      resyncComment = false;
   }

   public DownloadCommentsJob(String url, boolean resync, String tag) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).addTags(tag));
      feedUrl = url;
      resyncComment = resync;
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() throws Throwable {
      if (feedUrl != null) {
         APIClient apiClient = new APIClient(this, true);
         String[] selectionArgs = {feedUrl};

         if (!resyncComment) {
            SQLiteDatabase database = CommentsDB.getDatabase();
            // With pages 1 to 3 already stored for the feed, page becomes 4.
            Cursor maxPageCursor = database.rawQuery("SELECT MAX(page) FROM COMMENTS WHERE feed_url = ?", selectionArgs);

            if (maxPageCursor.moveToPosition(0)) {
               page = maxPageCursor.getInt(0) + 1;
            }

            maxPageCursor.close();
         } else {
            page = 1;

            // Resync keeps page 1 rows for now, since parseComments flags them deleted once the
            // fresh first page arrives.
            getContext().getContentResolver().delete(StandardProvider.URI_COMMENTS, "feed_url = ? AND page != 1", selectionArgs);
         }

         RequestParams requestParams = new RequestParams();
         // page remains 0 only when the cursor yields no row, and then no page parameter is sent.
         if (page != 0) {
            requestParams.put("page",  String.valueOf(page));
         }

         apiClient.getFeedFromURL(feedUrl, requestParams, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
               parseComments(response);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
               StandardTracker.log("Failed to load json for comments");
            }
         });
      }
   }

   @Override
   protected void onCancel() {

   }

   void parseComments(JSONObject response) {
      ContentValues values = new ContentValues();
      values.put("deleted", true);

      // On page 1 every synced row of the feed is flagged, because a fresh first page replaces the
      // whole list; rows with needs_sync set stay as they are. Other pages flag only their own
      // rows.
      if (page == 1) {
         String[] selectionArgs = {feedUrl};
         getContext().getContentResolver().update(StandardProvider.URI_COMMENTS, values, "feed_url = ? AND needs_sync = 0", selectionArgs);
      } else {
         String[] selectionArgs = {feedUrl, String.valueOf(page)};
         getContext().getContentResolver().update(StandardProvider.URI_COMMENTS, values, "feed_url = ? AND page = ?", selectionArgs);
      }

      try {
         JSONArray commentArray = response.getJSONArray("comments");
         // Rows are stored under the page the server reports, which may differ from the page
         // requested.
         int pageReturned = response.getInt("page");

         if (commentArray.length() == 0) {
            // With nothing to insert, observers of the comments URI are still notified so they see
            // the rows just flagged.
            getContext().getContentResolver().notifyChange(StandardProvider.URI_COMMENTS, null);
         } else {
            for (int i = 0; i != commentArray.length(); i++) {
               JSONObject object = commentArray.getJSONObject(i);
               CommentModel commentModel = new CommentModel(object);

               CommentsDB.insertComment(getContext().getContentResolver(), feedUrl, pageReturned, commentModel, false);
            }
         }
      } catch (Exception e) {
         StandardTracker.logException(e);
      }
   }

}
