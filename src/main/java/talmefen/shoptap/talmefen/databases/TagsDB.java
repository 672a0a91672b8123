/*
 * Manages a local tags table whose schema and seed rows come from SQL statements in an app asset,
 * and stores per-tag follow state in it. Static methods share one lazily opened writable database
 * cached in static fields. syncTagNamesState toggles follow state, and the query methods either
 * copy that state onto TagModel objects from remote lists or build models from rows via
 * deserializeTagModelFromCursor. Several methods read columns by position, so they depend on the
 * column order the asset defines.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;

/**
 * This class contains the sql table used to save tags.
 * Columns include:
 * COLUMN_TAG_NAME: which will hold the actual tag
 * COLUMN_TAG_FOLLOWED: which will provide a boolean value marking which tags the user follows.
 * COLUMN_RELATED_TAGS: which will hold related tags to the primary tag for that record
 *
 * TagsDB allows us to perform operations on that table using
 * getDatabase().method();
 */
public class TagsDB extends SQLiteOpenHelper {

	public static final String TABLE_TAGS = "TAGS";

	public static final String COLUMN_ID = "_ID";
	public static final String COLUMN_TAG_NAME = "name";
	public static final String COLUMN_TAG_FOLLOWED = "followed";
	public static final String COLUMN_RELATED_TAGS = "related_tags";

	/**
	 * Values for the tag_cache_source_type column, which getTagsBySourceType filters on.
	 */
	public static final String SOURCE_TYPE_HIPPO_RECOMMENDED = "hippo_recommended";
	public static final String COLUMN_TAG_NEEDS_UPDATE = "needs_update";
	public static final String COLUMN_TAG_CACHE_SOURCE_TYPE = "tag_cache_source_type";
	public static final String SOURCE_TYPE_ONBOARDING = "onboarding";
	public static final String SOURCE_TYPE_DIG_DEEPER = "dig_deeper";

	private static final String DATABASE_NAME = "tags.db";
	/**
	 * Changing this triggers onUpgrade, which drops the table and reseeds it from the asset,
	 * losing all follow state.
	 */
	private static final int DATABASE_VERSION = 2;

	private static SQLiteDatabase sDatabase;
	private static TagsDB sTagsDB;

	public static SQLiteDatabase getDatabase(){
		return getDatabase(MainApplication.getContext());
	}

	/**
	 * The first call creates the helper and opens the database, running onCreate or onUpgrade if
	 * needed; later calls return the cached handle.
	 */
	public static SQLiteDatabase getDatabase(Context context){
		if (sTagsDB == null){
			sTagsDB = new TagsDB(context);
		}
		if (sDatabase == null){
			sDatabase = sTagsDB.getWritableDatabase();
		}
		return sDatabase;
	}

	/**
	 * PREFER getDatabase() over using this constructor directly, since getDatabase()
	 * ensures only one instance is used.
	 */
	public TagsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs one SQL statement per line of the asset file and returns how many ran. Reading stops
	 * once the reader reports no input ready; an IOException is printed and the count so far
	 * returned, while a failing statement makes execSQL throw out of this method.
	 */
	private static int insertFromFile(String fileName, SQLiteDatabase database) {
		int result = 0;
		try {
			InputStream insertsStream = MainApplication.getContext().getResources().getAssets().open(fileName);
			BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));

			// Execute each line as a statement while the reader has input ready
			while (insertReader.ready()) {
				database.execSQL(insertReader.readLine());
				result++;
			}
			insertReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The table is not declared in Java, so the asset's statements have to create it before
		// inserting rows.
		insertFromFile("databases/tags.sql", database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_TAGS);
		onCreate(database);
	}

	/**
	 * Returns false for an unknown tag; only a stored followed value of 1 counts as followed.
	 */
	public static boolean isTagFollowed(String tagString) {
		String [] projection = {COLUMN_ID, COLUMN_TAG_FOLLOWED};
		String [] selectionArgs = {tagString};
		Cursor cursor = getDatabase().query(TABLE_TAGS, projection, COLUMN_TAG_NAME + " = ?", selectionArgs, null, null, null);
		int columnIdx = cursor.getColumnIndexOrThrow(COLUMN_TAG_FOLLOWED);
		cursor.moveToPosition(0);
		boolean isTagFollowed = false;
		if (cursor.getCount() > 0) {
			isTagFollowed = cursor.getInt(columnIdx) == 1 ? true :false;
		}
		cursor.close();
		return isTagFollowed;
	}
	/**
	 * Flips the follow state of each named tag and marks it needs_update. Example: a tag absent
	 * from the table reads as not followed, so it is inserted with followed 1; calling again with
	 * the same tag updates it to 0.
	 */
	public static void syncTagNamesState(List<String> tags) {
		for (String tag : tags) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TAG_NAME, tag);
			values.put(COLUMN_TAG_FOLLOWED, !isTagFollowed(tag));
			values.put(COLUMN_TAG_NEEDS_UPDATE, true);
			String[] nameArgs = {tag};
			Cursor cursor = getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_NAME + " = ?", nameArgs, null, null, null);
			// Absent names are inserted and existing ones updated in place by name, so columns not
			// set here, such as related tags, keep their values.
			if (cursor.getCount() == 0) {
				getDatabase().insertWithOnConflict(TABLE_TAGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} else {
				getDatabase().update(TABLE_TAGS, values, COLUMN_TAG_NAME + " = ?", nameArgs);
			}
			cursor.close();
		}
	}

	public static boolean hasFollowedTags() {
		Cursor cursor =  getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_FOLLOWED +" = 1", null, null, null, null);
		boolean followedTagsExist;
		if (cursor.getCount() > 0) {
			followedTagsExist = true;
		} else followedTagsExist = false;
		cursor.close();
		return followedTagsExist;
	}

	/**
	 *
	 * Checks for selected tags and keeps them selected
	 */
	public static List<TagModel> reconcileTagSelections(List<TagModel> tags) {
		for (TagModel tag: tags) {
			// Every '#' is removed before lookup, so "#shoes" matches the row named shoes; index 2
			// is read as the followed flag, as in deserializeTagModelFromCursor.
			Cursor cursor = getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_NAME + " = ?", new String[]{tag.getName().replace("#", "")}, null, null, null);
			if (cursor.moveToFirst()) {
				tag.setSelected(cursor.getInt(2) == 1);
			} else {
				// Tags missing from the table are explicitly deselected.
				tag.setSelected(false);
			}
			cursor.close();
		}
		return tags;
	}

	/**
	 * merges tags together within one list while reconciling tag selections
	 *
	 * @param retrievedTags tags fetched from a remote source to be shown to the user
	 */
	public static List<TagModel> reconcileTagSelectionsWithHippoTags(List<TagModel> retrievedTags) {
		// Same lookup as reconcileTagSelections, except that tags missing from the table keep
		// whatever selection they already had.
		for (TagModel retrievedTag : retrievedTags) {
			Cursor cursor = getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_NAME + " = ?", new String[]{retrievedTag.getName().replace("#", "")}, null, null, null);
			if (cursor.moveToFirst()) {
				retrievedTag.setSelected(cursor.getInt(2) == 1);
			}
			cursor.close();
		}
		// Followed tags from the table are inserted at the front in query order; entries are not
		// compared, so a tag in both lists occurs twice.
		retrievedTags.addAll(0, getFollowedTags());
		return retrievedTags;
	}

	/**
	 * Builds models from every row with followed = 1 and marks each selected; with no followed
	 * rows the list is empty.
	 */
	public static List<TagModel> getFollowedTags() {
		List<TagModel> followedTags = new ArrayList<>();
		Cursor cursor = getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_FOLLOWED + " = 1", null, null, null, null);
		while (cursor.moveToNext()) {
			TagModel followedTag = deserializeTagModelFromCursor(cursor);

			followedTag.setSelected(true);

			followedTags.add(followedTag);

		}
		cursor.close();
		return followedTags;
	}

    public static List<TagModel> getTagsBySourceType(String sourceType) {
        List<TagModel> tagsBySourceType = new ArrayList<>();
        Cursor cursor = getDatabase().query(TABLE_TAGS, null, COLUMN_TAG_CACHE_SOURCE_TYPE + " = ?", new String[]{String.valueOf(sourceType)}, null, null, null);
        while (cursor.moveToNext()) {
            tagsBySourceType.add(deserializeTagModelFromCursor(cursor));
        }
        cursor.close();
        return tagsBySourceType;
    }

	/**
	 * Removes every row and then reruns the seed asset, restoring the asset's tags with their
	 * initial follow state.
	 */
	public static void clearDatabase() {
		getDatabase().delete(TABLE_TAGS, null, null);
		insertFromFile("databases/tags.sql", getDatabase());
	}

	/**
	 * Reads the name from column 1, the followed flag from column 2 and the related-tags text from
	 * column 4. The text is bracket-stripped and split on commas: "[shoes,bags]" gives related
	 * tags shoes and bags, "[]" gives none, and spaces after commas stay in the names.
	 */
	private static TagModel deserializeTagModelFromCursor(Cursor cursor) {
		TagModel followedTag = new TagModel(cursor.getString(1));
		String arrayOfRelatedTags = cursor.getString(4);
		if (arrayOfRelatedTags != null) {
			arrayOfRelatedTags = arrayOfRelatedTags.replace("[", "").replace("]", "");
			String[] relatedTags = TextUtils.split(arrayOfRelatedTags, ",");
			List modifiableList = new ArrayList<>(Arrays.asList(relatedTags));
			for (Object tagRelated : modifiableList) {
				followedTag.addRelatedTagModel(new TagModel((String)tagRelated));
			}
		}
		followedTag.setSelected(cursor.getInt(2) == 1);
		return followedTag;
	}
}
