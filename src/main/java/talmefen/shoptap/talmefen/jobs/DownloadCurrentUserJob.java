/*
 * Loads the signed-in user, stores it with MainApplication.setCurrentUser and, unless silent,
 * posts a CurrentUserEvent with the model or the failure status code. A failure flag set in the
 * handler makes onRun throw JobFailed, and shouldReRunOnThrowable then blocks retries for visible
 * jobs, so a failure the user was already told about is not retried. It shares the FETCH group
 * with DownloadCopyJob, so the two run one after another.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.CurrentUserEvent;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadCurrentUserJob extends StandardJob {

   public static final int PRIORITY = 2;
   public static final String JOB_ID = "FETCH";

   boolean mSilent;

   public DownloadCurrentUserJob(boolean silent) {
      super(new Params(PRIORITY).groupBy(JOB_ID));
      mSilent = silent;
   }

   @Override
   public void onAdded() {
   }

   @Override
   public void onRun() throws Throwable {
     mJobFailed = false;
     new APIClient(this, true).getCurrentUser(new APIClientResponseHandler() {
         @Override
         public void onSuccess(int statusCode, JSONObject response) {
            CurrentUserModel currentUser = new CurrentUserModel(response);
            // The user is stored even when silent; silence only suppresses the event.
            MainApplication.setCurrentUser(currentUser);

            if (!mSilent) {
               CurrentUserEvent userEvent = new CurrentUserEvent(CurrentUserEvent.apiStatus.SUCCESS, currentUser);
               MainApplication.getEventBus().post(userEvent);
            }
         }

         @Override
         public void onFailure (int statusCode, JSONObject errorResponse){
            mJobFailed = true;

            if (!mSilent) {
               CurrentUserEvent userEvent = new CurrentUserEvent(CurrentUserEvent.apiStatus.FAILED, statusCode);
               MainApplication.getEventBus().post(userEvent);
            }

         }
      });

       // Only catches a failure whose handler ran before getCurrentUser returned.
       if (mJobFailed) {
           throw new JobFailed();
       }
   }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (mJobFailed && !mSilent) {
            return false;
        }

        return super.shouldReRunOnThrowable(throwable);
    }

    @Override
    protected void onCancel() {

   }
}
