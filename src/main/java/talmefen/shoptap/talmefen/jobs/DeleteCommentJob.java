/*
 * Removes a comment locally through CommentsDB and then asks the server to delete it by URL,
 * filling a missing URL from the comment's serverId first. It shares the DELETE group with
 * DeleteItemJob, so deletions of either kind run one at a time.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DeleteCommentJob extends StandardJob {
   public static final int PRIORITY = 3;
   public static final String JOB_ID = "DELETE";

   private CommentModel commentModel;

   public DeleteCommentJob(CommentModel comment) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));

      commentModel = comment;
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() throws Throwable {
      // The local row goes first, before any network result.
      CommentsDB.deleteComment(getContext().getContentResolver(), commentModel);
      if (commentModel.url == null) {
         commentModel.url = CommentsDB.getCommentUrlForSlug(commentModel.serverId);
      }

      new APIClient(getContext(), true).deleteItemFromUrl(commentModel.url, new APIClientResponseHandler());
   }

   @Override
   protected void onCancel() {

   }
}
