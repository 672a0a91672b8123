/*
 * Moves to the feed activity with a content filter and JSONObject data.
 */
package talmefen.shoptap.talmefen.interfaces;

import org.json.JSONObject;

public interface FeedActivityTransition {
    void transitionToFeedActivity(String contentFilter, JSONObject data);
}
