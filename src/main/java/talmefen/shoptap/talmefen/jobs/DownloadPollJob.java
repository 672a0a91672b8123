/*
 * Fetches a poll by URL and posts the PollModel on the event bus, with a tag so callers can cancel
 * it by tag. A 404 posts an APIErrorEvent carrying the status and poll URL and ends the job, while
 * any other failure makes onRun throw JobFailed so StandardJob's retry rule applies.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.APIErrorEvent;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadPollJob extends StandardJob {
   public static final int PRIORITY = 3;
   public static final String JOB_ID = "POLL_DOWNLOAD";

   String pollUrl;

   public DownloadPollJob(String url, String tag) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID).addTags(tag));
      pollUrl = url;
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() throws Throwable {
      mJobFailed = false;
      new APIClient(this, true).getPollFromURL(pollUrl, new APIClientResponseHandler() {
         @Override
         public void onSuccess(int statusCode, JSONObject response) {
            PollModel model = new PollModel(response);

            MainApplication.getEventBus().post(model);
         }

          @Override
          public void onFailure(int statusCode, JSONObject errorResponse) {
              // A missing poll is reported rather than retried, since mJobFailed stays false.
              if (statusCode == 404) {
                  MainApplication.getEventBus().post(new APIErrorEvent(statusCode, pollUrl));
              } else {
                  mJobFailed = true;
              }
          }
      });
      // Sees the flag only if the handler ran before getPollFromURL returned.
      if (mJobFailed) {
         throw new JobFailed();
      }
   }

   @Override
   protected void onCancel() {

   }
}
