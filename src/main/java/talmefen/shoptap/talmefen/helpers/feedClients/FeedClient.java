/*
 * Loads a server feed one page at a time, turns it into ServerDataModel objects chosen by a
 * ClientConfig, and can then enrich those models with metadata. getFeed starts a request through
 * APIClient. The response is parsed, on a worker thread if it arrived on the main thread, and the
 * pagination state is updated. The models go to the caller, followed either by a chain of metadata
 * requests or by an immediate finish. The pagination fields persist across calls, so repeated
 * getFeed calls walk the feed until atEndOfFeed is set, and reset rewinds them; each finishing
 * path clears per-request state through cleanUp before notifying the handler.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;
import talmefen.shoptap.talmefen.networking.RequestParams;

public abstract class FeedClient {

    /**
     * Per-feed settings: the model class for the top-level response object, the class for each
     * entry of the array under getFeedDataKey, and the keys and URLs for metadata requests. A null
     * main model class makes parseMainObject return null, and a null feed data key yields no feed
     * items.
     */
    public interface ClientConfig {
        Class<ServerDataModel> getMainModel();
        Class<ServerDataModel> getFeedModel();
        String getFeedDataKey();
        String getMainModelMetadataKey();
        String getFeedModelMetadataKey();
        String getMainModelMetadataURL();
        String getFeedModelMetadataURL();
    }
    /**
     * Lets one feed mix item types, because parseFeedObject asks parseModelClass for each item's
     * class instead of using getFeedModel.
     */
    public interface MultipleFeedItemConfig extends ClientConfig {
        Class parseModelClass(JSONObject object);
    }

    public interface FeedClientResponseHandler {
        void onSuccess(ServerDataModel mainModel, ArrayList<ServerDataModel> feedModels);
        void onFailure(int statusCode, JSONObject response);
        void onFinish();
    }

    /**
     * Passing a handler of this type is what makes parseModels run the metadata phase;
     * onMetadataLoaded fires just before onFinish.
     */
    public interface FeedClientMetaDataResponseHandler extends FeedClientResponseHandler {
        void onMetadataLoaded();
    }

    ClientConfig mClientConfig;
    private APIClient mApiClient;
    private String mFeedUrl;
    private ServerDataModel mMainModel;
    ArrayList<ServerDataModel> mFeedModels;

    /**
     * Pagination cursor; when set, it is sent as "since" and takes priority over the page number.
     */
    private String nextSince;
    /**
     * Page to request next; -1 means no page parameter is sent.
     */
    private int nextPage = 1;
    /**
     * Total page count from the last response, or -1 when unknown, which turns off the page-count
     * end check.
     */
    private int totalPages = -1;

    FeedClientResponseHandler feedClientResponseHandler;
    private boolean isLoading;
    /**
     * Set once a response that arrived on the main thread has been parsed on a worker thread;
     * while it is true, the doneLoading methods repost themselves to the main looper when called
     * from another thread.
     */
    boolean processedFromMainThread;
    boolean atEndOfFeed;
    /**
     * Item cap for a single response; -1 means no cap.
     */
    private int maxItems = -1;

    public FeedClient(ClientConfig clientConfig) {
        mClientConfig = clientConfig;
        mApiClient = new APIClient(this);
    }

    protected ServerDataModel parseMainObject(JSONObject object) {
        return getServerDataModel(object, mClientConfig.getMainModel());
    }

    protected ServerDataModel parseFeedObject(JSONObject object){
        if (mClientConfig instanceof MultipleFeedItemConfig) {
            Class classBasedOnConfig = ((MultipleFeedItemConfig) mClientConfig).parseModelClass(object);
            return getServerDataModel(object, classBasedOnConfig);
        }
        return getServerDataModel(object, mClientConfig.getFeedModel());
    }

    /**
     * Cancels pending requests and drops the handler so no result is delivered; clearing
     * atEndOfFeed lets a later getFeed send requests again.
     */
    public void abort(){
        mApiClient.cancelAll();
        atEndOfFeed = false;
        feedClientResponseHandler = null;
    }

    public void getFeed(String feedUrl, final FeedClientResponseHandler handler) {
        getFeed(feedUrl, null, handler);
    }

    public void getFeed(String feedUrl, String queryString, final FeedClientResponseHandler feedClientResponseHandler) {
        // The cache key ItemFeedFragment reads back: the feed URL, plus "?query=" and the query
        // when one is given.
        mFeedUrl = queryString != null ? feedUrl + "?query=" + queryString : feedUrl;
        // At the end of the feed no request is made: the given handler only gets onFinish and is
        // not stored. A call made while a request is pending, or with a null URL, is dropped
        // without any callback.
        if (atEndOfFeed) {
            isLoading = false;
            feedClientResponseHandler.onFinish();

        } else if (isLoading || feedUrl == null) {
            StandardTracker.log(this, "Hit while loading, ignoring");
        } else {
            // isLoading is set before the request so that repeated calls are rejected until
            // cleanUp clears it.
            isLoading = true;
            this.feedClientResponseHandler = feedClientResponseHandler;
            loadFeed(feedUrl, queryString);
        }
    }

    private void loadFeed(String feedUrl, String queryString) {
        RequestParams params = new RequestParams();
        // Cancels any in-flight request first, so only the latest request can deliver to the
        // shared handler field.
        mApiClient.cancelAll();

        // Example: nextSince "40" sends since=40 and no page; with nextSince null and nextPage 3,
        // it sends page=3; after reset (nextPage -1), neither is sent.
        if (nextSince != null) {
            params.put("since", nextSince);
        } else if (nextPage != -1) {
            params.put("page", String.valueOf(nextPage));
        }

        if (queryString != null && queryString.length() > 0) {
            params.put("query", queryString);
        }

        mApiClient.getFeedFromURL(feedUrl, params, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                // A null body counts as the end of the feed: the handler gets onSuccess(null,
                // null) and then onFinish, and the state is cleared.
                if (response == null) {
                    atEndOfFeed = true;
                    if (feedClientResponseHandler != null) {
                        feedClientResponseHandler.onSuccess(
                                null, null);
                        feedClientResponseHandler.onFinish();
                    }
                    cleanUp();
                } else if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    new Thread(() -> {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                        processedFromMainThread = true;
                        parseModels(response);
                    }).start();
                } else {
                    parseModels(response);
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject errResponse) {
                doneLoadingError(statusCode, errResponse);
            }
        });
    }

    /**
     * Order matters: total pages and pagination are read before the end checks below, so those
     * checks see the page number already advanced for the next request.
     */
    final void parseModels(JSONObject response) {
        parseTotalPages(response);
        parsePaginationFields(response);
        mMainModel = parseMainObject(response);
        mFeedModels = new ArrayList<>();
        mFeedModels.addAll(parseFeedModels(response));
        try {
            //check end of feed
            if (mFeedModels.isEmpty() && mClientConfig.getFeedDataKey() != null) {
                atEndOfFeed = true;
            }
            // Example: total_pages is 3 and the page-3 response has no next_page, so nextPage goes
            // from 3 to 4, and 3 <= 4 - 1 marks the end. A since cursor skips this check.
            if (totalPages != -1 && totalPages <= nextPage - 1 && nextSince == null) {
                atEndOfFeed = true;
            }

            // With no handler (cleared by abort), the parsed results are not delivered.
            if(feedClientResponseHandler != null) {
                doneLoadingModels();
                if (feedClientResponseHandler instanceof FeedClientMetaDataResponseHandler) {
                    loadMetaDataForModels();
                } else {
                    doneLoadingNoMetadata();
                }
            }
        } catch (NullPointerException ex) {
            // A NullPointerException from these steps is logged instead of propagating to the
            // network callback or the worker thread.
            StandardTracker.logException(ex);
        }
    }

    /**
     * Main-model metadata runs first when there is a main model and a key for it, and it then
     * continues to the feed models. Otherwise only feed metadata runs, when its key and URL exist;
     * otherwise the load finishes at once.
     */
    private void loadMetaDataForModels() {
        if (mMainModel != null && mClientConfig.getMainModelMetadataKey() != null) {
            loadMainModelMetaData();
        } else if (mClientConfig.getFeedModelMetadataKey() != null && mClientConfig.getFeedModelMetadataURL() != null) {
            loadFeedModelsMetaData();
        } else {
            doneLoadingSuccess();
        }
    }

    private void loadMainModelMetaData() {
        if (mClientConfig != null && mClientConfig.getFeedModelMetadataURL() != null) {
            final ArrayList<ServerDataModel> list = new ArrayList<>();
            list.add(mMainModel);
            // The main model is wrapped in a one-element list so that parseMetaData can match it
            // the same way as feed items. A failed metadata request still finishes as success,
            // because the models were already delivered.
            mApiClient.loadMetadata(mClientConfig.getMainModelMetadataURL(), list, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        parseMetaData(list, response, mClientConfig.getMainModelMetadataKey());
                        loadFeedModelsMetaData();
                    } catch (Exception e) {
                        StandardTracker.logException(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    doneLoadingSuccess();
                }
            });
        }
    }

    final void loadFeedModelsMetaData() {
        // With no feed items or no metadata URL there is nothing to enrich, so the load finishes
        // directly.
        if (mFeedModels == null || mFeedModels.isEmpty() || mClientConfig == null || mClientConfig.getFeedModelMetadataURL() == null) {
            doneLoadingSuccess();
        } else {
            mApiClient.loadMetadata(mClientConfig.getFeedModelMetadataURL(), mFeedModels, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Metadata is applied in place. The caller received a copied list but the same
                    // model instances, so it sees these changes.
                    parseMetaData(mFeedModels, response, mClientConfig.getFeedModelMetadataKey());
                    doneLoadingSuccess();
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    doneLoadingSuccess();
                }
            });
        }
    }

    final void doneLoadingModels() {
        // Reposts itself to the main looper when running on the worker thread, so handler
        // callbacks run on the main thread.
        if (!Looper.getMainLooper().equals(Looper.myLooper()) && processedFromMainThread) {
            new Handler(Looper.getMainLooper()).post(() -> doneLoadingModels());
        } else {
            // The cap is compared with this response's item count only; for example, maxItems 20
            // and 25 parsed items marks the end.
            if (mFeedModels.size() >= maxItems && maxItems != -1) {
                atEndOfFeed = true;
            }

            if(feedClientResponseHandler != null) {
                // The handler gets its own list, so cleanUp nulling mFeedModels does not affect
                // it.
                feedClientResponseHandler.onSuccess(mMainModel,
                        new ArrayList<ServerDataModel>(mFeedModels));
            }
        }
    }

    final void doneLoadingNoMetadata() {
        if (!Looper.getMainLooper().equals(Looper.myLooper()) && processedFromMainThread) {
            new Handler(Looper.getMainLooper()).post(() -> doneLoadingNoMetadata());
        }else{
            // The handler is kept in a local variable and cleanUp runs before the callbacks, so a
            // getFeed call made inside onFinish is accepted rather than ignored as still loading.
            FeedClientResponseHandler oldHandler = feedClientResponseHandler;
            cleanUp();
            if (oldHandler != null) {
                oldHandler.onFinish();
            }
        }
    }

    final void doneLoadingSuccess() {
        if (!Looper.getMainLooper().equals(Looper.myLooper()) && processedFromMainThread) {
            new Handler(Looper.getMainLooper()).post(() -> doneLoadingSuccess());
        }else{
            FeedClientResponseHandler oldHandler = feedClientResponseHandler;
            cleanUp();
            if (oldHandler != null) {
                ((FeedClientMetaDataResponseHandler) oldHandler).onMetadataLoaded();
                oldHandler.onFinish();
            }
        }
    }

    final void doneLoadingError(final int statusCode, final JSONObject response) {
        if (!Looper.getMainLooper().equals(Looper.myLooper()) && processedFromMainThread) {
            new Handler(Looper.getMainLooper()).post(() -> doneLoadingError(statusCode, response));
        }else{
            FeedClientResponseHandler oldHandler = feedClientResponseHandler;
            cleanUp();
            if (oldHandler != null) {
                oldHandler.onFailure(statusCode, response);
                oldHandler.onFinish();
            }
        }
    }

    /**
     * Clears per-request state only; pagination and atEndOfFeed survive, so the next getFeed
     * continues the feed.
     */
    final void cleanUp() {
        feedClientResponseHandler = null;
        mMainModel = null;
        mFeedModels = null;
        isLoading = false;
    }

    /**
     * Each metadata entry is matched by its server_id against the models' getMetadataId and
     * applied to the first match only; entries with no match are skipped. Any parse error stops
     * the remaining entries and is logged.
     */
    final void parseMetaData(ArrayList<ServerDataModel> models, JSONObject response, String metaDataKey) {
        try {
            JSONArray metadata = response.getJSONArray(metaDataKey);
            for (int i = 0; i != metadata.length(); i++) {
                JSONObject obj = metadata.getJSONObject(i);
                String server_id = obj.getString("server_id");
                for (ServerDataModel model : models) {
                    if (model.getMetadataId() != null &&
                            model.getMetadataId().equals(server_id)) {
                        model.applyMetadata(obj);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    /**
     * Items failing isValid are dropped. The list is empty when the key is null or absent or the
     * array can't be read, and an error partway through keeps the items parsed so far.
     */
    private ArrayList<ServerDataModel> parseFeedModels(JSONObject response) {
        ArrayList<ServerDataModel> models = new ArrayList<>();
        String feedDataKey = mClientConfig.getFeedDataKey();
        if (feedDataKey != null) {
            try {
                if ((response.has(feedDataKey) && response.get(feedDataKey) != null)) {
                    JSONArray data = response.getJSONArray(feedDataKey);
                    for (int i = 0; i != data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        ServerDataModel model = parseFeedObject(obj);
                        if (model.isValid()) {
                            models.add(model);
                        }
                    }
                }
            } catch (Exception e) {
                StandardTracker.logException(e);
            }
        }
        return models;
    }

    /**
     * next_since is stored as a string but parsed as an integer, and zero or below marks the end.
     * Without next_page the counter advances by one, treating -1 (after reset) as page 1, so -1
     * becomes 2 and 3 becomes 4.
     */
    private void parsePaginationFields(JSONObject response) {
        try {
            if (response.has("next_since") && !response.isNull("next_since")) {
                nextSince = response.getString("next_since");
                if (Integer.parseInt(nextSince) <= 0) {
                    atEndOfFeed = true;
                }
            }
            if (response.has("next_page") && !response.isNull("next_page")) {
                nextPage = response.getInt("next_page");
            } else {
                if (nextPage == -1) {
                    nextPage = 1;
                }
                nextPage++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTotalPages(JSONObject response) {
        try {
            if (response.has("total_pages")) {
                setTotalPages(response.getInt("total_pages"));
            }
        } catch (JSONException e) {
            StandardTracker.logException(e);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Lets a caller restore a saved position, which the next loadFeed uses.
     */
    public void setNextPageValue(int pageValue){
        nextPage = pageValue;
    }

    public void setNextSinceValue(String nextSinceValue){
        nextSince = nextSinceValue;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getNextPageValue(){
        return nextPage;
    }

    public String getNextSinceValue(){
        return nextSince;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Builds the model through its public JSONObject constructor via reflection and records the
     * raw JSON in MetadataDB under the current feed URL. Returns null for a null class or a failed
     * construction; if only the database insert fails, the model is still returned.
     */
    private ServerDataModel getServerDataModel(JSONObject responseObject, Class<ServerDataModel> dataModelClass) {
        ServerDataModel object = null;
        if (dataModelClass != null) {
            try {
                object = dataModelClass.getConstructor(JSONObject.class).newInstance(responseObject);
                MetadataDB.insertFeedItem(mFeedUrl, responseObject.toString(), object);
            } catch (Exception e) {
                StandardTracker.logException(e);
            }
        }
        return object;
    }

    /**
     * Rewinds pagination so the next getFeed starts from the beginning, sending neither since nor
     * page; the handler and the parsed data are left as they are.
     */
    public void reset(){
        nextPage = -1;
        nextSince = null;
        totalPages = -1;
        atEndOfFeed = false;
        isLoading = false;
    }

    public boolean isAtEndOfFeed() {
        return atEndOfFeed;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }
}
