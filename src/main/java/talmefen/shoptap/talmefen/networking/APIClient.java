/*
 * Builds and sends JSON requests to the app's server through one Volley request queue that uses
 * OkHttp, a 1 MiB disk cache and a persistent cookie store. Each public endpoint method fills a
 * RequestParams, picks a path (often looked up in RouteDB) and passes it to getPath, postPath,
 * putPath or deletePath. Those add the base URL and call get, post, put or delete, which all end
 * in createRequest. The cookie jar, cache, queue and HTTP stack are static, created by the first
 * constructor call and shared by every instance, so the static isLoggedIn and signOut need an
 * instance to exist first. Each instance holds a tag used by cancelAll and a synchronous flag that
 * makes createRequest block on the response handler.
 */
package talmefen.shoptap.talmefen.networking;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.facebook.login.LoginManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.NotificationItemType;
import talmefen.shoptap.talmefen.fragments.SettingsNotificationsFragment;
import talmefen.shoptap.talmefen.helpers.Common;
import talmefen.shoptap.talmefen.helpers.CurrencyHelper;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollChoiceModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class APIClient {

    /**
     * Installed as the process-wide default CookieHandler, so cookies received from the server end
     * up in the PersistentCookieStore; isLoggedIn and signOut read and clear this store.
     */
    public static CookieManager cookieJar;
    private static RequestQueue mRequestQueue;
    private static DiskBasedCache diskBasedCache;
	private static OkHttpStack mOkHttpStack;
    /**
     * Cache size cap in bytes: 1048576 is 1 MiB.
     */
    private static final int DISK_CACHE_SIZE = 1048576;
    /**
     * When true, createRequest blocks the calling thread until the response arrives or 30 seconds
     * pass, and the request is not tagged.
     */
    private boolean synchronous;
    /**
     * Attached to asynchronous requests so cancelAll can cancel them as a group; set to null by
     * cancelAll.
     */
    private Object mTag;

    public APIClient(Object tag) {
        this(tag, false);
    }

    /**
     * Sets up the shared cookie jar, disk cache and request queue.
     */
    public APIClient(Object tag, boolean synchronous) {
        this.synchronous = synchronous;
        mTag = tag;
        // Each static resource is built only when still null, so later instances reuse the first
        // instance's cookie jar, cache and queue.
        if (cookieJar == null) {
            // ACCEPT_ALL stores cookies from any domain; the store is backed by the application
            // context so cookies outlive the activity that triggered the request.
            cookieJar = new CookieManager(new PersistentCookieStore(MainApplication.getContext()), CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieJar);
        }

        if(diskBasedCache == null) {
            diskBasedCache = new DiskBasedCache(MainApplication.getContext().getCacheDir(), DISK_CACHE_SIZE);
        }

        if(mRequestQueue == null) {
            // BasicNetwork performs HTTP through the shared OkHttpStack, and the queue pairs it
            // with the shared disk cache.
            BasicNetwork network = new BasicNetwork(getOkHttpStack());
            mRequestQueue = new RequestQueue(diskBasedCache, network);
	        // start() launches the queue's cache and network dispatcher threads; without it
	        // requests added later would never be run.
	        mRequestQueue.start();
        }
    }

	@NonNull
	public static OkHttpStack getOkHttpStack() {
		// Lazily creates a single stack backed by one OkHttpClient, reused by every call.
		if(mOkHttpStack == null) {
			OkHttpClient okHttpClient = new OkHttpClient();
			OkUrlFactory urlFactory = new OkUrlFactory(okHttpClient);
			mOkHttpStack = new OkHttpStack(urlFactory);
		}
		return mOkHttpStack;
	}

	public static String getAbsoluteUrl(String relativePath) {
        return baseURL() + relativePath;
    }
    
    public static UUID generateUUIDFromDeviceID(String relativePath) {
    	// Produces a name-based UUID from the string's bytes in the platform default charset, so
    	// the same input always yields the same UUID.
    	return UUID.nameUUIDFromBytes(relativePath.getBytes());
    }

    /**
     * This method returns the base URL from the app config.
     */
    public static String baseURL() {
        return AppConfig.getBaseUrl();
    }

    /**
     * This method uses our cookie manager to check if we're logged in.
     */
    public static boolean isLoggedIn() {
        boolean flag = false;
        // Logged in means a cookie named remember_token with a non-empty value exists; other
        // cookies alone count as logged out.
        for (HttpCookie cookie : cookieJar.getCookieStore().getCookies()) {
            if (cookie.getName().equals("remember_token") && cookie.getValue().length() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Logs out the current user and clears the local db.
     */
    @SuppressWarnings("deprecation")
    public static void signOut() {
        // Clearing the cookie store makes isLoggedIn return false from now on; the local user data
        // and the Facebook session are then cleared too.
        cookieJar.getCookieStore().removeAll();
        CurrentUserModel.cleanUpUser();
        LoginManager.getInstance().logOut();
    }

    public void cancelAll() {
        // Allows us to cancel network request by some tag, currently we use the request activity as it's tag
        // For ex: while rotating a screen, onResume & onPause are called which cancel's it's request, and the
        // request fragment recreates the network request and replaces the old image.
        if(mTag !=null) {
            // Cancels only requests tagged with this instance's tag; clearing the tag afterwards
            // makes repeat calls no-ops and leaves requests made later by this instance untagged.
            mRequestQueue.cancelAll(mTag);
            mTag = null;
        }
    }

    /**
     * Send a request to login with an email and password. The result is delivered to the
     * given response handler.
     */
    public void logInWithCredentials(String email, String pass, String advertisingId, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user[email]", email);
        params.put("user[password]", pass);
        params.put("version", "v5");
        // The advertising id is optional and is sent only when known.
        if(advertisingId != null) {
            params.put("user[android_idfa]", advertisingId);
        }
        postPath(RouteDB.getPathFromKey("sessions"), params, responseHandler);
    }

    public void signUpWithDetails(String email, String name, String password, String birthday, String avatarUrl, String location, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user[email]", email.replace(" ", ""));
        params.put("user[username]", name.replace(" ", ""));
        params.put("user[password]", password);
        params.put("user[birthday]", birthday);
        params.put("user[location]", location);
        params.put("version", "v5");
        // Concatenating with "" turns the locale object into its string form.
        params.put("user[preferred_language]", ""+ Common.getApplicationLocale());
        if(avatarUrl != null) {
            params.put("photo_url", avatarUrl);
        }
        // Uses a fixed path with getAbsoluteUrl, which gives the same URL that postPath would
        // build.
        post(APIClient.getAbsoluteUrl("/users.json"), params, responseHandler);
    }

    /**
     * Send a request to post a new zine with given image, name, description, type, max price and tags.
     */
    public void postNewZine(String image, String name, String description, String type, String price, String tags, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("zine[zine_type]", type);
        params.put("zine[name]", name);
        params.put("zine[description]", description);
        params.put("zine[max_price]", price);
        params.put("zine[external_image_url]", image);
        params.put("zine[tags]", tags);
        postPath(RouteDB.getPathFromKey("zines"), params, responseHandler);
    }

    /**
     * This method logs an event to the server when a push notification is opened
     */
    public void postTrackPushOpened(String trackingCode){
        RequestParams params = new RequestParams();
        params.put("t", trackingCode);
        // No response handler is passed, so nothing reacts to the result.
        postPath(RouteDB.getPathFromKey("push_opened_users"), params, null);
    }

    /**
     * Send a request to post a new poll with given choice images, description and tags.
     */
    public void postNewPoll(String[] image, String description, String tags, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // More than one image gives a multi_choice poll; one image (or none) gives a binary poll.
        if(image.length > 1) {
            params.put("poll[poll_type]", "multi_choice");
        } else {
            params.put("poll[poll_type]", "binary");
        }
        params.put("poll[description]", description);
        params.put("poll[tags]", tags);
        for(int i=0; i < image.length; i++){
            // Each choice gets an indexed key, e.g. three images produce
            // poll[poll_choices_attributes][0..2][external_image_url].
            params.put("poll[poll_choices_attributes][" + i + "][external_image_url]", image[i]);
        }
        post(APIClient.getAbsoluteUrl("/polls.json"), params, responseHandler);
    }

    public void followZine(ZineModel zine, APIClientResponseHandler responseHandler) {
        // Follow and unfollow hit the same URL from the model and differ only by POST versus
        // DELETE; the note upvote and save pairs below work the same way.
        post(zine.followURL, null, responseHandler);
    }

    public void followPoll(PollModel poll, APIClientResponseHandler responseHandler) {
        post(poll.followUrl, null, responseHandler);
    }

    public void voteOnPoll(PollChoiceModel pollChoice, APIClientResponseHandler responseHandler) {
        post(pollChoice.voteUrl, null, responseHandler);
    }

    public void unfollowZine(ZineModel zine, APIClientResponseHandler responseHandler) {
        delete(zine.followURL, null, responseHandler);
    }

    public void unfollowPoll(PollModel poll, APIClientResponseHandler responseHandler) {
        delete(poll.followUrl, null, responseHandler);
    }

    public void upvoteNote(NoteModel note, APIClientResponseHandler responseHandler) {
        post(note.upvoteUrl, null, responseHandler);
    }

    public void unUpvoteNote(NoteModel note, APIClientResponseHandler responseHandler) {
        delete(note.upvoteUrl, null, responseHandler);
    }

    public void saveNote(NoteModel note, APIClientResponseHandler responseHandler) {
        post(note.saveUrl, null, responseHandler);
    }

    public void unSaveNote(NoteModel note, APIClientResponseHandler responseHandler) {
        delete(note.saveUrl, null, responseHandler);
    }


    public void followUser(UserModel user, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user_id", user.serverId);
        postPath(RouteDB.getPathFromKey("users_following"), params, responseHandler);
    }

    public void unFollowUser(UserModel user, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user_id", user.serverId);
        // DELETE requests carry their params in the query string, so user_id is appended to the
        // URL by buildParams.
        deletePath(RouteDB.getPathFromKey("users_following"), params, responseHandler);
    }

    /**
     * Sends a PUT request to the given disconnect url.
     */
    public void disconnectZine(String disconnectPath, APIClientResponseHandler responseHandler) {
        // disconnectPath is used as a full URL, since put does not add the base URL.
        put(disconnectPath, null, responseHandler);
    }

    public void updateTags(ArrayList<String> tags, ArrayList<String> removeTags, CurrentUserModel user, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Null or empty lists are left out, so a call with nothing to add or remove posts no
        // params.
        if (tags != null && !tags.isEmpty()) {
            params.put("tags", tags);
        }
        if (removeTags != null && !removeTags.isEmpty()) {
            params.put("remove_tags", removeTags);
        }
        post(user.followTagURL, params, responseHandler);
    }

    public void postNewNote(String path,
                            String productPageUrl,
                            String externalImageUrl,
                            String productName,
                            String contents,
                            String shopDomain,
                            String price,
                            String tags,
                            String currencyCode,
                            APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("note[product_page_url]", productPageUrl);
        if(externalImageUrl != null) {
            params.put("note[external_image_url]", externalImageUrl);
        }
        params.put("note[product_name]", productName);
        params.put("note[contents]", contents);
        params.put("note[shop_domain]", shopDomain);
        if(price != null) {
            // The price is reformatted by CurrencyHelper before sending.
            params.put("note[price]", CurrencyHelper.fixFormattingForApiRequest(price));
        }
        params.put("note[tags]", tags);
        // A currency code is sent only with a price; an explicit code wins, otherwise it is
        // derived from the translated currency symbol. For example price "12" with currencyCode
        // null sends the code matching that symbol.
        if(currencyCode != null && price != null) {
            params.put("note[currency_code]", currencyCode);
        } else if (price != null) {
            params.put("note[currency_code]", CurrencyHelper.currencyCode(Translations.getStringFromKey("currencySymbol")));
        }
        // path is a full URL here, because post is called directly rather than postPath.
        post(path, params, responseHandler);
    }

    public void postNewComment(String path, String contents, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("comment[contents]", contents);
        post(path, params, responseHandler);
    }

    public void getPagesForQuery(String queryText, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("query", queryText);
        getPath(RouteDB.getPathFromKey("v3_search_results"), params, responseHandler);
    }

    /**
     * Lazy loads the metadata for many items. This takes a path with the following format :
     * /api/metadata
     * and makes it look like this :
     * /api/metadata?ids[]=5&ids[]=6&ids[]=7
     * and sends a get request to it.
     *
     * @param metadataUrl - The metadata path, relative to the base url
     * @param modelList - The models whose metadata ids are requested
     */
    public void loadMetadata(String metadataUrl, ArrayList<ServerDataModel> modelList, APIClientResponseHandler responseHandler) {
        StringBuilder metadataBuilder = new StringBuilder(metadataUrl);
        // "?" is added unconditionally, so metadataUrl must not already hold a query string.
        metadataBuilder.append("?");

        for (ServerDataModel metaModel : modelList) {
            metadataBuilder.append("ids[]=");
            metadataBuilder.append(metaModel.getMetadataId());
            // Every id is followed by "&": ids 5 and 6 give "/api/metadata?ids[]=5&ids[]=6&", and
            // an empty list gives "/api/metadata?".
            metadataBuilder.append("&");
        }

        // getPath adds the base URL; no params are passed because the query was built by hand
        // above.
        getPath(metadataBuilder.toString(), null, responseHandler);
    }

    public void getRecommendedTags(APIClientResponseHandler responseHandler) {
        getPath("/users/recommended_tags.json", null, responseHandler);
    }

    public void getUser(String userPath, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // userPath is a full URL; for GET the version param is appended to the query string.
        params.put("version", "v5");
        get(userPath, params, responseHandler);
    }

    public void getTranslations(APIClientResponseHandler responseHandler) {
        String stringPath = RouteDB.getPathFromKey("strings");
        // The app locale is added as langCode only when not logged in; this assumes the route has
        // no query string yet.
        if(! isLoggedIn()) {
            stringPath = stringPath + "?langCode=" + Common.getApplicationLocale();
        }
        getPath(stringPath, null, responseHandler);
    }

    public void postOutboundClick(String slug, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("note-slug", slug);
        postPath(RouteDB.getPathFromKey("outbound"), params, responseHandler);
    }

    public void getAPIConfig(APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The version is an integer here, unlike the "v5" strings elsewhere; buildParams writes it
        // as "5".
        params.put("version", 5);
        getPath("/api.json", params, responseHandler);
    }

    public void getCurrentUser(APIClientResponseHandler responseHandler) {
        getPath(RouteDB.getPathFromKey("users"), null, responseHandler);
    }

    public void getFollowedTags(APIClientResponseHandler responseHandler) {
        getPath(RouteDB.getPathFromKey("users_followed_tags"), null, responseHandler);
    }

    /**
     * The URL is used as given and any params are appended to its query string.
     */
    public void getFeedFromURL(String url, RequestParams params, APIClientResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }

    public void getPollFromURL(String url, APIClientResponseHandler responseHandler) {
        get(url, null, responseHandler);
    }

    public void getZineFromURL(String url, APIClientResponseHandler responseHandler) {
        get(url, null, responseHandler);
    }

    public void getZineFromPath(String path, APIClientResponseHandler responseHandler) {
        getPath(path, null, responseHandler);
    }

    public void getPollFromPath(String path, APIClientResponseHandler responseHandler) {
        getPath(path, null, responseHandler);
    }

    public void getNoteFromURL(String url, APIClientResponseHandler responseHandler) {
        get(url, null, responseHandler);
    }

    public void getNoteFromPath(String path, APIClientResponseHandler responseHandler) {
        getPath(path, null, responseHandler);
    }

    public void loginWithFacebook(final String accessToken, String email, String advertisingId, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("email", email);
        params.put("request_type", "signup");
        params.put("r", "t");
        params.put("format", "json");
        params.put("version", "v5");
        if(advertisingId != null) {
            params.put("android_idfa", advertisingId);
        }
        postPath(RouteDB.getPathFromKey("auth_facebook_mobile"), params, responseHandler);
    }

    public void loginWithGoogle(String googleCode, String advertisingId, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("code", googleCode);
        params.put("format", "json");
        params.put("version", "v5");
        if(advertisingId != null) {
            params.put("android_idfa", advertisingId);
        }
        postPath(RouteDB.getPathFromKey("auth_google_callback"), params, responseHandler);
    }

    public void disconnectFromGoogle(String email, String password, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("service", "google");
        params.put("user[email]", email);
        params.put("user[password]", password);
        putPath(RouteDB.getPathFromKey("disconnect_users"), params, responseHandler);
    }

    /**
     * Each nullable argument is sent only when non-null, so callers can update single fields.
     */
    public void updateUserPreferences(String username, String location, String avatarUrl, String preferredLanguage, Boolean showLocalContent, APIClientResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        if(username != null) {
            params.put("user[username]", username);
        }

        if (location != null) {
            params.put("user[location]", location);
        }

        if(avatarUrl != null) {
            params.put("photo_url", avatarUrl);
            // The local avatar is updated right away, before the server answers and whatever its
            // outcome.
            CurrentUserModel.setUserAvatar(avatarUrl);
        }
        if(preferredLanguage != null) {
            params.put("user[preferred_language]", preferredLanguage);
        }
        if(showLocalContent != null) {
            // The Boolean is unboxed only after the null check; null means the setting is not
            // sent.
            params.put("user[show_local_content]", showLocalContent.booleanValue());
        }
        params.put("version", "v5");
        putPath("/users.json", params, responseHandler);
    }

    public void updateUserNotificationPreferences(List<SettingsNotificationsFragment.NotificationToggleListItem> notificationItems, APIClientResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        //Iterates over all notificaiton items and gets the value of each one (is the button turned on?)
        for (SettingsNotificationsFragment.NotificationToggleListItem item : notificationItems) {
            // Only entries of type ITEM are cast and sent; every other entry type is skipped,
            // which keeps the cast from failing.
            if(item.getNotificationItemType() == NotificationItemType.ITEM) {
                SettingsNotificationsFragment.NotificationToggleContentItem notificationToggleContentItem = (SettingsNotificationsFragment.NotificationToggleContentItem) item;
                // Each toggle becomes user[<paired key>] with true or false from its switch state.
                params.put("user[" + notificationToggleContentItem.getPairedJsonKey() + "]", notificationToggleContentItem.isEnabled());
            }
        }
        //Then sends it using a PUT request to /users.json
        putPath("/users.json", params, responseHandler);
    }

    public void sendUserFeedback(CurrentUserModel currentUser, String message, int rating, APIClientResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        if(message != null) {
            params.put("message", message);
        }
        // A fixed app version string is sent with every feedback.
        params.put("android_version", "1.8.12");
        params.put("rating", rating);
        post(currentUser.feedbackUrl, params, responseHandler);
    }

    public void getCuratedTags(APIClientResponseHandler responseHandler) {
        getPath(RouteDB.getPathFromKey("curated_top_tags"), null, responseHandler);
    }

    public void getTrendingTags(APIClientResponseHandler responseHandler) {
        getPath(RouteDB.getPathFromKey("trending_tags"), null, responseHandler);
    }

    public void getSuggestedTags(String topic, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("searchTerm", topic);
        getPath(RouteDB.getPathFromKey("tags"), params, responseHandler);
    }

    public void getUsernameUniqueness(String name, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user[username]", name);
        getPath(RouteDB.getPathFromKey("users_check_uniqueness"), params, responseHandler);
    }

    /**
     * Shares the uniqueness route with getUsernameUniqueness and differs only in which user field
     * is checked.
     */
    public void getEmailUniqueness(String email, APIClientResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user[email]", email);
        getPath(RouteDB.getPathFromKey("users_check_uniqueness"), params, responseHandler);
    }

    public void deleteItemFromUrl(String itemUrl, APIClientResponseHandler responseHandler) {
        delete(itemUrl, null, responseHandler);
    }

    public void flagItem(String path, APIClientResponseHandler responseHandler) {
        post(path, null, responseHandler);
    }

    /**
     * The four path helpers turn a relative path into an absolute URL and pass it to the matching
     * method helper.
     */
    protected void getPath(String path, RequestParams params, APIClientResponseHandler responseHandler) {
        get(getAbsoluteUrl(path), params, responseHandler);
    }

    protected void putPath(String path, RequestParams params, APIClientResponseHandler responseHandler) {
        put(getAbsoluteUrl(path), params, responseHandler);
    }

    protected void postPath(String path, RequestParams params, APIClientResponseHandler responseHandler) {
        post(getAbsoluteUrl(path), params, responseHandler);
    }

    protected void deletePath(String path, RequestParams params, APIClientResponseHandler responseHandler) {
        delete(getAbsoluteUrl(path), params, responseHandler);
    }

    protected void get(String url, RequestParams params, APIClientResponseHandler responseHandler) {
        // GET puts its params into the query string and still passes them on to createRequest.
        if(params != null) {
            url = buildParams(url, params);
        }
        createRequest(Request.Method.GET, url, params, responseHandler);
    }

    protected void put(String url, RequestParams params, APIClientResponseHandler responseHandler) {
        // PUT and POST leave the URL unchanged and give the params to JsonRequest.
        createRequest(Request.Method.PUT, url, params, responseHandler);
    }

    protected void post(String url, RequestParams params, APIClientResponseHandler responseHandler) {
        createRequest(Request.Method.POST, url, params, responseHandler);
    }
    
    protected void delete(String url, RequestParams params, APIClientResponseHandler responseHandler) {
        if(params != null) {
            url = buildParams(url, params);
        }
        createRequest(Request.Method.DELETE, url, params, responseHandler);
    }

    /*
     * this method consturcts a url with the given params.
     * For example, for a given url https://host.example.
     * When params are used , this converts it into https://host.example?key1=value1&key2=value2
     */
    protected String buildParams(String url, @NonNull RequestParams params) {
        StringBuilder sb = new StringBuilder(url);
        if(!url.contains("?")) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        // Every pair is followed by "&", so the result always ends with "&", or with the bare
        // separator when params is empty.
        for(String key: params.getParams().keySet()) {
            sb.append(key).append("=");
            // Each value is made into text with String.valueOf and percent-encoded with
            // Uri.encode, while keys such as user[email] are appended without encoding.
            sb.append(Uri.encode(String.valueOf(params.getParams().get(key))));
            sb.append("&");
        }
        return sb.toString();
    }

    private void createRequest(int method, String url, RequestParams params, APIClientResponseHandler responseHandler) {
        // In synchronous mode the handler works as a Future: the request is queued and the calling
        // thread waits up to 30 seconds for the result. Volley's default delivery posts results to
        // the main thread, so waiting there would run out the full timeout.
        if(synchronous) {
            JsonRequest jr = new JsonRequest(method, url, params, responseHandler);
            mRequestQueue.add(jr);
            try {
                responseHandler.get(30, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // Interruptions, execution errors and timeouts are only printed, so the caller
                // returns normally even without a result.
                e.printStackTrace();
            }
        }
		else {
            JsonRequest jr = new JsonRequest(method, url, params, responseHandler);
            // The tag makes this request cancellable through cancelAll on this instance.
            jr.setTag(mTag);
            mRequestQueue.add(jr);
	    }
    }
}
