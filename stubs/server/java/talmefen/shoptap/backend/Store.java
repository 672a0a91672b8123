// Stand-in for the app's backend: the in-memory state it keeps (users, sessions, zines, polls,
// notes, comments, tags, follows, votes, saves, upvotes, flags, feedback).
package talmefen.shoptap.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in backend knows, kept in memory. Not thread-safe by itself: the server
 * runs every request while holding this object's lock.
 */
final class Store {

    /** The 13 notification flags a user answer carries, all on for a new user. */
    static final String[] NOTIFICATION_KEYS = {
            "push_note_added", "push_note_added_follow", "push_note_perfect", "push_note_followee_zine",
            "push_note_marketing", "push_note_zine_followed", "email_note_added", "email_note_added_starter",
            "email_perfect_note", "email_note_commented", "email_followed_me", "email_recommendations",
            "email_marketing"};

    /** A person with an account. */
    static final class User {
        String id;
        String email;
        String password;
        String username;
        String location;
        String avatar;
        String birthday;
        String language = "en";
        boolean publicLocation = true;
        boolean showLocalContent;
        boolean google;
        boolean facebook;
        long created;
        long lastFeedback;
        final Map<String, Boolean> notifications = new LinkedHashMap<>();
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> following = new LinkedHashSet<>();
    }

    /** What zines and polls share: they make up the zine feeds together. */
    abstract static class Post {
        String id;
        String ownerId;
        String description;
        long created;
        long seq;
        final List<String> tags = new ArrayList<>();
        final Set<String> stars = new LinkedHashSet<>();
        final Set<String> flags = new LinkedHashSet<>();

        abstract String image();
    }

    /** A zine: a request for finds, which people answer with notes. */
    static final class Zine extends Post {
        String name;
        String type;
        String maxPrice;
        String image;

        @Override
        String image() {
            return image;
        }
    }

    /** A poll with a yes/no choice pair (binary) or two to three image choices (multi_choice). */
    static final class Poll extends Post {
        String type;
        final List<Choice> choices = new ArrayList<>();
        int anonymousVotes;

        @Override
        String image() {
            return choices.isEmpty() ? null : choices.get(0).image;
        }

        /** The choice this user voted for, or null. */
        Choice votedBy(String userId) {
            for (Choice choice : choices) {
                if (userId != null && choice.voters.contains(userId)) {
                    return choice;
                }
            }
            return null;
        }

        int totalVotes() {
            int total = anonymousVotes;
            for (Choice choice : choices) {
                total += choice.voters.size();
            }
            return total;
        }
    }

    /** One choice of a poll. */
    static final class Choice {
        String id;
        String pollId;
        String text;
        String image;
        final Set<String> voters = new LinkedHashSet<>();
    }

    /** A find added to a zine. */
    static final class Note {
        String id;
        String zineId;
        String ownerId;
        String productName;
        String contents;
        String image;
        String pageUrl;
        String shopDomain;
        String price;
        String currency;
        long created;
        long seq;
        int clicks;
        final List<String> tags = new ArrayList<>();
        final Set<String> saves = new LinkedHashSet<>();
        final Set<String> upvotes = new LinkedHashSet<>();
        final Set<String> flags = new LinkedHashSet<>();
    }

    /** A comment on a note or a poll; parentId says which. */
    static final class Comment {
        String id;
        String parentId;
        String ownerId;
        String contents;
        long created;
        final Set<String> flags = new LinkedHashSet<>();
    }

    /** A tag; image and curated come from the seed, other tags are made by use. */
    static final class Tag {
        String name;
        String image;
        boolean curated;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Choice> choices = new LinkedHashMap<>();
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Integer> pushOpened = new LinkedHashMap<>();
    final List<String> feedback = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private long mSeq;

    /** A fresh id: the kind's letter and a number unique across all kinds, e.g. "z12". */
    String newId(char kind) {
        return kind + String.valueOf(++mSeq);
    }

    long nextSeq() {
        return ++mSeq;
    }

    //region users and sessions

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    User userByUsername(String username) {
        for (User user : users.values()) {
            if (user.username != null && username != null && user.username.equalsIgnoreCase(username.trim())) {
                return user;
            }
        }
        return null;
    }

    /** Makes a user with the given e-mail and default settings. */
    User addUser(String email, long created) {
        User user = new User();
        user.id = newId('u');
        user.email = email;
        user.created = created;
        for (String key : NOTIFICATION_KEYS) {
            user.notifications.put(key, true);
        }
        users.put(user.id, user);
        return user;
    }

    /** Opens a session for the user and returns its remember token. */
    String openSession(User user) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        sessions.put(token.toString(), user.id);
        return token.toString();
    }

    User userForToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    //endregion

    //region tags

    /** Tag names from free text such as "#shoes, Red dress": lower case, without "#". */
    static List<String> parseTags(String text) {
        List<String> names = new ArrayList<>();
        if (text == null) {
            return names;
        }
        for (String part : text.split("[,#\\s]+")) {
            String name = cleanTag(part);
            if (!name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    static String cleanTag(String name) {
        return name == null ? "" : name.replace("#", "").trim().toLowerCase(Locale.US);
    }

    /** The tag of this name, made when first used. */
    Tag tag(String name) {
        Tag tag = tags.get(name);
        if (tag == null) {
            tag = new Tag();
            tag.name = name;
            tags.put(name, tag);
        }
        return tag;
    }

    void useTags(List<String> target, List<String> names) {
        for (String name : names) {
            tag(name);
            if (!target.contains(name)) {
                target.add(name);
            }
        }
    }

    //endregion

    //region content

    List<Note> notesOf(String zineId) {
        List<Note> list = new ArrayList<>();
        for (Note note : notes.values()) {
            if (note.zineId.equals(zineId)) {
                list.add(note);
            }
        }
        return list;
    }

    List<Comment> commentsOf(String parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.parentId.equals(parentId)) {
                list.add(comment);
            }
        }
        return list;
    }

    /** Removes a zine or poll with everything hanging from it. */
    void removePost(Post post) {
        posts.remove(post.id);
        if (post instanceof Poll) {
            for (Choice choice : ((Poll) post).choices) {
                choices.remove(choice.id);
            }
        }
        for (Note note : notesOf(post.id)) {
            notes.remove(note.id);
            comments.values().removeIf(c -> c.parentId.equals(note.id));
        }
        comments.values().removeIf(c -> c.parentId.equals(post.id));
    }

    Zine addZine(User owner, String name, String description, String type, String maxPrice, String image,
                 List<String> tagNames, long created) {
        Zine zine = new Zine();
        zine.id = newId('z');
        zine.seq = nextSeq();
        zine.ownerId = owner.id;
        zine.name = name;
        zine.description = description == null ? "" : description;
        zine.type = type;
        zine.maxPrice = maxPrice == null || maxPrice.trim().isEmpty() ? null : maxPrice.trim();
        zine.image = image;
        zine.created = created;
        useTags(zine.tags, tagNames);
        posts.put(zine.id, zine);
        return zine;
    }

    /** A binary poll gets "no" and "yes" on its one image; a multi-choice poll A, B, C. */
    Poll addPoll(User owner, String type, String description, List<String> images, List<String> tagNames,
                 long created) {
        Poll poll = new Poll();
        poll.id = newId('p');
        poll.seq = nextSeq();
        poll.ownerId = owner.id;
        poll.type = type;
        poll.description = description == null ? "" : description;
        poll.created = created;
        if ("binary".equals(type)) {
            addChoice(poll, "no", images.get(0));
            addChoice(poll, "yes", images.get(0));
        } else {
            for (int i = 0; i < images.size(); i++) {
                addChoice(poll, String.valueOf((char) ('A' + i)), images.get(i));
            }
        }
        useTags(poll.tags, tagNames);
        posts.put(poll.id, poll);
        return poll;
    }

    private void addChoice(Poll poll, String text, String image) {
        Choice choice = new Choice();
        choice.id = newId('c');
        choice.pollId = poll.id;
        choice.text = text;
        choice.image = image;
        poll.choices.add(choice);
        choices.put(choice.id, choice);
    }

    Note addNote(Zine zine, User owner, String productName, String contents, String image, String pageUrl,
                 String shopDomain, String price, String currency, List<String> tagNames, long created) {
        Note note = new Note();
        note.id = newId('n');
        note.seq = nextSeq();
        note.zineId = zine.id;
        note.ownerId = owner.id;
        note.productName = productName;
        note.contents = contents == null ? "" : contents;
        note.image = image;
        note.pageUrl = pageUrl;
        note.shopDomain = shopDomain != null ? shopDomain : host(pageUrl);
        if (note.shopDomain != null && note.shopDomain.startsWith("www.")) {
            note.shopDomain = note.shopDomain.substring(4);
        }
        note.price = price;
        note.currency = price == null ? null : currency;
        note.created = created;
        useTags(note.tags, tagNames);
        notes.put(note.id, note);
        return note;
    }

    /** The host of a web address, or null. */
    private static String host(String url) {
        try {
            return url == null ? null : URI.create(url.trim()).getHost();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Comment addComment(String parentId, User owner, String contents, long created) {
        Comment comment = new Comment();
        comment.id = newId('m');
        comment.parentId = parentId;
        comment.ownerId = owner.id;
        comment.contents = contents;
        comment.created = created;
        comments.put(comment.id, comment);
        return comment;
    }

    //endregion

    //region seed

    /**
     * Loads seed.json: tags, users (with password), and their zines (with notes and comments)
     * and polls (with votes). Times are given in days before now; "{base}" is already replaced.
     */
    void loadSeed(JsonObject seed, long now) {
        for (JsonElement element : array(seed, "tags")) {
            JsonObject json = element.getAsJsonObject();
            Tag tag = tag(cleanTag(str(json, "name")));
            tag.image = str(json, "image_url");
            tag.curated = json.has("curated") && json.get("curated").getAsBoolean();
        }
        Map<String, User> byName = new LinkedHashMap<>();
        for (JsonElement element : array(seed, "users")) {
            JsonObject json = element.getAsJsonObject();
            User user = addUser(str(json, "email"), daysAgo(json, now));
            user.password = str(json, "password");
            user.username = str(json, "username");
            user.location = str(json, "location");
            user.avatar = str(json, "avatar");
            user.birthday = str(json, "birthday");
            for (JsonElement tag : array(json, "tags")) {
                user.tags.add(tag(cleanTag(tag.getAsString())).name);
            }
            byName.put(user.username, user);
        }
        for (JsonElement element : array(seed, "users")) {
            JsonObject json = element.getAsJsonObject();
            for (JsonElement followed : array(json, "following")) {
                User other = byName.get(followed.getAsString());
                if (other != null) {
                    byName.get(str(json, "username")).following.add(other.id);
                }
            }
        }
        for (JsonElement element : array(seed, "zines")) {
            JsonObject json = element.getAsJsonObject();
            Zine zine = addZine(byName.get(str(json, "user")), str(json, "name"), str(json, "description"),
                    str(json, "zine_type"), str(json, "max_price"), str(json, "image_url"),
                    parseTags(str(json, "tags")), daysAgo(json, now));
            stars(zine, json, byName);
            for (JsonElement noteElement : array(json, "notes")) {
                JsonObject noteJson = noteElement.getAsJsonObject();
                Note note = addNote(zine, byName.get(str(noteJson, "user")), str(noteJson, "product_name"),
                        str(noteJson, "contents"), str(noteJson, "image_url"), str(noteJson, "product_page_url"),
                        str(noteJson, "shop_domain"), str(noteJson, "price"), str(noteJson, "currency_code"),
                        parseTags(str(noteJson, "tags")), daysAgo(noteJson, now));
                for (JsonElement saver : array(noteJson, "saved_by")) {
                    note.saves.add(byName.get(saver.getAsString()).id);
                }
                for (JsonElement upvoter : array(noteJson, "upvoted_by")) {
                    note.upvotes.add(byName.get(upvoter.getAsString()).id);
                }
                seedComments(note.id, noteJson, byName, now);
            }
        }
        for (JsonElement element : array(seed, "polls")) {
            JsonObject json = element.getAsJsonObject();
            List<String> images = new ArrayList<>();
            for (JsonElement image : array(json, "images")) {
                images.add(image.getAsString());
            }
            Poll poll = addPoll(byName.get(str(json, "user")), str(json, "poll_type"), str(json, "description"),
                    images, parseTags(str(json, "tags")), daysAgo(json, now));
            stars(poll, json, byName);
            if (json.has("votes")) {
                for (Map.Entry<String, JsonElement> vote : json.getAsJsonObject("votes").entrySet()) {
                    Choice choice = poll.choices.get(vote.getValue().getAsInt());
                    choice.voters.add(byName.get(vote.getKey()).id);
                }
            }
            seedComments(poll.id, json, byName, now);
        }
        // Feeds order by seq, so the seed's items get theirs in the order of their dates.
        List<Object> dated = new ArrayList<>(posts.values());
        dated.addAll(notes.values());
        dated.sort(Comparator.comparingLong(item -> item instanceof Post ? ((Post) item).created : ((Note) item).created));
        for (Object item : dated) {
            if (item instanceof Post) {
                ((Post) item).seq = nextSeq();
            } else {
                ((Note) item).seq = nextSeq();
            }
        }
    }

    private void stars(Post post, JsonObject json, Map<String, User> byName) {
        for (JsonElement starrer : array(json, "starred_by")) {
            post.stars.add(byName.get(starrer.getAsString()).id);
        }
    }

    private void seedComments(String parentId, JsonObject json, Map<String, User> byName, long now) {
        for (JsonElement element : array(json, "comments")) {
            JsonObject comment = element.getAsJsonObject();
            addComment(parentId, byName.get(str(comment, "user")), str(comment, "contents"), daysAgo(comment, now));
        }
    }

    private static long daysAgo(JsonObject json, long now) {
        double days = json.has("days_ago") ? json.get("days_ago").getAsDouble() : 0;
        return now - (long) (days * 24 * 60 * 60 * 1000);
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    //endregion
}
