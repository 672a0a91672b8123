/*
 * Keeps a local SQLite store of server-supplied endpoint paths and announcement banners, and turns
 * the app's configuration JSON into those rows plus feed and banner state held in other classes.
 * All access goes through static methods that share one lazily opened writable database cached in
 * static fields. parseConfigJson is the entry point for a config response: it writes route rows,
 * hands banner data to CurrentUserModel, and rebuilds FeedHelper's feed maps before saving them.
 * Callers then resolve a route name to its path with getPathFromKey and manage banner rows through
 * the announcement methods.
 */
package talmefen.shoptap.talmefen.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.UpgradeBannerModel;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;

public class RouteDB extends SQLiteOpenHelper {
	
	public static final String TABLE_ROUTES = "ROUTES";
	public static final String TABLE_ANNOUNCEMENTS = "ANNOUNCEMENTS";
	private static final String DATABASE_NAME = "routes.db";
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates
	 * both tables, so all cached rows are lost.
	 */
	private static final int DATABASE_VERSION = 84;
	
	public static final String COLUMN_ID = "_ID";
	
	//ROUTES TABLE
	public static final String COLUMN_ROUTE_NAME = "name";
	public static final String COLUMN_ROUTE_PATH = "path";
	/**
	 * Stored as 1 for rows from the config's "user" object and 0 for rows from "endpoints", since
	 * ContentValues writes a boolean as an integer.
	 */
	public static final String COLUMN_ROUTE_USER_SPECIFIC = "user_specific";

	public static final String COLUMN_BANNER_TITLE="title";
	public static final String COLUMN_BANNER_BODY="body";
	public static final String COLUMN_BANNER_IMAGE="image";
	public static final String COLUMN_BANNER_BUTTON="button";
	public static final String COLUMN_BANNER_DEEPLINK="deeplink";
	public static final String COLUMN_BANNER_RES_ID="res_is";

	/**
	 * Cached helper and writable handle shared by every static method; getDatabase creates both on
	 * first use and nothing in this class resets them.
	 */
	private static SQLiteDatabase sDatabase;
	private static RouteDB sRouteDB;

	/**
	 * Uses the application-wide context from MainApplication, so it can be called where no Context
	 * is at hand.
	 */
	public static SQLiteDatabase getDatabase(){
		return getDatabase(MainApplication.getContext());
	}

	/**
	 * The first call builds the helper and opens the database, which runs onCreate or onUpgrade
	 * when needed; later calls return the cached handle and ignore the context passed in.
	 */
	public static SQLiteDatabase getDatabase(Context context){
		if (sRouteDB == null){
			sRouteDB = new RouteDB(context);
		}
		if (sDatabase == null){
			sDatabase = sRouteDB.getWritableDatabase();
		}
		return sDatabase;
	}
	
	//You want to use getDatabase() instead of instantiating this class if possible
	public RouteDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// name is UNIQUE, which is what lets the CONFLICT_REPLACE insert in parseEndpoints
		// overwrite an existing route instead of adding a second row.
		database.execSQL("CREATE TABLE " + TABLE_ROUTES + " (" + COLUMN_ID + " "
				+ "INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ROUTE_NAME + " TEXT "
				+ "UNIQUE NOT NULL, " + COLUMN_ROUTE_USER_SPECIFIC + " BOOLEAN NOT NULL, " + COLUMN_ROUTE_PATH + " TEXT NOT NULL);");
		// Only title and body are required; deeplink, button, image and the resource id may be
		// null.
		database.execSQL("CREATE TABLE " + TABLE_ANNOUNCEMENTS + " (" + COLUMN_ID + " "
				+ "INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_BANNER_TITLE + " TEXT "
				+ "NOT NULL, " + COLUMN_BANNER_BODY + " TEXT NOT NULL, " + COLUMN_BANNER_DEEPLINK + " TEXT, " + COLUMN_BANNER_BUTTON + " TEXT, " + COLUMN_BANNER_RES_ID + " INT, " + COLUMN_BANNER_IMAGE+" TEXT);");
		database.execSQL("CREATE INDEX routeIndex1 on ROUTES("+COLUMN_ROUTE_NAME+ ");");
	}


	/**
	 * No migration is done: every version change drops both tables and rebuilds them empty, so
	 * routes return only after the next parseConfigJson and stored announcements are discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTES);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ANNOUNCEMENTS);
		onCreate(database);
	}
	
	/**
	 * True once at least one route row exists, for example after a successful config parse; an
	 * empty table gives false.
	 */
	public static boolean isLoaded() {
		Cursor cursor = getDatabase().rawQuery("select count(*) from " + TABLE_ROUTES, null);
		cursor.moveToFirst();
		int itemCount = cursor.getInt(0);
		cursor.close();
		return itemCount != 0;
	}
	
	/**
	 * Order matters: general endpoints are written first, so a user endpoint with the same name
	 * replaces that row. Null banner sections are skipped, but "endpoints", "feeds", "feed_types",
	 * "feed_titles" and "home_feed" are required; a missing one raises JSONException, which is
	 * only logged, and rows written before it stay in place.
	 */
	public static void parseConfigJson(JSONObject result) {
		try {
			parseEndpoints(result.getJSONObject("endpoints"), false);
			if (!result.isNull("user")) {
				parseEndpoints(result.getJSONObject("user"), true);	
			}
			if(!result.isNull("banner")) {
				parseBannerInfo(result.getJSONObject("banner"));
			}
			if(!result.isNull("contest_banner")) {
				parseContestBannerInfo(result.getJSONObject("contest_banner"));
			}

			parseFeeds(result);
		} catch(JSONException e) {
			StandardTracker.logException(e);
		}
	}
	
	/**
	 * Each key/value pair becomes one route row. Example: {"login":"/api/login"} with
	 * isUserSpecific false yields name login, path /api/login, user_specific 0; a later call with
	 * the same key deletes that row and inserts a new one with a new _ID.
	 */
	private static void parseEndpoints(JSONObject endpoints, boolean isUserSpecific) throws JSONException {
		Iterator<String> iter = endpoints.keys();
		while(iter.hasNext()) {
			String key = iter.next();
			String value = endpoints.getString(key);
			ContentValues values = new ContentValues();
			values.put(COLUMN_ROUTE_NAME, key);
			values.put(COLUMN_ROUTE_PATH, value);
			values.put(COLUMN_ROUTE_USER_SPECIFIC, isUserSpecific);
			getDatabase().insertWithOnConflict(TABLE_ROUTES, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * All seven fields are read with getString, so any missing key throws JSONException before
	 * CurrentUserModel is called.
	 */
	private static void parseBannerInfo(JSONObject banner) throws JSONException {
		CurrentUserModel.setNewAnnouncementBanner(banner.getString("bannerKey"),banner.getString("title"),banner.getString("body"),banner.getString("image"),banner.getString("color"),banner.getString("deepLink"),banner.getString("url"));

	}

	private static void parseContestBannerInfo(JSONObject contestBanner) throws JSONException {
		// The four values must all be present; a missing one throws before CurrentUserModel is
		// updated.
		CurrentUserModel.setContestBanner(contestBanner.getBoolean("bannerEnabled"), contestBanner.getString("bannerImageUrl"), contestBanner.getString("bannerDeepLink"), contestBanner.getString("bannerQuery"));
	}
	
	/**
	 * FeedHelper's maps and name list are replaced with fresh ones before filling, so feeds from
	 * an earlier config do not survive; the three maps get the same keys, in the order they come
	 * from "feeds".
	 */
	private static void parseFeeds(JSONObject result) throws JSONException {
		FeedHelper fh = FeedHelper.getInstance();
		fh.allFeeds = new LinkedHashMap();
		fh.allFeedTitles = new LinkedHashMap();
		fh.allFeedTypes = new LinkedHashMap();
		fh.homeFeedNames = new ArrayList();
		JSONObject feedsObj = result.getJSONObject("feeds");
		JSONObject feedTypesObj = result.getJSONObject("feed_types");
		JSONObject feedTitlesObj = result.getJSONObject("feed_titles");
		Iterator<String> iter = feedsObj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// A key present in "feeds" but absent from "feed_types" or "feed_titles" makes
			// getString throw, which ends the whole parse rather than skipping that key.
			if (feedsObj.getString(key) != null && feedTypesObj.getString(key) != null && feedTitlesObj.getString(key) != null) {
				fh.allFeeds.put(key, feedsObj.getString(key));
				fh.allFeedTypes.put(key, feedTypesObj.getString(key));
				fh.allFeedTitles.put(key, feedTitlesObj.getString(key));
				String retrievedFeedUrl = APIClient.getAbsoluteUrl(feedsObj.getString(key)); 
				// Three feed keys also get their absolute URL stored in dedicated FeedHelper
				// fields; all other keys are kept only in the maps.
				switch (key) {
				case "filtered_feed": 
					fh.allFeedURL = retrievedFeedUrl;
					break;
                        	case "tag_feed":
                        		fh.tagFeedURL = retrievedFeedUrl; 
                        		break;

				case "search_notes_popular_collections": 
					fh.noteFeedURL = retrievedFeedUrl; 
					break;
				}
			}
		}
		// homeFeeds is reset here because parseFeedArray only adds to it; homeFeedNames was
		// already reset above.
		fh.homeFeeds = new LinkedHashMap();
		fh.defaultHomeFeedUrl = parseFeedArray(result, "home_feed", fh.homeFeedNames, fh.homeFeeds, fh);
		// Reached only when every step above succeeded; an exception anywhere earlier skips
		// persisting.
		fh.save();
	}
	
	/**
	 * Appends the names listed in result[feedType].feeds to feedNames, then maps every entry of
	 * feedNames to the absolute URL of its path in fh.allFeeds, so parseFeeds must fill allFeeds
	 * first. Example: {"feeds":["top","new"],"default":"top"} adds top and new to both collections
	 * and returns "top".
	 */
	private static String parseFeedArray(JSONObject result, String feedType, ArrayList<String> feedNames, LinkedHashMap<String, String> feedsMap, FeedHelper fh) throws JSONException {
		JSONObject feedObj = result.getJSONObject(feedType);
		JSONArray arr = feedObj.getJSONArray("feeds");
		for (int jj = 0; jj != arr.length(); ++jj) {
			feedNames.add(arr.getString(jj));
		}
		for (int jj = 0; jj != feedNames.size(); ++jj) {
			String key = feedNames.get(jj);
			String value = fh.allFeeds.get(key);
			feedsMap.put(key, APIClient.getAbsoluteUrl(value));
		}
		return feedObj.getString("default");
	}
	
	public static String getPathFromKey(String key) {
		return getPathFromKey(MainApplication.getContext(), key);
	}
	
	/**
	 * Returns the stored path for a route name, or an empty string when no row matches; the UNIQUE
	 * name column means at most one row is found.
	 */
	public static String getPathFromKey(Context context, String key) {
		String [] projection = {COLUMN_ID, COLUMN_ROUTE_PATH};
		String [] selectionArgs = {key};
		Cursor cursor = getDatabase().query(TABLE_ROUTES, projection, COLUMN_ROUTE_NAME + " = ?", selectionArgs, null, null, null);

		int columnIdx = cursor.getColumnIndexOrThrow(COLUMN_ROUTE_PATH);

		String path = "";

		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			path = cursor.getString(columnIdx);
		}

		cursor.close();
		
		return path;
	}

	/**
	 * True when the announcements table holds at least one row.
	 */
	public static boolean shouldSeeUpgradeBanner(){
		if(upgradeBannerCount() == 0){
			return false;
		}else {
			return true;
		}

}
	public static int upgradeBannerCount(){
		Cursor upgradeBannerCursor = getDatabase().rawQuery("select count(*) from " + TABLE_ANNOUNCEMENTS, null);
		upgradeBannerCursor.moveToFirst();
		int bannerCount = upgradeBannerCursor.getInt(0);
		upgradeBannerCursor.close();
		return bannerCount;
	}
	/**
	 * The caller owns the returned cursor and must close it; it holds every column of every
	 * announcement row, with no ordering clause.
	 */
	public static Cursor getCursorForAnnouncments() {
		return getDatabase()
				.query(TABLE_ANNOUNCEMENTS, null, null, null, null, null, null);

	}
	/**
	 * Deletes by _ID; an id with no matching row deletes nothing.
	 */
	public static void deleteRowForAnnouncment(int rowId){
		String[] args = new String[]{ String.valueOf(rowId) };
		getDatabase().delete(TABLE_ANNOUNCEMENTS, COLUMN_ID+" = ? ", args);

	}
	/**
	 * Looks up one announcement by _ID and copies its columns into a new model; if no row matches,
	 * the model is returned with none of these fields set.
	 */
	public static UpgradeBannerModel getBannerForRow(int rowId){
		SQLiteDatabase db = getDatabase(MainApplication.getContext());
		Cursor cursor  = db.query(TABLE_ANNOUNCEMENTS, null, "_ID = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		UpgradeBannerModel upgradeModel=new UpgradeBannerModel();
		if (cursor.moveToFirst()) {
			int titleColInx = cursor.getColumnIndex(COLUMN_BANNER_TITLE);
			int bodyColInx = cursor.getColumnIndex(COLUMN_BANNER_BODY);
			int imageURLColInx = cursor.getColumnIndex(COLUMN_BANNER_IMAGE);
			int buttonColInx = cursor.getColumnIndex(COLUMN_BANNER_BUTTON);
			int deeplinkColInx = cursor.getColumnIndex(COLUMN_BANNER_DEEPLINK);
			int resIdColInx = cursor.getColumnIndex(COLUMN_BANNER_RES_ID);

			String title = cursor.getString(titleColInx);
			String body =  cursor.getString(bodyColInx);
			String imageURL = cursor.getString(imageURLColInx);
			String button = cursor.getString(buttonColInx);
			String deepLink = cursor.getString(deeplinkColInx);
			int id=cursor.getInt(resIdColInx);

			upgradeModel.title=title;
			upgradeModel.body=body;
			upgradeModel.image=imageURL;
			upgradeModel.button=button;
			upgradeModel.deeplink=deepLink;
			upgradeModel.resId=id;

		}

		cursor.close();
		return  upgradeModel;
	}

	/**
	 * No announcement column other than _ID is unique and _ID is not supplied, so each call adds a
	 * new row and the REPLACE policy does not merge equal banners.
	 */
	public  static  void addAnnouncement(UpgradeBannerModel upgradeBannerModel){
		ContentValues values = new ContentValues();
		values.put(COLUMN_BANNER_TITLE, upgradeBannerModel.title);
		values.put(COLUMN_BANNER_BODY, upgradeBannerModel.body);
		values.put(COLUMN_BANNER_IMAGE, upgradeBannerModel.image);
		values.put(COLUMN_BANNER_DEEPLINK, upgradeBannerModel.deeplink);
		values.put(COLUMN_BANNER_BUTTON, upgradeBannerModel.button);
		values.put(COLUMN_BANNER_RES_ID, upgradeBannerModel.resId);
		getDatabase().insertWithOnConflict(TABLE_ANNOUNCEMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

}
