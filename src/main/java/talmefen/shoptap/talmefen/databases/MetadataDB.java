/*
 * Keeps a local SQLite cache of per-item flags and counts for notes, zines, users and polls, plus
 * serialized feed entries for offline display, all behind static methods that share one lazily
 * opened writable handle. Every read and write goes through getDatabase, which builds the helper
 * on first use and keeps both it and the opened database in static fields for the rest of the
 * process. Notes, zines and users are written whole with insert-or-replace keyed on the unique
 * slug. Poll columns are set one at a time by updates, which need guaranteePollExists to have
 * created the row first. Getters return false, 0 or null when the slug is null or has no row. Feed
 * rows are keyed by the pair of feed URL and item URL and are read back as models from their
 * stored JSON and type ordinal.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

/**
 * Holds both the schema (onCreate, onUpgrade) and the static accessors, so the table and column
 * constants below are the only link between the SQL text and the ContentValues keys.
 */
public class MetadataDB extends SQLiteOpenHelper {
	
	// Table name
	public static final String TABLE_NOTES = "NOTES";
	public static final String TABLE_ZINES = "ZINES";
	public static final String TABLE_POLLS = "POLLS";
	public static final String TABLE_USERS = "USERS";
	/**
	 * Unlike the other four tables, FEEDS has no UNIQUE slug, so the same item can appear once per
	 * feed URL.
	 */
	public static final String TABLE_FEEDS = "FEEDS";

	/**
	 * Autoincrement key present in every table; rows are looked up by slug or by URLs instead.
	 */
	public static final String COLUMN_ID = "_ID";

	// Metadata flag table columns
	public static final String COLUMN_META_SERVER_ID = "slug";
	/**
	 * Booleans are stored as 1 or 0 and read back by comparing getInt with 1.
	 */
	public static final String COLUMN_META_NOTE_SAVED = "saved";
	public static final String COLUMN_META_NOTE_UPVOTED = "upvoted";
	public static final String COLUMN_META_NOTE_UPVOTE_COUNT = "upvote_count";
	public static final String COLUMN_META_ZINE_IS_FOLLOWED = "followed";
	public static final String COLUMN_META_ZINE_FOLLOW_COUNT = "follow_count";
	/**
	 * The column name followed is shared by ZINES, USERS and POLLS, and follow_count by ZINES and
	 * POLLS; each table keeps its own copy.
	 */
	public static final String COLUMN_META_USER_IS_FOLLOWED = "followed";

	/**
	 * These poll columns are filled one by one through the setPoll methods after
	 * guaranteePollExists has made the row.
	 */
	public static final String COLUMN_META_POLL_IS_OWNED_BY_USER = "poll_is_owned_by_user";
	public static final String COLUMN_META_POLL_IS_FOLLOWED = "followed";
	public static final String COLUMN_META_POLL_IS_VOTED = "voted";
	public static final String COLUMN_META_POLL_VOTE_COUNT = "vote_count";
	public static final String COLUMN_META_POLL_FOLLOW_COUNT = "follow_count";
	public static final String COLUMN_META_POLL_IMAGE = "image_url";
	public static final String COLUMN_META_POLL_TYPE = "poll_type";
	public static final String COLUMN_META_POLL_COMMENTS_URL = "poll_comments_url";
	public static final String COLUMN_META_POLL_VOTERS_URL = "poll_voters_url";

	// Feed table columns
	public static final String COLUMN_META_URL = "url";
	/**
	 * Feed row keys: url is the item's own URL and feed_url is the feed it was listed in;
	 * insertFeedItem treats the pair as the identity of one row.
	 */
	public static final String COLUMN_META_FEED_URL = "feed_url";
	/**
	 * Filled by the database default on first insert when the model carries no timestamp.
	 */
	public static final String COLUMN_META_FEED_TIME = "timestamp";
	/**
	 * Holds the ServerModelType ordinal, so reordering that enum's constants would change which
	 * type stored rows are restored as.
	 */
	public static final String COLUMN_META_FEED_TYPE = "type";
	public static final String COLUMN_META_FEED_JSON = "json";

	////////////////////////////////////////////////////
	// For notes table: boolean saved; boolean upvoted;
	// For ZInes table: boolean isFollowed;
	// For Users table: boolean isFollowed;
	////////////////////////////////////////////////////

	// Stores
	private static SQLiteDatabase sDatabase;
	/**
	 * Cached helper and writable handle, created on the first getDatabase call and then shared by
	 * every static method for the life of the process.
	 */
	private static MetadataDB sMetadataDB;

	////////////////////////
	// Database information
	////////////////////////

	private static final String DATABASE_NAME = "metadata.db";
	/**
	 * Any change to this number runs onUpgrade, which drops and recreates all five tables and so
	 * discards all cached metadata and feeds.
	 */
	private static final int DATABASE_VERSION = 84;

	//////////////////////////////////////////////
	// Convenience constants for updating counts:
	/////////////////////////////////////////////

	public static final String USERS_FOLLOWED_COUNT = "users_followed_count";
	/**
	 * These three names are also USERS column names, so they serve as keys both for ContentValues
	 * and for cursor column lookups.
	 */
	public static final String FOLLOWERS_COUNT = "followers_count";
	public static final String USER_AVATAR_URL = "user_avatar_url";

	//////////////////////////////////////////////////////////////
	// Whether the user has deleted content this session
	//////////////////////////////////////////////////////////////

	public static boolean userDeletedContentThisSession = false;

	////////////////////////////
	// Get local MetadataDB ref
	////////////////////////////

	public static SQLiteDatabase getDatabase() {

		// Uses the application context, so callers without a Context reach the same shared handle.
		return getDatabase(MainApplication.getContext());

	}

	//////////////////////////
	// Get local MetadataDB ref
	//////////////////////////

	public static SQLiteDatabase getDatabase(Context context) {

		// Only the first caller's context builds the helper; once both statics are set, contexts
		// passed by later calls are ignored.
		if(sMetadataDB == null)	sMetadataDB = new MetadataDB(context);

		// getWritableDatabase opens the file and, on first open or after a version change, runs
		// onCreate or onUpgrade before returning.
		if(sDatabase == null) sDatabase = sMetadataDB.getWritableDatabase();

		return sDatabase;

	}

	/////////////////////////
	//	SQLite Database Init
	/////////////////////////

	public MetadataDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// slug is UNIQUE NOT NULL here, which lets setNoteMetadata's CONFLICT_REPLACE overwrite
		// the existing note row instead of adding a second one.
		database.execSQL("CREATE TABLE " + TABLE_NOTES +
						" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						 COLUMN_META_SERVER_ID + " TEXT UNIQUE NOT NULL, " +
						 COLUMN_META_NOTE_SAVED + " BOOLEAN NOT NULL, " +
						 COLUMN_META_NOTE_UPVOTED + " BOOLEAN NOT NULL, " +
						 COLUMN_META_NOTE_UPVOTE_COUNT + " INTEGER);");

		database.execSQL("CREATE TABLE " + TABLE_ZINES +
						" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						 COLUMN_META_SERVER_ID + " TEXT UNIQUE NOT NULL, " +
						 COLUMN_META_ZINE_IS_FOLLOWED + " BOOLEAN NOT NULL, " +
						 COLUMN_META_ZINE_FOLLOW_COUNT + " INTEGER);");

		// The follower counts and the avatar are nullable; a NULL count reads back as 0 through
		// getInt.
		database.execSQL("CREATE TABLE " + TABLE_USERS +
						" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						 COLUMN_META_SERVER_ID + " TEXT UNIQUE NOT NULL, " +
						 FOLLOWERS_COUNT + " INT, " +
						 USERS_FOLLOWED_COUNT + " INT, " +
						 USER_AVATAR_URL + " TEXT, " +
						 COLUMN_META_USER_IS_FOLLOWED + " BOOLEAN NOT NULL);");

		// url is UNIQUE NOT NULL as well as slug, so an insert-or-replace also removes any other
		// poll row holding the same url. The follow, vote and ownership flags are nullable and
		// stay NULL until their setters run.
		database.execSQL("CREATE TABLE " + TABLE_POLLS +
						" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						COLUMN_META_SERVER_ID + " TEXT UNIQUE NOT NULL, " +
						COLUMN_META_POLL_IS_FOLLOWED + " BOOLEAN, " +
						COLUMN_META_POLL_IS_VOTED + " BOOLEAN, " +
						COLUMN_META_POLL_VOTE_COUNT + " INTEGER, " +
						COLUMN_META_URL + " TEXT UNIQUE NOT NULL, " +
						COLUMN_META_POLL_IMAGE + " TEXT, " +
						COLUMN_META_POLL_FOLLOW_COUNT + " INTEGER, " +
						COLUMN_META_POLL_TYPE + " TEXT NOT NULL, " +
						COLUMN_META_POLL_IS_OWNED_BY_USER + " BOOLEAN, " +
						COLUMN_META_POLL_COMMENTS_URL + " TEXT, " +
						COLUMN_META_POLL_VOTERS_URL + " TEXT);");

		// The only UNIQUE column is the key, so insertWithOnConflict never replaces anything here;
		// duplicates are avoided only by insertFeedItem's own lookup.
		database.execSQL("CREATE TABLE " + TABLE_FEEDS +
						" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						COLUMN_META_SERVER_ID + " TEXT NOT NULL, " +
						COLUMN_META_URL + " TEXT NOT NULL, " +
						COLUMN_META_FEED_URL + " TEXT NOT NULL, " +
						COLUMN_META_FEED_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
						COLUMN_META_FEED_TYPE + " INT NOT NULL, " +
						COLUMN_META_FEED_JSON + " TEXT NOT NULL);");

		// Indexes on the lookup columns: slug in every table, plus both URLs in FEEDS, matching
		// the where clauses used below.
		database.execSQL("CREATE INDEX noteIndex1 on " + TABLE_NOTES + "(" + COLUMN_META_SERVER_ID + ");");
		database.execSQL("CREATE INDEX noteIndex2 on " + TABLE_ZINES + "(" + COLUMN_META_SERVER_ID + ");");
		database.execSQL("CREATE INDEX noteIndex3 on " + TABLE_USERS + "(" + COLUMN_META_SERVER_ID + ");");
		database.execSQL("CREATE INDEX noteIndex4 on " + TABLE_POLLS + "(" + COLUMN_META_SERVER_ID + ");");

		database.execSQL("CREATE INDEX feedIndex1 on " + TABLE_FEEDS + "(" + COLUMN_META_SERVER_ID + ");");
		database.execSQL("CREATE INDEX feedIndex2 on " + TABLE_FEEDS + "(" + COLUMN_META_URL + ");");
		database.execSQL("CREATE INDEX feedIndex3 on " + TABLE_FEEDS + "(" + COLUMN_META_FEED_URL + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Drops rather than migrates, so every upgrade loses all stored rows; recreating through
		// onCreate makes both paths build the same schema.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZINES);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_POLLS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);

		onCreate(database);
	}


	/////////////////////////////////////////////////
	///////////////// FEED LOGIC ////////////////////
	/////////////////////////////////////////////////

	// Saves ServerDataModel for offline viewing

	public static void insertFeedItem(String url, String json, ServerDataModel model) {

		// If any of the three is null the save is skipped, because url, slug and feed_url are NOT
		// NULL columns.
		if (model.url != null && model.serverId != null && url != null) {

			SQLiteDatabase database = MetadataDB.getDatabase();

			String whereClause = MetadataDB.COLUMN_META_FEED_URL + " = ? AND " +
								MetadataDB.COLUMN_META_URL + " = ? ";	

			String[] whereArgs = {url, model.url};

			Cursor cursor = database.query(MetadataDB.TABLE_FEEDS, null,
					whereClause,
					whereArgs, null, null, null);

			// Existence is checked by feed URL plus item URL, so an item listed in two feeds gets
			// one row per feed. For example, an item saved from feeds A and B leaves two rows.
			boolean isInitialInsert = (cursor.getCount() == 0);

			cursor.close();

			// Content values for inserting

			ContentValues values = new ContentValues();

			values.put(MetadataDB.COLUMN_META_URL, model.url);
			values.put(MetadataDB.COLUMN_META_SERVER_ID, model.serverId); 
			values.put(MetadataDB.COLUMN_META_FEED_URL, url); 
			values.put(MetadataDB.COLUMN_META_FEED_JSON, json); 
			values.put(MetadataDB.COLUMN_META_FEED_TYPE, model.modelType().ordinal()); 

			// The timestamp is written only when the model has one. On insert the column then
			// defaults to CURRENT_TIMESTAMP; on update the previous value is kept. This decides
			// the item's place in parcelModelsForFeed's newest-first order.
			if (!TextUtils.isEmpty(model.timestamp))
				values.put(MetadataDB.COLUMN_META_FEED_TIME, model.timestamp); 


			// The insert path adds a fresh row; the update path rewrites every row matching the
			// same feed and item URL pair.
			if (isInitialInsert)
				database.insertWithOnConflict(MetadataDB.TABLE_FEEDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			else {

				database.update(MetadataDB.TABLE_FEEDS,
						values,
						whereClause,
						whereArgs);

			}
		}
	}

	/**
	 * Searches all feeds by slug, so one matching row in any feed yields true; a null slug yields
	 * false without touching the database.
	 */
	public static boolean doesFeedItemStillExist(String slug) {

		if (slug != null) {
			SQLiteDatabase database = MetadataDB.getDatabase();

			String whereClause = MetadataDB.COLUMN_META_SERVER_ID + " = ? ";	
			String[] whereArgs = {slug};

			Cursor cursor = database.query(MetadataDB.TABLE_FEEDS, null,
					whereClause,
					whereArgs, null, null, null);

			boolean doesExist = !(cursor.getCount() == 0);

			cursor.close();

			return doesExist;
		}

		return false;
	}

	/**
	 * Removes the slug's rows from every feed at once, not from just one feed; a null slug is
	 * ignored.
	 */
	public static void deleteFeedItemBySlug(String slug) {
		if (slug != null) 
			MetadataDB.getDatabase().delete(
				MetadataDB.TABLE_FEEDS, 
				MetadataDB.COLUMN_META_SERVER_ID+" = ?", 
				new String[]{ slug }
			);
	}

	/**
	 * Returns an empty list, never null, when url is null or nothing is stored for it.
	 */
	public static ArrayList<ServerDataModel> parcelModelsForFeed(String url) {

		ArrayList<ServerDataModel> models = new ArrayList<>();

		if (url != null) {

			SQLiteDatabase database = MetadataDB.getDatabase();

			String whereClause = MetadataDB.COLUMN_META_FEED_URL + " = ?";
			String[] whereArgs = {url};

			// Most recent entries first
			String orderBy = MetadataDB.COLUMN_META_FEED_TIME+" DESC";

			// At most 16 entries per feed
			String limit = "16";

			// The query sorts by timestamp, newest first, and keeps the first 16 rows, so older
			// entries of a long feed are left out of the result, not deleted.
			Cursor cursor = database.query(MetadataDB.TABLE_FEEDS, null,
					whereClause,
					whereArgs, null, null, orderBy, limit);

			int jsonIndex = cursor.getColumnIndexOrThrow(MetadataDB.COLUMN_META_FEED_JSON);
			int typeIndex = cursor.getColumnIndexOrThrow(MetadataDB.COLUMN_META_FEED_TYPE);

			while (cursor.moveToNext()) {

				try {
					// Restore JSON from database:
					String json = cursor.getString(jsonIndex);
					// The stored ordinal indexes ServerModelType.values(), so a value outside that
					// range throws instead of being skipped by the JSONException handler.
					ServerModelType modelType = ServerModelType.values()[
						cursor.getInt(typeIndex)
					];

					// Deserialize JSON to models
					JSONObject object = new JSONObject(json);
					ServerDataModel model = ServerDataModel.restoreModel(object, modelType);

					models.add(model);

				} catch (JSONException e) {
					// A row whose JSON fails to parse is logged and skipped, and the rest of the
					// list is still built.
					StandardTracker.logException(e);
				}
			}

			// Close cursor to save resources
			cursor.close();
		}

		return models;
	}


	/////////////////////////////////////////////////
	///////////////// NOTE LOGIC ////////////////////
	/////////////////////////////////////////////////

	// Checks if post was upvoted by user based on metadata:

	public static boolean getNoteUpvoted(String slug) {

		if(slug != null) {

			// getRowForNote returns a cursor even when no row matches; the getCount check guards
			// the read, so a missing note reports false.
			Cursor cursor = getRowForNote(slug);
			int upvotedIndex = cursor.getColumnIndexOrThrow(COLUMN_META_NOTE_UPVOTED);

			boolean upvoted = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				upvoted = cursor.getInt(upvotedIndex) == 1;

			}

			cursor.close();

			return upvoted;

		}

		return false;

	}

	// Gets saved metadata for note based on ID:

	public static boolean getNoteSaved(String slug) {

		if(slug != null) {

			// Same lookup as getNoteUpvoted but reads the saved column; both flags live in the one
			// row written by setNoteMetadata.
			Cursor cursor = getRowForNote(slug);
			int savedIndex = cursor.getColumnIndexOrThrow(COLUMN_META_NOTE_SAVED);

			boolean savedValue = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				savedValue = cursor.getInt(savedIndex) == 1;

			}

			cursor.close();

			return savedValue;

		}

		return false;

	}

	//Gets note upvote count based on metadata:

	public static int getNoteUpvoteCount(String slug) {

		if(slug != null) {

			// A count stored as NULL and a missing row both come back as 0, so callers cannot tell
			// them apart here.
			Cursor cursor = getRowForNote(slug);
			int upvoteCountIndex = cursor.getColumnIndexOrThrow(COLUMN_META_NOTE_UPVOTE_COUNT);

			int upvoteCount = 0;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				upvoteCount = cursor.getInt(upvoteCountIndex);

			}

			cursor.close();

			return upvoteCount;

		}

		return 0;
	}


	/////////////////////////////////////////////////
	///////////////// ZINE LOGIC ////////////////////
	/////////////////////////////////////////////////

	//Gets zine follow count based on metadata:

	public static int getZineFollowCount(String slug) {
		
		if(slug != null) {

			// Reads the row written by setZineMetadata; the result is 0 when the zine was never
			// stored.
			Cursor cursor = getRowForZine(slug);
			int zineFollowCountIndex = cursor.getColumnIndexOrThrow(COLUMN_META_ZINE_FOLLOW_COUNT);

			int zineFollowCount = 0;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				zineFollowCount = cursor.getInt(zineFollowCountIndex);

			}

			cursor.close();

			return zineFollowCount;

		}

		return 0;
	}

	/////////////////////////////////////////////////
	///////////////// POLL LOGIC ////////////////////
	/////////////////////////////////////////////////

	// Gets saved metadata for poll based on ID:

	public static boolean getPollFollowed(String slug) {

		if(slug != null) {

			// followed stays NULL until setPollIsFollowed runs; getInt turns that NULL into 0, so
			// the result is false.
			Cursor cursor = getRowForPoll(slug);
			int followedIndex = cursor.getColumnIndexOrThrow(COLUMN_META_POLL_IS_FOLLOWED);

			boolean followed = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				followed = cursor.getInt(followedIndex) == 1;

			}

			cursor.close();

			return followed;

		}

		return false;

	}

	// Gets saved metadata for poll based on ID:

	public static boolean getPollVoted(String slug) {

		if(slug != null) {

			Cursor cursor = getRowForPoll(slug);
			int votedIndex = cursor.getColumnIndexOrThrow(COLUMN_META_POLL_IS_VOTED);

			boolean voted = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				voted = cursor.getInt(votedIndex) == 1;

			}

			cursor.close();

			return voted;

		}

		return false;

	}

	// Gets saved metadata for poll based on ID:

	public static int getPollVoteCount(String slug) {

		if(slug != null) {

			// Value set by setPollTotalVoteCount; the result is 0 if it was never set or the poll
			// row is missing.
			Cursor cursor = getRowForPoll(slug);
			int votedCountIndex = cursor.getColumnIndexOrThrow(COLUMN_META_POLL_VOTE_COUNT);

			int voteCount = 0;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				voteCount = cursor.getInt(votedCountIndex);

			}

			cursor.close();

			return voteCount;

		}

		return 0;

	}

	// Gets saved metadata for poll based on ID:

	public static int getPollFollowCount(String slug) {
		
		if(slug != null) {

			// Reads the count written by setPollFollowersCount, with the same 0 fallback.
			Cursor cursor = getRowForPoll(slug);
			int pollFollowCountIndex = cursor.getColumnIndexOrThrow(COLUMN_META_POLL_FOLLOW_COUNT);

			int pollFollowCount = 0;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				pollFollowCount = cursor.getInt(pollFollowCountIndex);

			}

			cursor.close();

			return pollFollowCount;

		}

		return 0;

	}
	
	/////////////////////////////////////////////////
	///////////////// USER LOGIC ////////////////////
	/////////////////////////////////////////////////

	//Gets zine follow boolean based on metadata:

	public static boolean getZineFollowed(String slug) {
		
		if(slug != null) {

			// Reads the same ZINES row as getZineFollowCount, written together by setZineMetadata.
			Cursor cursor = getRowForZine(slug);
			int followIndex = cursor.getColumnIndexOrThrow(COLUMN_META_ZINE_IS_FOLLOWED);

			boolean followed = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				followed = cursor.getInt(followIndex) == 1;

			}

			cursor.close();

			return followed;

		}

		return false;

	}

	//Gets user follow boolean based on metadata:

	public static boolean getUserFollowed(String slug) {
		
		if(slug != null) {

			// Reads the flag written by setUserMetadata; the result is false when the user has no
			// row.
			Cursor cursor = getRowForUser(slug);
			int followIndex = cursor.getColumnIndexOrThrow(COLUMN_META_USER_IS_FOLLOWED);

			boolean followed = false;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				followed = cursor.getInt(followIndex) == 1;

			}

			cursor.close();

			return followed;

		}

		return false;

	}

	

	//Gets user follow count based on metadata

	public static int getUserFollowersCount(String slug) {

		if (slug != null) {

			// Unknown users and users stored with a zero count both give 0; use hasMetadataForUser
			// to tell them apart.
			Cursor cursor = getRowForUser(slug);
			int followersCountIndex = cursor.getColumnIndexOrThrow(FOLLOWERS_COUNT);

			int followersCount = 0;

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				followersCount = cursor.getInt(followersCountIndex);

			}

			cursor.close();

			return followersCount;

		}

		return 0;
	}

	//Gets count of users followed by the user based on metadata

	public static int getUsersFollowedCount(String slug) {

		if (slug != null) {

			Cursor cursor = getRowForUser(slug);
			int followedCountIndex = cursor.getColumnIndexOrThrow(USERS_FOLLOWED_COUNT);

			int followedCount = 0;

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				followedCount = cursor.getInt(followedCountIndex);

			}

			cursor.close();

			return followedCount;

		}

		return 0;
	}


	//Query whether metadata exists entry for user

	public static boolean hasMetadataForUser(String slug) {

		if (slug != null) {

			// Tests presence only. It lets callers tell an unknown user from one stored with false
			// and 0 values, which the getters above return alike.
			Cursor cursor = getRowForUser(slug);

			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}

			cursor.close();

			return false;

		}

		return false;

	}
	//Gets user avatar URL based on stored metadata:

	@Nullable
	public static String getUserAvatarUrl(String slug) {

		if(slug != null) {

			Cursor cursor = getRowForUser(slug);
			int userAvatarUrlIndex = cursor.getColumnIndexOrThrow(USER_AVATAR_URL);

			String avatarUrlString = null;

			if(cursor.getCount() > 0) {

				cursor.moveToFirst();
				// getString returns null for a NULL column, so a stored user without an avatar and
				// an unknown user both give null.
				avatarUrlString = cursor.getString(userAvatarUrlIndex);

			}

			cursor.close();

			return avatarUrlString;

		}

		return null;

	}

	/////////////////////////////////////////////////
	///////// GENERIC DATABASE LOGIC ///////////////
	////////////////////////////////////////////////

	public static Cursor getUnvotedPollsCursor(PollModel model) {

		// Returns an open cursor that the caller must close; the poll passed in is excluded by its
		// serverId.
		SQLiteDatabase database = MetadataDB.getDatabase();

		String orderBy = "RANDOM()";
		// In SQL, NULL = 0 is not true, so polls whose voted or owned flag was never set are left
		// out until setPollHasVoted and setPollIsOwnedByUser store 0 for them.
		String whereClause = (
				COLUMN_META_POLL_IS_VOTED + " = 0 AND "+
				COLUMN_META_URL + " NOT NULL AND " +
				COLUMN_META_POLL_IS_OWNED_BY_USER + " = 0 AND " +
				COLUMN_META_SERVER_ID + " != ?"
		);


		// Polls not voted on and not owned by the user, excluding the given one,
		// in random order
		return database.query(
			MetadataDB.TABLE_POLLS,
			null,
			whereClause,
	        new String[]{ String.valueOf(model.serverId) },
			null,
			null,
			orderBy
		);
	}

	///////////////////////////////////////////////////
	///////////// SET KNOWN METADATA //////////////////
	///////////////////////////////////////////////////

	// Sets the note metadata in the database

	public static void setNoteMetadata(String slug, boolean upvote, boolean save, int count) {

		if(slug != null) {

			SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

			ContentValues metadata = new ContentValues();
			metadata.put(COLUMN_META_SERVER_ID, slug);
			// ContentValues booleans are bound as 1 or 0, matching the == 1 checks in the getters.
			metadata.put(COLUMN_META_NOTE_UPVOTED, upvote);
			metadata.put(COLUMN_META_NOTE_SAVED, save);
			metadata.put(COLUMN_META_NOTE_UPVOTE_COUNT, count);

			// CONFLICT_REPLACE on the unique slug deletes the old row and inserts this one, so all
			// four columns are rewritten together.
			database.insertWithOnConflict(TABLE_NOTES, null, metadata, SQLiteDatabase.CONFLICT_REPLACE);

		}

	}

	// Sets the zine metadata in the database

	public static void setZineMetadata(String slug, boolean follow, int count) {

		if(slug != null) {

			SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

			ContentValues metadata = new ContentValues();
			metadata.put(COLUMN_META_SERVER_ID, slug);
			metadata.put(COLUMN_META_ZINE_IS_FOLLOWED, follow);
			metadata.put(COLUMN_META_ZINE_FOLLOW_COUNT, count);

			// Same whole-row replace as for notes: the follow flag and the count are always stored
			// as a pair.
			database.insertWithOnConflict(TABLE_ZINES, null, metadata, SQLiteDatabase.CONFLICT_REPLACE);

		}

	}

	//Check if poll is already in database based on it's slug ID

	private static boolean hasPollById(String slug) {

		SQLiteDatabase database = MetadataDB.getDatabase();
		boolean hasPollInTable = false;

		// Distinct query on the slug column only; any row count above zero means the poll is
		// present.
		Cursor cursor = database.query(true, TABLE_POLLS,
				new String[] { COLUMN_META_SERVER_ID },
				COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) }, null, null, null, null);

		if (cursor.getCount() > 0)
			cursor.close();
		else {
			hasPollInTable = false;
			cursor.close();
			return hasPollInTable;
		}

		hasPollInTable = true;
		return hasPollInTable;
	}


	//Updates the poll row if it exists, otherwise inserts it

	public static void guaranteePollExists(String slug, String url, String pollType) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_SERVER_ID, slug);
		metadata.put(COLUMN_META_URL, url);
		metadata.put(COLUMN_META_POLL_TYPE, pollType);

		// The update path keeps the flags, counts and URLs already stored for the poll, while the
		// insert path creates a row holding only slug, url and type.
		if (hasPollById(slug)) {

			getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

		} else {

			// Replace rather than a plain insert: url is also UNIQUE, so if a different slug
			// already holds this url, that row is removed.
			getDatabase().insertWithOnConflict(TABLE_POLLS, null, metadata, SQLiteDatabase.CONFLICT_REPLACE);

		}

	}

	//Update URL for comment preview button

	public static void setPollCommentsUrl(String slug, String url) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_COMMENTS_URL, url);

		// Update only: if guaranteePollExists has not created the row, no row changes and the
		// value is lost. The same holds for every poll setter below.
		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for user's voter state

	public static void setPollHasVoted(String slug, boolean hasVoted) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_IS_VOTED, hasVoted);

		// Storing false here is what lets the poll pass the voted = 0 test in
		// getUnvotedPollsCursor.
		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for user's follower state

	public static void setPollIsFollowed(String slug, boolean isFollowed) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_IS_FOLLOWED, isFollowed);

		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for follower count

	public static void setPollFollowersCount(String slug, int followersCount) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_FOLLOW_COUNT, followersCount);

		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for total vote count

	public static void setPollTotalVoteCount(String slug, int totalVoteCount) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_VOTE_COUNT, totalVoteCount);

		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for feed image URL

	public static void setPollFeedImageUrl(String slug, String imageUrl) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_IMAGE, imageUrl);

		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	//Update poll metadata for ownership of poll

	public static void setPollIsOwnedByUser(String slug, boolean isOwnedByUser) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_IS_OWNED_BY_USER, isOwnedByUser);

		// Storing false here is what lets the poll pass the owned = 0 test in
		// getUnvotedPollsCursor.
		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	public static void setPollVoterUrl(String slug, String votersUrl) {

		ContentValues metadata = new ContentValues();
		metadata.put(COLUMN_META_POLL_VOTERS_URL, votersUrl);

		getDatabase().update(TABLE_POLLS, metadata, COLUMN_META_SERVER_ID + " = ?", new String[]{ String.valueOf(slug) });

	}

	// Sets the user metadata in the database

	public static void setUserMetadata(String slug, boolean followed, int followersCount, int usersFollowedCount, String avatarUrl) {

		if (slug != null) {

			SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

			ContentValues metadata = new ContentValues();
			metadata.put(COLUMN_META_SERVER_ID, slug);
			metadata.put(COLUMN_META_USER_IS_FOLLOWED, followed);
			metadata.put(FOLLOWERS_COUNT, followersCount);
			metadata.put(USERS_FOLLOWED_COUNT, usersFollowedCount);
			metadata.put(USER_AVATAR_URL, avatarUrl);

			// Replaces the whole user row, so passing a null avatarUrl clears any avatar stored
			// earlier.
			database.insertWithOnConflict(TABLE_USERS, null, metadata, SQLiteDatabase.CONFLICT_REPLACE);



		}

	}
	////////////////////////////////////////////////////
	//////////////// ROW CURSORS //////////////////////
	//////////////////////////////////////////////////

	// Gets the row pointed to by the cursor for specific note

	private static Cursor getRowForNote(String slug) {

		// The caller owns the returned cursor and must close it; all columns are selected, and at
		// most one row matches because slug is unique.
		SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

		String selection = COLUMN_META_SERVER_ID + " = ?";
		String[] selectionArgs = {slug};

		return database.query(TABLE_NOTES, null,
				selection,
				selectionArgs,
				null, null, null);

	}

	// Gets the row pointed to by the cursor for a specific zine

	private static Cursor getRowForZine(String slug) {

		SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

		String selection = COLUMN_META_SERVER_ID + " = ?";
		String[] selectionArgs = {slug};

		return database.query(TABLE_ZINES, null,
				selection,
				selectionArgs,
				null, null, null);

	}

	// Gets the row for a specific user

	private static Cursor getRowForUser(String slug) {

		SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

		String selection = COLUMN_META_SERVER_ID + " = ?";
		String[] selectionArgs = {slug};

		// USERS slug is unique, so this cursor holds zero or one row, and the getters read only
		// the first.
		return database.query(TABLE_USERS, null,
				selection,
				selectionArgs,
				null, null, null);

	}

	// Gets the row for a specific poll

	private static Cursor getRowForPoll(String slug) {

		SQLiteDatabase database = MetadataDB.getDatabase(MainApplication.getContext());

		String selection = COLUMN_META_SERVER_ID + " = ?";
		String[] selectionArgs = {slug};

		// POLLS slug is unique as well, so each poll getter sees at most one row.
		return database.query(TABLE_POLLS, null,
				selection,
				selectionArgs,
				null, null, null);

	}

	///////////////////////////////////////////////////////////
	//////////////// CLEAR DATA ///////////////////////////////
	///////////////////////////////////////////////////////////

	public static void clearDatabase() {

		// Clear notes
		getDatabase().delete(TABLE_NOTES, null, null);

		// Clear zines
		getDatabase().delete(TABLE_ZINES, null, null);

		// Clear users
		getDatabase().delete(TABLE_USERS, null, null);

		// Clear polls
		getDatabase().delete(TABLE_POLLS, null, null);

		// Clear feeds
		getDatabase().delete(TABLE_FEEDS, null, null);

	}

}
