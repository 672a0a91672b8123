/*
 * Builds a comment record from a server JSON object by walking its keys and copying the known ones
 * into public fields, with a nested UserModel for the author. A JSON error on any key stops the
 * walk, so later keys are never read and isValid stays unset; the failure is logged through
 * StandardTracker. getFormattedTime prefers the server's ready-made relative time and otherwise
 * formats the raw timestamp once and reuses that result.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.Common;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class CommentModel extends ServerDataModel {
    public String url;
    public String contents;
    public String createdAt;
    public String systemComment;
    public UserModel creator;
    public String flagUrl;
    private String cachedFormattedTimestamp;

    /**
     * The no-argument form still creates an empty creator so callers reading creator fields don't
     * hit null; the JSON form only sets creator when a "user" key is present.
     */
    public CommentModel() {
        this.creator = new UserModel();
    }

    public CommentModel(JSONObject commentObj) {
        super(commentObj);

        try {
            Iterator<String> keys = commentObj.keys();

            // Keys not named in the switch are skipped, and each case writes its own field, so key
            // order does not change the result.
            while(keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "server_id":
                        this.serverId = commentObj.getString(key);
                        break;
                    case "created_at":
                        this.timestamp = commentObj.getString(key);
                        break;
                    case "time_ago_abbrev":
                        this.createdAt = commentObj.getString(key);
                        break;
                    case "contents":
                        this.contents = commentObj.getString(key);
                        break;
                    case "comment_url":
                        this.url = commentObj.getString(key);
                        break;
                    case "systemComment":
                        this.systemComment = commentObj.getString(key);
                        break;
                    case "user":
                        JSONObject creatorObj = commentObj.getJSONObject(key);
                        this.creator = new UserModel(creatorObj);
                        break;
                    case "flag_url":
                        this.flagUrl = commentObj.getString(key);
                        break;
                }
            }

            // Reached only when every key read succeeded.
            this.isValid = true;
        } catch (JSONException e) {
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(e);
        }
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.Comment;
    }

    @Override
    public String getMetadataId() {
        // Comments carry no metadata id, unlike NoteModel, which returns its serverId.
        return null;
    }

    /**
     * With createdAt "2h" this returns "2h". With createdAt null or "", the timestamp is formatted
     * on the first call and the cached string is returned afterwards, so a later change to
     * timestamp is not reflected.
     */
    public String getFormattedTime() {
        if (TextUtils.isEmpty(this.createdAt)) {
            if (this.cachedFormattedTimestamp == null) {
                this.cachedFormattedTimestamp = Common.getFormattedTimestamp(this.timestamp);
            }

            return this.cachedFormattedTimestamp;
        } else {
            return this.createdAt;
        }
    }
}
