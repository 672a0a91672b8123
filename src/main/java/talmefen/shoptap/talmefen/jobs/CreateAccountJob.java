/*
 * Queued job that registers an account with the given email, username, password, birthday, photo
 * URL and location, then reports the outcome as a SignupEvent on the application event bus. The
 * signup request runs in onRun; a failure whose body mentions email falls through to
 * attemptToSignIn, which logs in with the same email and password plus the advertising identifier.
 * A success on either the signup or the login path posts SUCCESS with the server response, so
 * subscribers see one event type for both paths.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.enums.JobStatus;
import talmefen.shoptap.talmefen.events.SignupEvent;
import talmefen.shoptap.talmefen.models.UserMetadata;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class CreateAccountJob extends StandardJob {
   public static final int PRIORITY = 3;

   private String mEmail;
   private String mUsername;
   private String mPassword;
   private String mBirthday;
   private String mPhotoURL;
   private String mLocation;

   public CreateAccountJob(String email, String username, String password, String birthday, String photoURL, String location) {
      // Requires network, so the queue holds the job until a connection exists; no group is set,
      // so it is not serialised with other jobs.
      super(new Params(PRIORITY).requireNetwork());

      mEmail = email;
      mUsername = username;
      mPassword = password;
      mBirthday = birthday;
      mPhotoURL = photoURL;
      mLocation = location;
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() throws Throwable {
      APIClient apiClient = new APIClient(getContext());
      apiClient.signUpWithDetails(mEmail, mUsername, mPassword, mBirthday, mPhotoURL, mLocation, new APIClientResponseHandler() {

         @Override
         public void onSuccess(int statusCode, JSONObject response) {
            SignupEvent signupEvent = new SignupEvent(JobStatus.SUCCESS, response);
            MainApplication.getEventBus().post(signupEvent);
         }

         @Override
         public void onFailure(int statusCode, JSONObject errorResponse) {
            // Any error that mentions "email" is treated as an existing account, so a login
            // with the same email and password is tried instead of failing. A null error body
            // posts a failure without a body.
            if (errorResponse != null && errorResponse.toString().contains("email")) {
               attemptToSignIn(errorResponse);
            } else {
               SignupEvent errorEvent = new SignupEvent(JobStatus.FAILED, errorResponse);
               MainApplication.getEventBus().post(errorEvent);
            }
         }
      });
   }

   @Override
   protected void onCancel() {

   }

   /**
    * Fallback login; on its failure it posts the signup error body captured earlier, not the login
    * failure body, so the FAILED event describes the first rejection.
    */
   void attemptToSignIn(final JSONObject errorResponse) {
      APIClient client = new APIClient(getContext());
      client.logInWithCredentials(mEmail, mPassword, UserMetadata.getAdvertisingIdentifier(), new APIClientResponseHandler() {

         @Override
         public void onSuccess(int statusCode, JSONObject response) {
            SignupEvent signupEvent = new SignupEvent(JobStatus.SUCCESS, response);
            MainApplication.getEventBus().post(signupEvent);
         }

         @Override
         public void onFailure(int statusCode, JSONObject failureResponse) {
            SignupEvent signupEvent = new SignupEvent(JobStatus.FAILED, errorResponse);
            MainApplication.getEventBus().post(signupEvent);
         }
      });
   }
}
