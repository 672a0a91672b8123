/*
 * Asks the API for the pages matching one search query and builds a SearchPage from each element
 * of the response's "items" array. It posts them on the event bus in a SearchPagesEvent, together
 * with the query and the response's "default" string. The job never sets mJobFailed and never
 * throws JobFailed. A failed request produces no event, and a JSONException while parsing is only
 * logged.
 */
package talmefen.shoptap.talmefen.jobs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.SearchPagesEvent;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.SearchPage;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DownloadSearchPages extends StandardJob {

    public static final String JOB_ID = "SEARCH";
    public static final int PRIORITY = 3;

    /**
     * Sent with the request and passed into the posted event alongside the parsed pages.
     */
    String mSearchQuery;

    public DownloadSearchPages(String searchQuery){
        super(new Params(PRIORITY).requireNetwork().groupBy(JOB_ID));
        mSearchQuery = searchQuery;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        APIClient apiClient = new APIClient(this,true);
        apiClient.getPagesForQuery(mSearchQuery, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("items");
                    String defaultPage = response.getString("default");
                    ArrayList<SearchPage> parsePages = new ArrayList<>();
                    // The loop runs data.length() times, so an empty "items" array still posts an
                    // event with an empty page list.
                    for(int i=0; i != data.length(); ++i){
                        JSONObject pageObject = data.getJSONObject(i);
                        SearchPage page = new SearchPage(pageObject);
                        parsePages.add(page);
                    }
                    MainApplication.getEventBus().post(new SearchPagesEvent(mSearchQuery, parsePages, defaultPage));
                } catch (JSONException e) {
                    // A missing "items" array or "default" string lands here, and no event is
                    // posted for this query.
                    StandardTracker.logException(e);
                }
            }
        });
    }

    @Override
    protected void onCancel() {

    }
}
