/*
 * Parses a poll from server JSON or from a metadata cursor row, and answers the UI's questions
 * about it, such as labels, colors and whether the user may vote. Vote count, follower count and
 * the voted and followed flags are not kept in fields. Every getter and setter for them goes to
 * MetadataDB keyed by serverId, so all instances of the same poll share one state. The JSON
 * constructor writes those values into MetadataDB while parsing. The toggle methods and delete
 * change local state at once, then queue a background job to tell the server.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.database.Cursor;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.jobs.DeleteItemJob;
import talmefen.shoptap.talmefen.jobs.FollowPollJob;
import talmefen.shoptap.talmefen.jobs.VoteOnPollJob;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClient;

public class PollModel extends ServerDataModel {
    public int           numberOfAnonymousVotes;
    public String        feedImageUrl;
    public int           feedImageWidth;
    public int           feedImageHeight;
    public int           imageColor;
    public String        question;
    public String        description;
    public String        createdAt;
    public String        commentsUrl;
    public String        votersUrl;
    public String        followUrl;
    public String        flagUrl;
    public int           calFeedHeight         = -1;
    public boolean       displayShareView;
    public PollType      pollType;
    public UserModel     creator;
    /**
     * Filled in the order the server lists poll_choices; toggleHasVoted changes a choice's
     * voteCount in place on these objects.
     */
    public List<PollChoiceModel> pollChoiceModels      = new ArrayList<>();
    public List<UserModel>       voters                = new ArrayList<>();
    public List<TagModel>        tags                  = new ArrayList<>();

    public enum PollType {
        BINARY,
        MULTI_CHOICE
    }

    public PollModel() {
    }

    /**
     * Rebuilds a lightweight poll from a MetadataDB row. Only url, image, slug, type and the two
     * list urls are read, so question, creator and choices stay empty and isValid stays false.
     * valueOf needs poll_type to hold an enum constant name such as BINARY, which matches the
     * pollType.name() the JSON constructor passes to guaranteePollExists. A lowercase server
     * string there would throw IllegalArgumentException.
     */
    public PollModel(Cursor cursor) {
        url = cursor.getString(cursor.getColumnIndex("url"));
        feedImageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        serverId = cursor.getString(cursor.getColumnIndex("slug"));
        pollType = PollType.valueOf(cursor.getString(cursor.getColumnIndex("poll_type")));
        commentsUrl = cursor.getString(cursor.getColumnIndex("poll_comments_url"));
        votersUrl = cursor.getString(cursor.getColumnIndex("poll_voters_url"));
    }

    /**
     * Reads server_id, poll_type and url first because guaranteePollExists needs them. It then
     * walks every key, storing fields and writing metadata through the setters under this
     * serverId, and ignores unknown keys. Any exception, such as a missing required key or a wrong
     * value type, is logged and leaves isValid false, with fields parsed up to that point kept.
     */
    public PollModel(JSONObject json) {
        super(json);
        try {
            serverId = json.getString("server_id");
            String pollTypeString = json.getString("poll_type");
            // Only binary and multi_choice are mapped; any other value leaves pollType null, the
            // pollType.name() call below then throws, and the model ends up invalid.
            switch (pollTypeString) {
                case "binary":
                    pollType = PollType.BINARY;
                    break;
                case "multi_choice":
                    pollType = PollType.MULTI_CHOICE;
                    break;
            }
            url = json.getString("url");

            // Called before the key loop, so it runs before any of the MetadataDB setters below
            // that use the same serverId.
            MetadataDB.guaranteePollExists(serverId, url, pollType.name());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                switch(key) {
                    case "user":
                        JSONObject userJSON = json.getJSONObject(key);
                        this.creator = new UserModel(userJSON);
                        // Ownership is computed once here and stored in MetadataDB, while
                        // isPollOwnedByUser recomputes it from creator on each call.
                        boolean isOwnedByUser = creator.isCurrentUser();
                        MetadataDB.setPollIsOwnedByUser(this.serverId, isOwnedByUser);
                        break;
                    case "question":
                        this.question = json.getString(key);
                        break;
                    case "poll_choices":
                        JSONArray pollChoices = json.getJSONArray(key);
                        for (int i = 0; i < pollChoices.length(); i++) {
                            pollChoiceModels.add(new PollChoiceModel(pollChoices.getJSONObject(i)));
                        }
                        break;
                    case "feed_image_url":
                        if (!json.isNull(key)) {
                            this.feedImageUrl = json.getString(key);
                            MetadataDB.setPollFeedImageUrl(this.serverId, this.feedImageUrl);
                        }
                        break;
                    case "stars_url":
                        this.followUrl = json.getString(key);
                        break;
                    case "comments_url":
                        this.commentsUrl = json.getString(key);
                        MetadataDB.setPollCommentsUrl(this.serverId, this.commentsUrl);
                        break;
                    // createdAt holds the server's abbreviated relative time, while the raw
                    // created_at goes to the inherited timestamp field.
                    case "time_ago_abbrev":
                        this.createdAt = json.getString(key);
                        break;
                    case "created_at":
                        this.timestamp = json.getString(key);
                        break;
                    // These four keys go straight to MetadataDB, so parsing a poll overwrites any
                    // locally toggled counts and flags for this serverId with the values in the
                    // JSON.
                    case "total_votes_count":
                        setTotalVoteCount(json.getInt(key));
                        break;
                    case "stars_count":
                        setFollowersCount(json.getInt(key));
                        break;
                    case "feed_image_width":
                        if (!json.isNull(key)) {
                            this.feedImageWidth = json.getInt(key);
                        }
                        break;
                    case "feed_image_height":
                        if (!json.isNull(key)) {
                            this.feedImageHeight = json.getInt(key);
                        }
                        break;
                    case "is_starred":
                        setIsFollowed(json.getBoolean(key));
                        break;
                    case "has_voted":
                        setHasVoted(json.getBoolean(key));
                        break;
                    // Same mapping as the one before the loop, so it yields the same value.
                    case "poll_type":
                        String type = json.getString(key);
                        switch (type) {
                            case "binary":
                                this.pollType = PollType.BINARY;
                                break;
                            case "multi_choice":
                                this.pollType = PollType.MULTI_CHOICE;
                                break;
                        }
                        break;
                    // Unlike getFeedTypeColor, which returns a resource id, imageColor holds a
                    // resolved color int. A JSON null falls back to the hunt_white color, while an
                    // absent key leaves it 0.
                    case "image_color":
                        if (!json.isNull("image_color")) {
                            this.imageColor = UIHelper.getColorFromString(json.getString("image_color"));
                        } else {
                            this.imageColor = ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_white);
                        }
                        break;
                    case "description":
                        this.description = json.getString(key);
                        break;
                    case "tags":
                        JSONArray tagsJSON = json.getJSONArray(key);
                        for (int i = 0; i != tagsJSON.length(); i++) {
                            TagModel tagModel = new TagModel(tagsJSON.getJSONObject(i));
                            this.tags.add(tagModel);
                        }
                        break;
                    case "voters_url":
                        this.votersUrl = json.getString(key);
                        MetadataDB.setPollVoterUrl(this.serverId, this.votersUrl);
                        break;
                    case "url":
                        this.url = json.getString(key);
                        break;
                    case "flag_url":
                        this.flagUrl = json.getString(key);
                        break;
                    case "anonymous_votes_count":
                        this.numberOfAnonymousVotes = json.getInt(key);
                        break;
                    default:
                        break;
                }
            }
            // Reached only when every key parsed without throwing.
            isValid = true;
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.Poll;
    }

    /**
     * @return String - the id used in the metadata.
     */
    @Override
    public String getMetadataId() {
        return this.serverId;
    }

    /**
     * Applies an update only when its server_id matches this poll; the listed keys go through the
     * same setters as parsing, and others are ignored. A missing server_id, or a null serverId
     * here, throws before any key is applied and is only logged.
     */
    @Override
    public void applyMetadata(JSONObject metaData) {
        super.applyMetadata(metaData);
        try {
            if (this.serverId.equals(metaData.getString("server_id"))) {
                Iterator<String> keys = metaData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    switch (key) {
                        case "has_voted":
                            setHasVoted(metaData.getBoolean(key));
                            break;
                        case "is_starred":
                            setIsFollowed(metaData.getBoolean(key));
                            break;
                        case "total_votes_count":
                            setTotalVoteCount(metaData.getInt(key));
                            break;
                        case "stars_count":
                            setFollowersCount(metaData.getInt(key));
                            break;
                        case "anonymous_votes_count":
                            this.numberOfAnonymousVotes = metaData.getInt(key);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    public int getFeedTypeColor() {
        return R.color.hunt_blue_raspberry;
    }

    public String getFeedType() {
        return Translations.getStringFromKey("feedTypeForPoll");
    }

    /**
     * Example: 0 gives the zineNeedsHelp text, 1 gives "1 " plus the singular vote word, and 7
     * gives "7 " plus the plural word. Negative counts also take the plural.
     */
    public String getVoteCountText() {
        int voteCount = getTotalVoteCount();
        if (voteCount == 0) {
            return Translations.getStringFromKey("zineNeedsHelp");
        }
        else if (voteCount == 1) {
            return voteCount + " " + Translations.getStringFromKey("numOfPollVotes");
        }
        else {
            return voteCount + " " + Translations.getStringFromKey("numOfPollVotesPlural");
        }
    }

    /**
     * Three cases: voted gives the voted text, not voted and not the owner gives the call to vote,
     * and an owner who has not voted gets an empty string.
     */
    public String getVoteAction() {
        if (hasVoted()) {
            return Translations.getStringFromKey("pollFeedVotedAction");
        } else if (!isPollOwnedByUser()) {
            return Translations.getStringFromKey("pollFeedNotVotedAction");
        }
        return "";
    }

    /**
     * Uses the same voted-or-owned check as getVoteActionTextColor, so the pair is white on blue
     * only while isEligibleToVote would be true, and black on white otherwise.
     */
    @ColorRes
    public int getVoteActionBackgroundColor() {
        return (hasVoted() || isPollOwnedByUser()) ? R.color.white : R.color.hunt_blue;
    }

    @ColorRes
    public int getVoteActionTextColor() {
        return (hasVoted() || isPollOwnedByUser()) ? R.color.black : R.color.white;
    }

    /**
     * A poll without a parsed creator, such as one built from a cursor, counts as not owned.
     */
    public boolean isPollOwnedByUser() {
        return this.creator != null ? creator.isCurrentUser() : false;
    }

    /**
     * These getters read MetadataDB on every call instead of caching, so they reflect values
     * written for the same serverId by any instance.
     */
    public int getFollowersCount() {
        return MetadataDB.getPollFollowCount(serverId);
    }

    public int getTotalVoteCount() {
        return MetadataDB.getPollVoteCount(serverId);
    }

    public boolean isFollowed() {
        return MetadataDB.getPollFollowed(serverId);
    }

    public boolean hasVoted() {
        return MetadataDB.getPollVoted(serverId);
    }
    
    /**
     * The setters write only to MetadataDB and touch no field, so serverId must be set before they
     * are called.
     */
    public void setHasVoted(boolean hasVoted) {
        MetadataDB.setPollHasVoted(this.serverId, hasVoted);
    }
    
    public void setTotalVoteCount(int totalVoteCount) {
        MetadataDB.setPollTotalVoteCount(this.serverId, totalVoteCount);
    }
    
    public void setFollowersCount(int followersCount) {
        MetadataDB.setPollFollowersCount(this.serverId, followersCount);
    }
    
    public void setIsFollowed(boolean isFollowed) {
        MetadataDB.setPollIsFollowed(this.serverId, isFollowed);
    }

    /**
     * Updates the metadata immediately and queues a job to sync the change.
     */
    public void toggleIsFollowed() {
        // The count is adjusted from the state before the flip, then the flag is inverted and its
        // new value is sent. Example: followed with 5 followers becomes unfollowed with 4, and
        // FollowPollJob gets false.
        if (this.isFollowed()) {
            setFollowersCount(this.getFollowersCount() - 1);
        } else {
            setFollowersCount(this.getFollowersCount() + 1);
        }
        setIsFollowed(!isFollowed());
        
        MainApplication.getJobManager().addJobInBackground(new FollowPollJob(this, this.isFollowed()));
    }

    /**
     * Updates the metadata immediately and queues a job to sync the change.
     */
    public void toggleHasVoted(@NonNull PollChoiceModel selectedPollChoice) {
        // Undoing a vote must pass the same choice, since its voteCount is decremented here.
        // Example: voted, total 10 and choice at 4 becomes not voted, 9 and 3. The job receives
        // the choice and url but not the new voted state.
        if (this.hasVoted()) {
            setTotalVoteCount(this.getTotalVoteCount() - 1);
            selectedPollChoice.voteCount--;
        } else {
            setTotalVoteCount(this.getTotalVoteCount() + 1);
            selectedPollChoice.voteCount++;
        }
        setHasVoted(!this.hasVoted());

        MainApplication.getJobManager().addJobInBackground(new VoteOnPollJob(selectedPollChoice, this.url));
    }

    public boolean isEligibleToVote() {
        // Same result as !hasVoted() && !isPollOwnedByUser().
        return !this.hasVoted() && (this.creator == null || !this.creator.isCurrentUser());
    }

    @NonNull
    public String getNumFollowsAndVotesString() {
        // Votes above 1 use the plural word, exactly 1 the singular, and 0 or less the no-votes
        // text; followers use the singular only for exactly 1. Example: 1 follower and 3 votes
        // give "1 follow • 3 votes", with both words lowercased translations. followStr becomes
        // non-empty only after both parts are built, so a NullPointerException returns an empty
        // string.
        String followStr = "";
        try {
            String votesStr;
            if (this.getTotalVoteCount() > 1) {
                votesStr = String.format("%d %s", this.getTotalVoteCount(), Translations.getStringFromKey("numOfPollVotesPlural").toLowerCase());
            } else if (this.getTotalVoteCount() == 1) {
                votesStr = String.format("%d %s", this.getTotalVoteCount(), Translations.getStringFromKey("numOfPollVotes").toLowerCase());
            } else {
                votesStr = Translations.getStringFromKey("pollNoVotes");
            }
            if (this.getFollowersCount() == 1) {
                followStr += String.valueOf(this.getFollowersCount()) + " " + Translations.getStringFromKey("numOfPollFollows").toLowerCase();
            } else {
                followStr += String.valueOf(this.getFollowersCount()) + " " + Translations.getStringFromKey("numOfPollFollowsPlural").toLowerCase();
            }
            followStr = String.format("%s \u2022 %s", followStr, votesStr);
        } catch (NullPointerException e) {

        }
        return followStr;
    }

    public String shareUrl() {
        // Built from serverId, not url; a null serverId gives a path ending in "null".
        return APIClient.getAbsoluteUrl("/polls/" + this.serverId);
    }

    /**
     * Two polls compare by url alone. A poll without a url, and any other object, fall back to
     * the base comparison.
     */
    @Override
    public boolean equals(Object o) {
        // A poll with a url never equals a poll whose url is null, since String.equals returns
        // false for null.
        if (o instanceof PollModel) {
            if (this.url == null) {
                return super.equals(o);
            }
            return this.url.equals(((PollModel) o).url);
        }
        return super.equals(o);
    }

    /**
     * Needs both serverId and url. The server delete is queued by url and the local feed row is
     * removed by slug at once, so true means queued, not confirmed. Otherwise nothing changes and
     * false is returned.
     */
    public boolean delete() {
        boolean success = true;
        if (this.serverId != null && this.url != null) {
            MetadataDB.userDeletedContentThisSession = true;
            MainApplication.getJobManager().addJobInBackground(new DeleteItemJob(url));

            MetadataDB.deleteFeedItemBySlug(this.serverId);
        } else {
            success = false;
        }

        return success;
    }
}
