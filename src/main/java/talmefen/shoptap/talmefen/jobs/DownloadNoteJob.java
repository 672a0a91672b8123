/*
 * Network-bound job that fetches a note by URL and posts the resulting NoteModel itself on the
 * event bus. Only success is handled here; onRun declares nothing thrown and sets no failure flag,
 * so a failed request is left to APIClientResponseHandler's own handling.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadNoteJob extends StandardJob {
   public static final int PRIORITY = 3;
   public static final String JOB_ID = "NOTE_DOWNLOAD";

   private String noteUrl;

   public DownloadNoteJob(String url) {
      super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));
      noteUrl = url;
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() {
      new APIClient(getContext(), true).getNoteFromURL(noteUrl, new APIClientResponseHandler() {

         @Override
         public void onSuccess(int statusCode, JSONObject response) {
            NoteModel model = new NoteModel(response);
            MainApplication.getEventBus().post(model);
         }
      });
   }

   @Override
   protected void onCancel() {

   }
}
