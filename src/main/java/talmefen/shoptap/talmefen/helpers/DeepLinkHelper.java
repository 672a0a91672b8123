/*
 * Routes a deep-link string to a screen through the BrowseTransitionListener. handleDeeplink picks
 * a handler by plain substring checks, tested in a fixed order. The zine, poll, note and user
 * handlers first force a ".json" suffix onto the link. They then fetch the record asynchronously
 * through APIClient, wrap the JSON response in a model and pass it to the listener. Tag links are
 * parsed locally without a request, and other links starting with "http" go to the listener as a
 * web address. A failed fetch only logs a warning.
 */
package talmefen.shoptap.talmefen.helpers;

import android.net.Uri;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.StandardActivityListener;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class DeepLinkHelper {
    /**
     * The listener is called only from the success callback, so the detail page is pushed after
     * the request finishes, not during this call.
     */
    public static void pushZineDeeplink(String link, APIClient apiClient, final BrowseTransitionListener listener, StandardActivityListener standardActivityListener) {
        // Normalizes the path before the request, e.g. "/the-hunt/5?ref=a" becomes
        // "/the-hunt/5.json?ref=a".
        final String resolvedLink = ensureJSONInDeepLink(link);
        apiClient.getZineFromPath(resolvedLink, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ZineModel zineModel = new ZineModel(response);
                listener.pushZineDetailPage(zineModel);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                // The user sees nothing on failure; only the resolved link is logged under the tag
                // "browse".
                Log.w("browse", "failed to load deeplink:" + resolvedLink);
            }
        });
    }

    /**
     * Same flow as the zine handler, but it fetches a poll and pushes the continuous poll detail
     * fragment.
     */
    public static void pushPollDeeplink(String link, APIClient apiClient, final BrowseTransitionListener listener, StandardActivityListener standardActivityListener) {
        final String resolvedLink = ensureJSONInDeepLink(link);
        apiClient.getPollFromPath(resolvedLink, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                PollModel pollModel = new PollModel(response);
                listener.pushContinuousPollDetailFragment(pollModel);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.w("browse", "failed to load deeplink:" + resolvedLink);
            }
        });
    }

    /**
     * Same flow as the zine handler, but it fetches a note and pushes its detail page.
     */
    public static void pushNoteDeeplink(String link, APIClient apiClient, final BrowseTransitionListener listener, StandardActivityListener standardActivityListener) {
        final String resolvedLink = ensureJSONInDeepLink(link);
        apiClient.getNoteFromPath(resolvedLink, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                NoteModel noteModel = new NoteModel(response);
                listener.pushNoteDetailPage(noteModel);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.w("browse", "failed to load deeplink:" + resolvedLink);
            }
        });
    }

    public static void pushUserDeeplink(String link, APIClient apiClient, final BrowseTransitionListener listener, StandardActivityListener standardActivityListener) {
        final String resolvedLink = ensureJSONInDeepLink(link);
        // Unlike the other three fetches, the user request takes an absolute URL, built from the
        // resolved link by APIClient.getAbsoluteUrl.
        apiClient.getUser(APIClient.getAbsoluteUrl(resolvedLink), new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                UserModel userModel = new UserModel(response);
                listener.pushProfileForUser(userModel);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.w("browse", "failed to load deeplink:" + resolvedLink);
            }
        });
    }

    public static void pushTagDeeplink(String link, BrowseTransitionListener listener) {
        Uri u = Uri.parse(link);
        String tag = u.getEncodedPath();
        //if it is an actual web tag, then just chop off extraneous info before displaying
        if (tag.contains("tags/")) {
            // The path is the encoded form, so an escaped space such as "%20" is not a literal
            // space and survives the space removal.
            tag = tag.substring(tag.indexOf("tags/") + "tags/".length()).replace("hashtag", "").replace(" ", "");
        }
        // A path without "tags/" is prefixed whole, leading slash included, so "/shoes" becomes
        // "#/shoes".
        tag = "#" + tag;

        Integer index = null;
        String indexString = u.getQueryParameter("index");
        // StringUtils.isNumeric accepts digits only, so "-1" or "" leaves the index null, while a
        // digit string beyond the int range makes Integer.valueOf throw NumberFormatException.
        if (indexString != null && StringUtils.isNumeric(indexString)) {
            index = Integer.valueOf(indexString);
        }
        if (index == null) {
            listener.pushTagSearchPage(tag);
        } else {
            listener.pushTagSearchPage(tag, index);
        }
    }

    public static void openWebPage(String link, BrowseTransitionListener listener) {
        listener.pushWebAddress(link);
    }

    /**
     * Each check matches anywhere in the URL and the first match wins, so a URL containing both
     * "polls" and "users" goes to the poll handler. A null URL, or one that matches no keyword and
     * does not start with "http", does nothing.
     */
    public static void handleDeeplink(String deeplinkUrl, APIClient apiClient, BrowseTransitionListener listener, StandardActivityListener standardActivityListener) {
        if (deeplinkUrl != null) {
            if (deeplinkUrl.contains("the-hunt")) {
                pushZineDeeplink(deeplinkUrl, apiClient, listener, standardActivityListener);
            } else if (deeplinkUrl.contains("polls")) {
                pushPollDeeplink(deeplinkUrl, apiClient, listener, standardActivityListener);
            } else if (deeplinkUrl.contains("finds")) {
                pushNoteDeeplink(deeplinkUrl, apiClient, listener, standardActivityListener);
            } else if (deeplinkUrl.contains("users")) {
                pushUserDeeplink(deeplinkUrl, apiClient, listener, standardActivityListener);
            } else if (deeplinkUrl.contains("tags")) {
                pushTagDeeplink(deeplinkUrl, listener);
            } else if (deeplinkUrl.startsWith("http")){
                openWebPage(deeplinkUrl, listener);
            }
        }
    }

    /**
     * A link that already contains ".json" anywhere, or is null, is returned unchanged.
     * String.replace rewrites every "?", so "/finds/7?a=1" becomes "/finds/7.json?a=1", and a link
     * without "?" just gets ".json" appended.
     */
    private static String ensureJSONInDeepLink(String link) {
        if (link != null && !link.contains(".json")) {
            if (link.contains("?")) {
                link = link.replace("?", ".json?");
            } else {
                link += ".json";
            }
        }
        return link;
    }
}
