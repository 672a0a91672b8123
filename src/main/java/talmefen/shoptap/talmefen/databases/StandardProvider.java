/*
 * Exposes the COMMENTS table of CommentsDB to content resolvers under one URI, and sends change
 * notifications after writes so cursors returned by query can refresh.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StandardProvider extends ContentProvider {
	public static final String AUTHORITY = "talmefen.shoptap.talmefen.provider";
	public static final String SCHEME = "content://";

	public static final String COMMENTS = SCHEME + AUTHORITY + "/comment";

	public static final Uri URI_COMMENTS = Uri.parse(SCHEME + AUTHORITY + "/comment");

	@Override
	public boolean onCreate() {
		// Nothing is opened here; CommentsDB.getDatabase opens the database on first use.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// Any URI other than URI_COMMENTS yields a null cursor. Columns come from
		// CommentsDB.FIELDS and rows are always ordered by created_at ascending, regardless of the
		// projection and sortOrder passed in.
		if(URI_COMMENTS.equals(uri)) {
			cursor = CommentsDB.getDatabase().query("COMMENTS", CommentsDB.FIELDS, selection, selectionArgs, null, null, "created_at ASC", null);
			// Registering the URI lets this cursor be notified by the notifyChange calls in
			// insert, update and delete.
			cursor.setNotificationUri(getContext().getContentResolver(), URI_COMMENTS);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not checked here and null is returned instead of the new row's URI; a row
		// clashing on a unique constraint is replaced.
		CommentsDB.getDatabase().insertWithOnConflict("COMMENTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		return null;
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// Any other URI returns 0 without touching the database or notifying.
		if(URI_COMMENTS.equals(uri)) {
			count = CommentsDB.getDatabase().delete("COMMENTS", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		if(URI_COMMENTS.equals(uri)) {
			count = CommentsDB.getDatabase().update("COMMENTS", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
