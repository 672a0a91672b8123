// Stand-in for the app's backend: the JSON answers for its models, as the app's parsers read
// them (UserModel, CurrentUserModel, ZineModel, PollModel, NoteModel, CommentModel, TagModel).
package talmefen.shoptap.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Turns the store's objects into answer maps (serialised by Gson, null values left out) as seen
 * by one caller: is_friend, is_starred, has_voted and the like depend on who asks. Every URL in
 * an answer is absolute.
 */
final class Views {
    /** Items per page of every paged answer. */
    static final int PAGE_SIZE = 10;
    /** Nominal size of images the backend has not measured (it never downloads them). */
    private static final int IMAGE_SIZE = 300;
    /** Neutral background shown behind an image while it loads. */
    private static final String IMAGE_COLOR = "255,255,255";

    private final Store mStore;
    private final String mBase;
    private final Store.User mMe;

    Views(Store store, String base, Store.User me) {
        mStore = store;
        mBase = base;
        mMe = me;
    }

    //region urls

    String userUrl(String id) {
        return mBase + "/users/" + id + ".json";
    }

    String zineUrl(String id) {
        return mBase + "/the-hunt/" + id + ".json";
    }

    String pollUrl(String id) {
        return mBase + "/polls/" + id + ".json";
    }

    String noteUrl(String id) {
        return mBase + "/finds/" + id + ".json";
    }

    String commentUrl(String id) {
        return mBase + "/comments/" + id + ".json";
    }

    /** An action below an item's URL, e.g. ".../the-hunt/z3/star.json". */
    private static String action(String itemUrl, String action) {
        return itemUrl.substring(0, itemUrl.length() - ".json".length()) + "/" + action + ".json";
    }

    /** Where an uploaded avatar is missing: a generated picture of the user's own. */
    String avatar(Store.User user) {
        return user.avatar != null ? user.avatar : mBase + "/images/avatar-" + user.id + ".png";
    }

    //endregion

    //region users

    Map<String, Object> user(Store.User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("server_id", user.id);
        json.put("url", userUrl(user.id));
        json.put("display_name", displayName(user));
        json.put("avatar", avatar(user));
        json.put("username", user.username);
        json.put("location", user.publicLocation ? user.location : null);
        json.put("public_location", user.publicLocation);
        json.put("is_friend", mMe != null && mMe.following.contains(user.id));
        json.put("followers_count", followers(user).size());
        json.put("users_followed_count", user.following.size());
        return json;
    }

    /** "@name", or the e-mail's local part while a new OAuth user has no username yet. */
    static String displayName(Store.User user) {
        if (user.username != null) {
            return "@" + user.username;
        }
        return user.email == null ? "" : user.email.substring(0, Math.max(0, user.email.indexOf('@')));
    }

    List<Store.User> followers(Store.User user) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User other : mStore.users.values()) {
            if (other.following.contains(user.id)) {
                list.add(other);
            }
        }
        return list;
    }

    /** The signed-in user as the users route and the sign-in calls answer it. */
    Map<String, Object> currentUser(Store.User user, long now) {
        Map<String, Object> json = user(user);
        json.put("location", user.location);
        json.put("email", user.email);
        json.put("birthday", user.birthday);
        json.put("preferred_language", user.language);
        json.put("feedback_url", mBase + "/users/feedback.json");
        json.put("tag_follow_url", mBase + "/users/tags.json");
        json.put("mp_identity", user.id);
        json.put("created_timestamp", user.created / 1000);
        // Asked again 90 days after the last answer.
        json.put("nps_prompt", now - user.lastFeedback >= 90L * 24 * 60 * 60 * 1000);
        json.put("show_local_content", user.showLocalContent);
        json.put("country_sees_local", user.location != null && !user.location.trim().isEmpty());
        json.put("is_google_plus_user", user.google);
        json.putAll(user.notifications);
        return json;
    }

    //endregion

    //region posts

    Map<String, Object> post(Store.Post post, long now) {
        return post instanceof Store.Zine ? zine((Store.Zine) post, now) : poll((Store.Poll) post, now);
    }

    /** A zine without its notes; the detail answer adds a page of them. */
    Map<String, Object> zine(Store.Zine zine, long now) {
        String url = zineUrl(zine.id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("server_id", zine.id);
        json.put("url", url);
        json.put("genre", "zine");
        json.put("name", zine.name);
        json.put("description", zine.description);
        json.put("zine_type", zine.type);
        json.put("max_price", zine.maxPrice);
        putImage(json, zine.image, true);
        json.put("finds_count", mStore.notesOf(zine.id).size());
        json.put("followers_count", zine.stars.size());
        json.put("user", owner(zine.ownerId));
        json.put("star_url", action(url, "star"));
        json.put("flag_url", action(url, "flag"));
        json.put("add_find_url", action(url, "finds"));
        json.put("disconnect_url", action(url, "disconnect"));
        putTimes(json, zine.created, now);
        json.put("tags", tags(zine.tags));
        return json;
    }

    Map<String, Object> poll(Store.Poll poll, long now) {
        String url = pollUrl(poll.id);
        String meId = mMe == null ? null : mMe.id;
        Store.Choice voted = poll.votedBy(meId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("server_id", poll.id);
        json.put("poll_type", poll.type);
        json.put("url", url);
        json.put("genre", "poll");
        json.put("user", owner(poll.ownerId));
        json.put("question", poll.description);
        json.put("description", poll.description);
        List<Map<String, Object>> choices = new ArrayList<>();
        for (Store.Choice choice : poll.choices) {
            Map<String, Object> choiceJson = new LinkedHashMap<>();
            choiceJson.put("server_id", choice.id);
            choiceJson.put("choice_text", choice.text);
            choiceJson.put("image_url", choice.image);
            choiceJson.put("vote_count", choice.voters.size());
            choiceJson.put("vote_url", mBase + "/poll_choices/" + choice.id + "/vote.json");
            choiceJson.put("has_voted_before", choice == voted);
            choices.add(choiceJson);
        }
        json.put("poll_choices", choices);
        putImage(json, poll.image(), false);
        json.put("stars_url", action(url, "stars"));
        json.put("stars_count", poll.stars.size());
        json.put("is_starred", meId != null && poll.stars.contains(meId));
        json.put("has_voted", voted != null);
        json.put("total_votes_count", poll.totalVotes());
        json.put("anonymous_votes_count", poll.anonymousVotes);
        json.put("comments_url", action(url, "comments"));
        json.put("voters_url", action(url, "voters"));
        json.put("flag_url", action(url, "flag"));
        putTimes(json, poll.created, now);
        json.put("tags", tags(poll.tags));
        return json;
    }

    private void putImage(Map<String, Object> json, String image, boolean detailSize) {
        json.put("image_url", image);
        json.put("feed_image_url", image);
        json.put("feed_image_width", IMAGE_SIZE);
        json.put("feed_image_height", IMAGE_SIZE);
        if (detailSize) {
            json.put("image_width", IMAGE_SIZE);
            json.put("image_height", IMAGE_SIZE);
        }
        json.put("image_color", IMAGE_COLOR);
    }

    /**
     * The owner, or for a disconnected zine a blank person who is nobody (the app reads the user
     * object without a null check, and compares its id with the current user's).
     */
    private Map<String, Object> owner(String ownerId) {
        Store.User owner = ownerId == null ? null : mStore.users.get(ownerId);
        if (owner != null) {
            return user(owner);
        }
        Map<String, Object> nobody = new LinkedHashMap<>();
        nobody.put("server_id", "");
        nobody.put("url", "");
        nobody.put("display_name", "");
        return nobody;
    }

    //endregion

    //region notes, comments, tags

    Map<String, Object> note(Store.Note note, long now) {
        String url = noteUrl(note.id);
        Map<String, Object> json = new LinkedHashMap<>();
        // server_id first: upvotes_count is stored under the id already read.
        json.put("server_id", note.id);
        json.put("url", url);
        json.put("user", owner(note.ownerId));
        Store.Post zine = mStore.posts.get(note.zineId);
        if (zine != null) {
            json.put("zine", zine(((Store.Zine) zine), now));
        }
        json.put("product_name", note.productName);
        json.put("contents", note.contents);
        json.put("image_url", note.image);
        json.put("large_image_url", note.image);
        json.put("save_url", action(url, "save"));
        json.put("upvote_url", action(url, "upvote"));
        json.put("upvotes_count", note.upvotes.size());
        json.put("comments_count", mStore.commentsOf(note.id).size());
        json.put("comments_url", action(url, "comments"));
        json.put("flag_url", action(url, "flag"));
        json.put("product_page_url", note.pageUrl);
        json.put("price", note.price);
        json.put("currency_code", note.currency);
        if (note.shopDomain != null) {
            Map<String, Object> shop = new LinkedHashMap<>();
            shop.put("domain", note.shopDomain);
            json.put("shop", shop);
        }
        json.put("is_sponsored", false);
        putTimes(json, note.created, now);
        json.put("tags", tags(note.tags));
        return json;
    }

    /** A comment; its user always has avatar, display_name and url (the app stores them NOT NULL). */
    Map<String, Object> comment(Store.Comment comment, long now) {
        String url = commentUrl(comment.id);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("server_id", comment.id);
        json.put("slug", comment.id);
        json.put("contents", comment.contents);
        json.put("comment_url", url);
        json.put("flag_url", action(url, "flag"));
        Map<String, Object> user = owner(comment.ownerId);
        user.putIfAbsent("avatar", "");
        json.put("user", user);
        putTimes(json, comment.created, now);
        return json;
    }

    Map<String, Object> tag(String name) {
        Store.Tag tag = mStore.tag(name);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", tag.name);
        json.put("url", mBase + "/tags/" + tag.name);
        json.put("image_url", tagImage(tag));
        return json;
    }

    /** The seed's picture of the tag, else the image of the newest post carrying it. */
    String tagImage(Store.Tag tag) {
        if (tag.image != null) {
            return tag.image;
        }
        Store.Post newest = null;
        for (Store.Post post : mStore.posts.values()) {
            if (post.tags.contains(tag.name) && post.image() != null && (newest == null || post.seq > newest.seq)) {
                newest = post;
            }
        }
        return newest == null ? null : newest.image();
    }

    private List<Map<String, Object>> tags(List<String> names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : names) {
            list.add(tag(name));
        }
        return list;
    }

    //endregion

    //region times and pages

    private static void putTimes(Map<String, Object> json, long created, long now) {
        json.put("time_ago_abbrev", timeAgo(created, now));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.put("created_at", format.format(new Date(created)));
    }

    /** "now", "5m", "3h", "2d", "6w" or "1y". */
    static String timeAgo(long created, long now) {
        long minutes = Math.max(0, now - created) / 60000;
        if (minutes < 1) {
            return "now";
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "h";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "d";
        } else if (minutes < 365 * 24 * 60) {
            return minutes / (7 * 24 * 60) + "w";
        }
        return minutes / (365 * 24 * 60) + "y";
    }

    /**
     * One page of a list under the given key, with page, next_page (left out on the last page)
     * and total_pages. page counts from 1; a page past the end is empty, which ends the app's feed.
     */
    static <T> Map<String, Object> page(String key, List<T> all, int page, Function<T, Map<String, Object>> view) {
        int current = Math.max(1, page);
        int totalPages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(all.size(), current * PAGE_SIZE); i++) {
            items.add(view.apply(all.get(i)));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(key, items);
        json.put("page", current);
        json.put("next_page", current < totalPages ? current + 1 : null);
        json.put("total_pages", totalPages);
        return json;
    }

    //endregion
}
