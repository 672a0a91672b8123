/*
 * Parses a zine JSON object into display fields, image sizes and colour, a nested creator
 * UserModel, the notes that pass validation, and tags. The zine_type code is mapped to one of the
 * TYPE view ids. The follow flag and follower count are not kept on the object: they live in
 * MetadataDB under serverId, and the getters and setters read and write there. toggleIsFollowed
 * adjusts the count, flips the flag and queues a FollowZineJob. applyMetadata applies only to a
 * payload with the same server_id. The count strings take their words from Translations.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.graphics.Color;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.jobs.FollowZineJob;
import talmefen.shoptap.talmefen.models.Translations;

public class ZineModel extends ServerDataModel {
    // The frontend code uses a specific zine type id, derived from the zine type code, to figure out which view to use
    // Translation of the above happens in getZineTypeId
    public static final int TYPE_GOES_WITH_THIS = 1001;
    public static final int TYPE_SIMILAR_TO_THIS = 1000;
    public static final int TYPE_STYLE_TO_THIS = 1003;
    public static final int TYPE_THIS_EXACTLY = 1002;
    // Used when the server doesn't provide feed and detail view image size
    public static int DEFAULT_IMAGE_SIZE = 300;

    public String title;

    public ArrayList<NoteModel> notes = new ArrayList<>();
    public ArrayList<TagModel> tags = new ArrayList<>();
    public String description;
    /**
     * The -1 marks a payload without finds_count; getNumFollowsAndFindsString clamps it to 0 for
     * display.
     */
    public int numFinds = -1;
    public String imageUrl;
    public String zineTypeCode;
    public int zineTypeId;
    public String addFindURL;
    public String followURL;
    public String flagURL;
    public String disconnectURL;
    public String createdAt;
    public String feedImageURL;
    public UserModel creator;
    public int feedImageWidth;
    public int feedImageHeight;
    public int detailImageWidth;
    public int detailImageHeight;
    public int calFeedHeight = -1;
    /**
     * This stays 0 when the key is absent; only an explicit null yields Color.WHITE.
     */
    public int imageColor;
    public String maxPrice;

    public ZineModel() {

    }

    public ZineModel(JSONObject data) {
        super(data);

        try {
            Iterator<String> dataIterator = data.keys();
            if (data.has("server_id")) {
                // serverId must be set before the loop because the followers_count case writes to
                // MetadataDB under it.
                serverId = data.getString("server_id");
            }
            while (dataIterator.hasNext()) {
                String key = dataIterator.next();

                switch (key) {
                    case "url":
                        url = data.getString(key);
                        break;
                    case "description":
                        description = data.getString(key);
                        break;
                    case "max_price":
                        if (!data.isNull(key)) {
                            maxPrice = data.getString(key);
                        }
                        break;
                    case "image_url":
                        imageUrl = data.getString(key);
                        break;
                    case "name":
                        title = data.getString(key);
                        break;
                    case "finds_count":
                        // The value goes through getString and parseInt, so both "7" and 7 are
                        // accepted. Non-numeric text throws NumberFormatException, which the
                        // JSONException catch does not handle.
                        numFinds = Integer.parseInt(data.getString(key));
                        break;
                    case "followers_count":
                        setFollowersCount(Integer.parseInt(data.getString(key)));
                        break;
                    case "zine_type":
                        zineTypeCode = data.getString(key);
                        // The type id is derived here as soon as the code is read; see
                        // getZineTypeId.
                        zineTypeId = getZineTypeId(this.zineTypeCode);
                        break;
                    case "user": {
                        JSONObject userJson = data.getJSONObject(key);
                        // The creator is parsed with the UserModel constructor, which also writes
                        // the creator's follow metadata.
                        creator = new UserModel(userJson);
                    }
                    break;
                    case "feed_image_width":
                        if (!data.isNull(key)) {
                            // An explicit null falls back to DEFAULT_IMAGE_SIZE, but a missing key
                            // leaves the width at 0; the same holds for the other three size
                            // fields.
                            feedImageWidth = data.getInt(key);
                        } else {
                            feedImageWidth = DEFAULT_IMAGE_SIZE;
                        }
                        break;
                    case "feed_image_height":
                        if (!data.isNull(key)) {
                            feedImageHeight = data.getInt(key);
                        } else {
                            feedImageHeight = DEFAULT_IMAGE_SIZE;
                        }
                        break;
                    case "image_color":
                        if (!data.isNull(key)) {
                            imageColor = UIHelper.getColorFromString(data.getString(key));
                        } else {
                            imageColor = Color.WHITE;
                        }
                        break;
                    case "image_width":
                        if (!data.isNull(key)) {
                            detailImageWidth = data.getInt(key);
                        } else {
                            detailImageWidth = DEFAULT_IMAGE_SIZE;
                        }
                        break;
                    case "image_height":
                        if (!data.isNull(key)) {
                            detailImageHeight = data.getInt(key);
                        } else {
                            detailImageHeight = DEFAULT_IMAGE_SIZE;
                        }
                        break;
                    case "add_find_url":
                        addFindURL = data.getString(key);
                        break;
                    case "star_url":
                        followURL = data.getString(key);
                        break;
                    case "flag_url":
                        flagURL = data.getString(key);
                        break;
                    case "disconnect_url":
                        disconnectURL = data.getString(key);
                        break;
                    case "time_ago_abbrev":
                        createdAt = data.getString(key);
                        break;
                    case "feed_image_url":
                        feedImageURL = data.getString(key);
                        break;
                    case "created_at":
                        timestamp = data.getString(key);
                        break;
                    case "notes":
                        JSONArray notesJson = data.getJSONArray(key);
                        for (int i = 0; i != notesJson.length(); i++) {
                            NoteModel note = new NoteModel(notesJson.getJSONObject(i));
                            // Notes that fail NoteModel.isValid are dropped, so notes.size() can
                            // be smaller than the JSON array. Tags are kept without a check.
                            if (note.isValid()) {
                                notes.add(note);
                            }
                        }
                        break;
                    case "tags":
                        JSONArray tagsJson = data.getJSONArray(key);
                        for (int i = 0; i != tagsJson.length(); i++) {
                            TagModel tag = new TagModel(tagsJson.getJSONObject(i));
                            tags.add(tag);
                        }
                        break;
                }
                // This is checked after every key, so the zine becomes valid once url has been
                // seen and stays valid.
                if (url != null) {
                    isValid = true;
                }
            }


        } catch (JSONException ex) {
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(ex);
        }
    }

    @NonNull
    public String getNumFollowsAndFindsString() {
        String numFollowsNumFinds = "";
        try {
            // Negative counts show as 0. For example, 5 followers and 3 finds give "5 • 3 " plus
            // the plural text; 1 find uses the singular. A numFinds of -1 gives "0 " with the
            // singular text, because it is neither above 1 nor equal to 0.
            String findsString = String.format("%d ", Math.max(this.numFinds, 0));
            // Plural for zero or several finds, singular otherwise
            if (numFinds > 1 || numFinds == 0) {
                findsString += Translations.getStringFromKey("zineNotesCountPlural");
            } else {
                findsString += Translations.getStringFromKey("zineNotesCount");
            }
            // If this throws NullPointerException, the catch below returns the empty string set
            // above.
            numFollowsNumFinds = String.format("%d \u2022 %s", getFollowersCount(), findsString);
        } catch (NullPointerException e) {
            // Do nothing
        }
        return numFollowsNumFinds;
    }

    public String getFeedType() {
        return Translations.getStringFromKey("feedTypeForZine");
    }

    public String getNumFindsString() {
        final StringBuilder feedType = new StringBuilder();
        // Unlike the method above, zero finds produce only the zineNeedsHelp text with no number.
        // Negative values fall to the singular branch and are printed as they are.
        if (numFinds > 1) {
            feedType.append(String.valueOf(numFinds))
                    .append(" ")
                    .append(Translations.getStringFromKey("zineNotesCountPlural"));
        } else if (numFinds == 0) {
            feedType.append(Translations.getStringFromKey("zineNeedsHelp"));
        } else {
            feedType.append(String.valueOf(numFinds))
                    .append(" ")
                    .append(Translations.getStringFromKey("zineNotesCount"));
        }
        return feedType.toString();
    }

    @Override
    public String getMetadataId() {
        return serverId;
    }

    public int getFeedTypeColor() {
        return R.color.hunt_tiffany;
    }

    // Changing the zine type code to one of the above consts for the frontend
    private int getZineTypeId(String zineTypeCode) {
        // A null or unrecognised code returns 0, which matches none of the TYPE constants.
        int type = 0;
        // If the server could send valid json without the code
        if (zineTypeCode != null) {
            switch (zineTypeCode) {
                case "more":
                case "for_less":
                    type = ZineModel.TYPE_SIMILAR_TO_THIS;
                    break;
                case "goes_with":
                    type = ZineModel.TYPE_GOES_WITH_THIS;
                    break;
                case "exact":
                    type = ZineModel.TYPE_THIS_EXACTLY;
                    break;
                case "style_me":
                    type = ZineModel.TYPE_STYLE_TO_THIS;
                    break;
            }
        }
        return type;
    }

    public String getSharingUrl() {
        // For example, serverId "42" gives base + "/sharing?c=Zzu42".
        return String.format("%s/sharing?c=Zzu%s", AppConfig.getBaseUrl(), serverId);
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.Zine;
    }


    public int getFollowersCount() {
        return MetadataDB.getZineFollowCount(serverId);
    }

    public boolean isFollowed() {
        return MetadataDB.getZineFollowed(serverId);
    }

    public void setFollowersCount(int starCount) {
        // This rewrites both values, keeping the current followed flag and replacing the count.
        MetadataDB.setZineMetadata(this.serverId, isFollowed(), starCount);
    }

    public void setIsFollowed(boolean isFollowed) {
        boolean currentValue = isFollowed();
        // The row is written only when the flag actually changes; the stored count is carried
        // over.
        if (currentValue != isFollowed) {
            MetadataDB.setZineMetadata(this.serverId, isFollowed, this.getFollowersCount());
        }
    }

    public void toggleIsFollowed() {
        // The count is adjusted from the old flag before that flag is flipped. For example, an
        // unfollowed zine with 4 followers goes to 5, then becomes followed.
        if (isFollowed()) {
            setFollowersCount(getFollowersCount() - 1);
        } else {
            setFollowersCount(getFollowersCount() + 1);
        }

        boolean isFollowed = !isFollowed();
        setIsFollowed(isFollowed);

        // The job receives the new state, and the server is updated in the background after the
        // local change.
        MainApplication.getJobManager().addJobInBackground(new FollowZineJob(this, isFollowed));
    }

    @Override
    public void applyMetadata(JSONObject data) {
        super.applyMetadata(data);

        try {
            // Metadata is applied only when its server_id matches this zine. A missing server_id,
            // or a null serverId here, throws, and the catch below logs the exception.
            if (this.serverId.equals(data.getString("server_id"))) {
                Iterator<String> dataIterator = data.keys();
                while (dataIterator.hasNext()) {
                    String key = dataIterator.next();

                    switch (key) {
                        case "liked":
                            // For zines, the metadata key "liked" sets the followed flag.
                            setIsFollowed(data.getBoolean(key));
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            StandardTracker.logException(ex);
        }
    }
}
