/*
 * Keeps a local SQLite cache of comments, each keyed by a unique slug and stored with its feed URL
 * and page. One helper and one writable database are created lazily and held statically for the
 * whole process. Inserts, updates and deletes go through a ContentResolver to
 * StandardProvider.URI_COMMENTS. The slug lookup and clearDatabase work on the shared database
 * directly. A CommentModel is written from its creator and comment fields and read back from a
 * cursor row using the same column names.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;

public class CommentsDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "comments.db";
    /**
     * Any change to this number runs onUpgrade, which drops and recreates the table, so every
     * cached comment is lost.
     */
    private static final int DATABASE_VERSION = 84;
    /**
     * Set once and then reused, so the Context from the first getDatabase call is the only one
     * ever used to open the database.
     */
    private static SQLiteDatabase sDatabase;
    private static CommentsDB sCommentsDB;

    /* SQL table and column names */
    public static final String TABLE_COMMENTS = "COMMENTS";           //table name

    public static final String COLUMN_ID = "_ID";

    //FIELDS
    public static final String COLUMN_FEED_URL = "feed_url";                //string
    public static final String COLUMN_COMMENT_TEXT = "content";             //string
    public static final String COLUMN_COMMENT_USERNAME = "username";        //string
    public static final String COLUMN_COMMENT_AVATAR_URL = "avatar_url";        //string
    public static final String COLUMN_COMMENT_USER_URL = "user_url";        //string
    public static final String COLUMN_COMMENT_URL = "url";                  //string
    public static final String COLUMN_COMMENT_FLAG_URL = "flag_url";        //url
    public static final String COLUMN_COMMENT_PAGE = "page";
    public static final String COLUMN_COMMENT_SLUG = "slug";                //string
    public static final String COLUMN_COMMENT_CREATED_AT = "created_at";    //string
    public static final String COLUMN_COMMENT_NEEDS_SYNC = "needs_sync";
    public static final String COLUMN_COMMENT_DELETED = "deleted";


    /**
     * Lists eleven columns; _ID and page are not included.
     */
    public static final String[] FIELDS = new String[]{
            COLUMN_FEED_URL,
            COLUMN_COMMENT_TEXT,
            COLUMN_COMMENT_USERNAME,
            COLUMN_COMMENT_AVATAR_URL,
            COLUMN_COMMENT_USER_URL,
            COLUMN_COMMENT_URL,
            COLUMN_COMMENT_SLUG,
            COLUMN_COMMENT_CREATED_AT,
            COLUMN_COMMENT_DELETED,
            COLUMN_COMMENT_NEEDS_SYNC,
            COLUMN_COMMENT_FLAG_URL
    };

    public static SQLiteDatabase getDatabase() {
        return getDatabase(MainApplication.getContext());
    }


    public static SQLiteDatabase getDatabase(Context context) {

        // The helper must exist before the database, because the database is opened from it.
        if (sCommentsDB == null) {
            sCommentsDB = new CommentsDB(context);
        }
        if (sDatabase == null) {
            sDatabase = sCommentsDB.getWritableDatabase();
        }

        return sDatabase;
    }

    public CommentsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every column except url and flag_url is NOT NULL. slug is also UNIQUE, so a second row with
     * the same server id is refused.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //CREATE commen table
        db.execSQL("CREATE TABLE " + TABLE_COMMENTS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_COMMENT_TEXT + " TEXT NOT NULL,"
                + COLUMN_COMMENT_AVATAR_URL + " TEXT NOT NULL,"
                + COLUMN_COMMENT_USERNAME + " TEXT NOT NULL,"
                + COLUMN_FEED_URL + " TEXT NOT NULL, "
                + COLUMN_COMMENT_USER_URL + " TEXT NOT NULL, "
                + COLUMN_COMMENT_URL + " TEXT, "
                + COLUMN_COMMENT_FLAG_URL + " TEXT, "
                + COLUMN_COMMENT_PAGE + " INT NOT NULL, "
                + COLUMN_COMMENT_SLUG + " TEXT UNIQUE NOT NULL, "
                + COLUMN_COMMENT_CREATED_AT + " DATETIME NOT NULL, "
                + COLUMN_COMMENT_NEEDS_SYNC + " BOOLEAN NOT NULL, "
                + COLUMN_COMMENT_DELETED + " BOOLEAN NOT NULL"
                + ");");
        // Indexes slug, which deleteComment, swapCommentSlug and getCommentUrlForSlug use to find
        // rows, and also feed_url.
        db.execSQL("CREATE INDEX commentIndex1 on COMMENTS(" + COLUMN_COMMENT_SLUG + ");");
        db.execSQL("CREATE INDEX commentIndex2 on COMMENTS(" + COLUMN_FEED_URL + ");");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any version change throws away the old rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        onCreate(db);
    }

    /**
     * A null feedUrl inserts nothing.
     */
    public static void insertComment(ContentResolver resolver, String feedUrl, int page, CommentModel commentModel, boolean needsSync) {
        if (feedUrl != null) {
            ContentValues mValues = new ContentValues();
            mValues.put(COLUMN_FEED_URL, feedUrl);
            mValues.put(COLUMN_COMMENT_AVATAR_URL, commentModel.creator.avatarURL);
            mValues.put(COLUMN_COMMENT_USERNAME, commentModel.creator.displayName);
            mValues.put(COLUMN_COMMENT_USER_URL, commentModel.creator.url);
            mValues.put(COLUMN_COMMENT_URL, commentModel.url);
            mValues.put(COLUMN_COMMENT_FLAG_URL, commentModel.flagUrl);

            mValues.put(COLUMN_COMMENT_TEXT, commentModel.contents);
            // The model's serverId becomes the slug, the key that deleteComment and
            // swapCommentSlug later match on.
            mValues.put(COLUMN_COMMENT_SLUG, commentModel.serverId);
            // A null or empty timestamp leaves created_at out of the values entirely, rather than
            // storing an empty string.
            if (!TextUtils.isEmpty(commentModel.timestamp)) {
                mValues.put(COLUMN_COMMENT_CREATED_AT, commentModel.timestamp);
            }
            mValues.put(COLUMN_COMMENT_PAGE, page);
            mValues.put(COLUMN_COMMENT_NEEDS_SYNC, needsSync);
            // Every new row starts as not deleted; needs_sync takes the caller's flag.
            mValues.put(COLUMN_COMMENT_DELETED, false);

            resolver.insert(StandardProvider.URI_COMMENTS, mValues);
        }
    }

    public static void deleteComment(ContentResolver resolver, CommentModel commentModel) {
        String serverId = commentModel.serverId;
        // A null serverId deletes nothing. Otherwise every row with that slug is removed through
        // the provider, which is at most one row given the UNIQUE rule.
        if (serverId != null) {
            String[] selectionArgs = new String[]{serverId};
            resolver.delete(StandardProvider.URI_COMMENTS, COLUMN_COMMENT_SLUG + " = ?", selectionArgs);
        }
    }

    public static void swapCommentSlug(ContentResolver resolver, String oldSlug, String newSlug, String newCommentUrl) {
        // Example: oldSlug "a1" and newSlug "b2" change the row keyed "a1" to slug "b2", set
        // needs_sync to false and store newCommentUrl, which may be null. If either slug is null,
        // nothing is sent.
        if (oldSlug != null && newSlug != null) {
            String[] selectionArgs = new String[]{oldSlug};
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMMENT_SLUG, newSlug);
            values.put(COLUMN_COMMENT_NEEDS_SYNC, false);
            values.put(COLUMN_COMMENT_URL, newCommentUrl);

            resolver.update(StandardProvider.URI_COMMENTS, values, COLUMN_COMMENT_SLUG + " = ?", selectionArgs);
        }
    }

    public static String getCommentUrlForSlug(String slug) {
        SQLiteDatabase commentsDatabase = getDatabase(MainApplication.getContext());
        // Queries the shared database directly, not through the provider, and returns every column
        // of rows whose slug equals the argument.
        Cursor cursor = commentsDatabase.query(TABLE_COMMENTS, null, COLUMN_COMMENT_SLUG + " = ?", new String[]{slug}, null, null, null);
        String commentUrl = null;
        // With no matching row the result stays null. The cursor is closed before returning in
        // both cases.
        if (cursor.moveToFirst()) {
            commentUrl = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_URL));
        }

        cursor.close();

        return commentUrl;
    }

    public static CommentModel getCommentModelForIndex(Cursor cursor, int index) {
        CommentModel commentModel = new CommentModel();
        // An index outside the cursor returns the model as freshly constructed, with nothing
        // filled in.
        if (cursor.moveToPosition(index)) {
            int commentIndex = cursor.getColumnIndex(COLUMN_COMMENT_TEXT);
            int avatarIndex = cursor.getColumnIndex(COLUMN_COMMENT_AVATAR_URL);

            int usernameIndex = cursor.getColumnIndex(COLUMN_COMMENT_USERNAME);
            int userUrlIndex = cursor.getColumnIndex(COLUMN_COMMENT_USER_URL);
            int flagUrlIndex = cursor.getColumnIndex(COLUMN_COMMENT_FLAG_URL);
            int commentUrlIndex = cursor.getColumnIndex(COLUMN_COMMENT_URL);

            int addedDateIndex = cursor.getColumnIndex(COLUMN_COMMENT_CREATED_AT);
            int commentSlugIndex = cursor.getColumnIndex(COLUMN_COMMENT_SLUG);

            //fill in model using current index
            commentModel.creator.displayName = cursor.getString(usernameIndex);
            // This expects a new CommentModel to already have a non-null creator. The page,
            // needs_sync and deleted columns are not copied back into the model.
            commentModel.creator.avatarURL = cursor.getString(avatarIndex);
            commentModel.creator.url = cursor.getString(userUrlIndex);
            commentModel.flagUrl = cursor.getString(flagUrlIndex);
            commentModel.url = cursor.getString(commentUrlIndex);

            commentModel.contents = cursor.getString(commentIndex);
            commentModel.timestamp = cursor.getString(addedDateIndex);
            commentModel.serverId = cursor.getString(commentSlugIndex);
        }

        return commentModel;
    }




    /**
     * Removes every row but keeps the table. It works on the shared database directly, not through
     * the ContentResolver that the write helpers use.
     */
    public static void clearDatabase() {
        SQLiteDatabase db = getDatabase();
        db.delete(TABLE_COMMENTS, null, null);

    }

}
