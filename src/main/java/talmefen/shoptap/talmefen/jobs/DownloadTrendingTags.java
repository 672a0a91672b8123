/*
 * Requests two tag lists, curated first and then trending. For each response it builds TagModel
 * objects from the "tags" array, keeps those with a non-null imageUrl, and posts the resulting
 * ArrayList directly on the event bus. Both posts carry the same type, ArrayList<TagModel>, so the
 * posted object alone does not say which list it is. Parsing errors are logged and that list is
 * not posted. The job sets no failure flag.
 */
package talmefen.shoptap.talmefen.jobs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadTrendingTags extends StandardJob{

    public static final int PRIORITY = 3;
    /**
     * Shares the "TAGS" group with DownloadTagsJob, so the queue runs jobs of both classes one at
     * a time.
     */
    public static final String JOB_ID = "TAGS";

    public DownloadTrendingTags(){
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        APIClient client = new APIClient(this, true);
        client.getCuratedTags(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray tagsObjects = response.getJSONArray("tags");
                    ArrayList<TagModel> tags = new ArrayList<>();
                    for(int i=0; i<tagsObjects.length(); i++){
                        JSONObject tagObject = tagsObjects.getJSONObject(i);
                        TagModel tag = new TagModel(tagObject);

                        // Tags without an image are dropped; five tags of which two lack imageUrl
                        // post a list of three.
                        if (tag.imageUrl != null){
                            tags.add(tag);
                        }
                    }

                    MainApplication.getEventBus().post(tags);
                }
                catch (Exception e)
                {
                    // Catching Exception rather than only JSONException also catches errors raised
                    // while building a TagModel; the whole list is then skipped, not just the bad
                    // entry.
                    StandardTracker.logException(e);
                }
            }
        });

        // Issued whatever happened to the curated response, since that handler catches its own
        // errors.
        client.getTrendingTags(new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray tagsObjects = response.getJSONArray("tags");
                    ArrayList<TagModel> tags = new ArrayList<>();
                    for(int i=0; i<tagsObjects.length(); i++){
                        JSONObject tagObject = tagsObjects.getJSONObject(i);
                        TagModel tag = new TagModel(tagObject);

                        if (tag.imageUrl != null){
                            tags.add(tag);
                        }
                    }

                    MainApplication.getEventBus().post(tags);
                }
                catch (Exception e)
                {
                    StandardTracker.logException(e);
                }
            }
        });

    }

    @Override
    protected void onCancel() {

    }
}
