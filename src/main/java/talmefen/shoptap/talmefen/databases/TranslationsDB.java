/*
 * Defines an SQLite store with two tables: translation strings keyed by a unique name, and
 * supported-language entries keyed by a unique code. Access goes through the static getDatabase,
 * which lazily opens one writable database and caches it in static fields for every caller.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talmefen.shoptap.talmefen.MainApplication;

public class TranslationsDB extends SQLiteOpenHelper {
	
	public static final String TABLE_TRANSLATIONS = "TRANSLATIONS";
	public static final String TABLE_SUPPORTED_TRANSLATIONS = "SUPPORTED_TRANSLATIONS";
	private static final String DATABASE_NAME = "translations.db";
	/**
	 * Any change here makes onUpgrade drop both tables, discarding stored translations.
	 */
	private static final int DATABASE_VERSION = 84;
	
	public static final String COLUMN_ID = "_ID";
	
	//TRANSLATIONS TABLE
	public static final String COLUMN_TRANSLATIONS_KEY = "name";
	public static final String COLUMN_TRANSLATIONS_VALUE = "value";

	//SUPPORTED_TRANSLATIONS TABLE
	public static final String COLUMN_TRANSLATIONS_SUPPORTED_CODE = "code";
	/**
	 * Shares the column name "name" with COLUMN_TRANSLATIONS_KEY but belongs to the other table.
	 */
	public static final String COLUMN_TRANSLATIONS_SUPPORTED_NAME = "name";

	private static SQLiteDatabase sDatabase;
	private static TranslationsDB sTranslationsDB;

	public static SQLiteDatabase getDatabase(){
		return getDatabase(MainApplication.getContext());
	}

	/**
	 * The first call creates the helper and opens the database, running onCreate or onUpgrade if
	 * needed; later calls return the cached handle and ignore the context passed in.
	 */
	public static SQLiteDatabase getDatabase(Context context){
		if (sTranslationsDB == null){
			sTranslationsDB = new TranslationsDB(context);
		}
		if (sDatabase == null){
			sDatabase = sTranslationsDB.getWritableDatabase();
		}
		return sDatabase;
	}
	
	//You want to use getDatabase() instead of instantiating this class if possible
	public TranslationsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// UNIQUE NOT NULL on the key means a second plain insert with the same key fails unless a
		// conflict policy such as REPLACE is used.
		database.execSQL("CREATE TABLE " + TABLE_TRANSLATIONS + " (" + COLUMN_ID + " "
				+ "INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TRANSLATIONS_KEY + " TEXT "
				+ "UNIQUE NOT NULL, " + COLUMN_TRANSLATIONS_VALUE + " TEXT NOT NULL);");
		database.execSQL("CREATE TABLE " + TABLE_SUPPORTED_TRANSLATIONS + " (" + COLUMN_ID + " "
				+ "INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TRANSLATIONS_SUPPORTED_CODE + " TEXT "
				+ "UNIQUE NOT NULL, " + COLUMN_TRANSLATIONS_SUPPORTED_NAME + " TEXT NOT NULL);");
		database.execSQL("CREATE INDEX translationsIndex1 on TRANSLATIONS("+COLUMN_TRANSLATIONS_KEY+ ");");
		database.execSQL("CREATE INDEX translationsIndex2 on SUPPORTED_TRANSLATIONS("+COLUMN_TRANSLATIONS_SUPPORTED_CODE+ ");");
	}


	/**
	 * No migration is done: both tables are dropped and recreated empty whatever the old version
	 * was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSLATIONS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUPPORTED_TRANSLATIONS);
		onCreate(database);
	}

}
