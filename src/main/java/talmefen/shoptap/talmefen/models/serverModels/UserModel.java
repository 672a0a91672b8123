/*
 * Builds a user from a server JSON object. Profile fields such as name, avatar, location and
 * username are kept on the object. The friend flag, follower count and followed count are stored
 * in MetadataDB under serverId, so any two models with the same serverId share them. Each setter
 * reads the other two values back and rewrites the whole row with avatarURL. toggleIsFriend
 * changes that local state at once and queues a FollowUserJob. isCurrentUser and the URL builders
 * work from serverId or url.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.jobs.FollowUserJob;
import talmefen.shoptap.talmefen.networking.APIClient;

public class UserModel extends ServerDataModel {
    private static final String HUNT_GOD_SLUG = "uQQERT";

    public String displayName;
    public String avatarURL;
    public String location;
    public String username;

    public boolean isPublicLocation;

    public UserModel() {

    }

    public UserModel(JSONObject data) {
        super(data);

        try {
            Iterator<String> dataIterator = data.keys();
            // serverId is read before the key loop because the metadata setters called inside the
            // loop store rows under serverId.
            if (data.has("server_id")) {
                serverId = data.getString("server_id");
            }
            while (dataIterator.hasNext()) {
                String key = dataIterator.next();

                switch (key) {
                    case "url":
                        url = data.getString(key);
                        break;
                    case "display_name":
                        displayName = data.getString(key);
                        break;
                    case "avatar":
                        avatarURL = data.getString(key);
                        break;
                    case "is_friend":
                        setIsFriend(data.getBoolean(key));
                        break;
                    case "followers_count":
                        setFollowersCount(data.getInt("followers_count"));
                        break;
                    case "users_followed_count":
                        setFollowedCount(data.getInt("users_followed_count"));
                        break;
                    case "location":
                        location = data.getString(key);
                        break;
                    case "username":
                        username = data.getString(key);
                        break;
                    case "public_location":
                        isPublicLocation = data.getBoolean(key);
                }
            }
            // A user counts as valid only when the payload carried a url; serverId alone is not
            // enough.
            if (url != null) {
                isValid = true;
            }
        } catch (JSONException ex) {
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(ex);
        }
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.User;
    }

    @Override
    public String getMetadataId() {
        return serverId;
    }

    public boolean isFriend() {
        return MetadataDB.getUserFollowed(serverId);
    }

    public void setIsFriend(boolean isFriend) {
        MetadataDB.setUserMetadata(serverId, isFriend, getFollowersCount(), getFollowedCount(), avatarURL);
    }

    public void setFollowersCount(int followersCount) {
        MetadataDB.setUserMetadata(serverId, isFriend(), followersCount, getFollowedCount(), avatarURL);
    }

    public int getFollowersCount() {
        return MetadataDB.getUserFollowersCount(serverId);
    }

    public void setFollowedCount(int followedCount) {
        MetadataDB.setUserMetadata(serverId, isFriend(), getFollowersCount(), followedCount, avatarURL);
    }

    public int getFollowedCount() {
        return MetadataDB.getUsersFollowedCount(serverId);
    }

    public void toggleIsFriend() {
        boolean isFriend = !isFriend();
        // The flag is written before the count changes, so setFollowersCount reads the new flag
        // when it rewrites the row. It then moves the count by one, for example 10 becomes 11 on
        // follow.
        setIsFriend(isFriend);

        MainApplication.getJobManager().addJobInBackground(new FollowUserJob(this, isFriend));

        if (isFriend) {
            setFollowersCount(getFollowersCount() + 1);
        } else {
            setFollowersCount(getFollowersCount() - 1);
        }
    }

    @Override
    public void applyMetadata(JSONObject data) {
        super.applyMetadata(data);
        try {
            Iterator<String> dataIterator = data.keys();
            while (dataIterator.hasNext()) {
                String key = dataIterator.next();

                switch (key) {
                    case "liked":
                        // The metadata key "liked" sets the friend flag for users.
                        setIsFriend(data.getBoolean(key));
                        break;
                }
            }
        } catch (Exception ex) {
            StandardTracker.logException(ex);
        }
    }

    public boolean isCurrentUser() {
        if (this instanceof CurrentUserModel) {
            return true;
        }

        CurrentUserModel currentUserModel = MainApplication.getCurrentUser();

        // The current user has neither an id nor a url, so nothing can match.
        if (currentUserModel.serverId == null && currentUserModel.url == null) {
            return false;
        } else if (currentUserModel.serverId != null && serverId != null) {
            return currentUserModel.serverId.equals(serverId);
        } else if (currentUserModel.serverId != null) {
            if (url == null) {
                return false;
            }
            // When only the current user has an id, the url is split into tokens and checked for
            // that id as a whole token. For example, with id "abc", ".../users/abc?x=1" splits
            // into pieces that include "abc", which gives true; "abcd" would not match.
            return Arrays.asList(url.split("[/?&=#.]")).contains(currentUserModel.serverId);
        } else {
            // When the current user has no serverId, the two urls are compared exactly.
            return currentUserModel.url.equals(url);
        }
    }

    public boolean isTheOfficialHuntGodUser() {
        if (serverId != null) {
            return serverId.equals(HUNT_GOD_SLUG);
        } else {
            // Without a serverId, the match falls back to a substring test on the url.
            return url.contains(HUNT_GOD_SLUG);
        }
    }

    public String getAvatarURL() {
        // For the current user, a temporary avatar set on CurrentUserModel takes precedence over
        // the parsed avatar.
        if (isCurrentUser() && CurrentUserModel.temporaryAvatarUrl != null) {
            return CurrentUserModel.temporaryAvatarUrl;
        } else {
            return avatarURL;
        }
    }

    public String getZinesStartedUrl() {
        // Each list URL joins a RouteDB path with a query on serverId. For a path P this gives
        // "P?slug=ID" here, and APIClient then makes it absolute.
        return APIClient.getAbsoluteUrl(String.format("%s?slug=%s", RouteDB.getPathFromKey("users_zines"), serverId));
    }

    public String getNotesAddedUrl() {
        return APIClient.getAbsoluteUrl(String.format("%s?user_id=%s", RouteDB.getPathFromKey("users_notes"), serverId));
    }

    public String getZinesFollowedUrl() {
        return APIClient.getAbsoluteUrl(String.format("%s?slug=%s", RouteDB.getPathFromKey("users_stars"), serverId));
    }

    public String getNotesSavedUrl() {
        return APIClient.getAbsoluteUrl(String.format("%s?user_id=%s", RouteDB.getPathFromKey("users_likes"), serverId));
    }

    public String getFriendsFollowingUrl() {
        return APIClient.getAbsoluteUrl(String.format("%s?user_id=%s", RouteDB.getPathFromKey("users_following"), serverId));
    }

    public String getFriendsFollowersUrl() {
        return APIClient.getAbsoluteUrl(String.format("%s?user_id=%s", RouteDB.getPathFromKey("users_followers"), serverId));
    }

    public String getSharingUrl(String shortCode) {
        // shortCode and serverId are packed into the c parameter after "U" and "p". For example,
        // shortCode "ab" and serverId "42" give base + "/sharing?c=Uabp42".
        return String.format("%s/sharing?c=U%sp%s", AppConfig.getBaseUrl(), shortCode, serverId);
    }
}
