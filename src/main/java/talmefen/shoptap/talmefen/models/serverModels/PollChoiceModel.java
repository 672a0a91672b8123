/*
 * Parses one poll choice from server JSON into its text, image, vote count, vote URL and whether
 * the user already voted for it. Unlike the other models, the JSON constructor does not pass the
 * object to a super constructor and never sets isValid. A JSON error only prints a stack trace,
 * and the fields read before it are kept. The choice reports no metadata id.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.ServerModelType;

public class PollChoiceModel extends ServerDataModel {
    public String choiceText;
    public String imageUrl;
    public int voteCount;
    public String voteUrl;
    public boolean userVotedForThisItem;

    public PollChoiceModel() {

    }

    /**
     * Fields whose keys are missing keep Java defaults: null strings, zero votes and false for the
     * voted flag.
     */
    public PollChoiceModel(JSONObject metadataObj) {
        try {
            Iterator<String> keys = metadataObj.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                switch (key) {
                    case "server_id":
                        this.serverId = metadataObj.getString(key);
                        break;
                    case "choice_text":
                        this.choiceText = metadataObj.getString(key);
                        break;
                    case "image_url":
                        this.imageUrl = metadataObj.getString(key);
                        break;
                    case "vote_count":
                        this.voteCount = metadataObj.getInt(key);
                        break;
                    case "vote_url":
                        this.voteUrl = metadataObj.getString(key);
                        break;
                    case "has_voted_before":
                        this.userVotedForThisItem = metadataObj.getBoolean(key);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.PollChoice;
    }

    @Override
    public String getMetadataId() {
        return null;
    }
}
