/*
 * Manages localized copy kept in two SQLite tables: TRANSLATIONS maps a name to a value, and
 * SUPPORTED_TRANSLATIONS maps a language code to a display name. fetchTranslations asks the API
 * for the payload. On success loadJson writes the TRANSLATIONS rows, then
 * loadSupportedTranslations fills the language table from the supportedLanguages object. Key
 * lookups go through a static copyCache, which loadJson and clearCache replace so that values
 * reloaded into the database are read afresh. A static observer list lets components react to a
 * language switch, but notifyLanguageChangeObservers is not called anywhere in this class.
 */
package talmefen.shoptap.talmefen.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.TranslationsDB;
import talmefen.shoptap.talmefen.helpers.HardTranslations;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.TranslationCompletion;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

@SuppressWarnings("unused")
public class Translations {

    //region Interfaces

    public interface LanguageChangeObserver {
        /**
         * Called on each registered observer, in the order of registration, by
         * notifyLanguageChangeObservers.
         */
        void handleLanguageChange();
    }

    //endregion

    //region Observer

    private static List<LanguageChangeObserver> languageChangeObservers = new ArrayList<>();

    /**
     * Null observers are ignored. An observer added twice is notified twice, and it takes two
     * removals to drop it, because ArrayList.remove deletes only the first match.
     */
    public static void addLanguageChangeObserver(LanguageChangeObserver observer) {
        if (observer != null) {
            languageChangeObservers.add(observer);
        }
    }

    public static void removeLanguageChangeObserver(LanguageChangeObserver observer) {
        if (languageChangeObservers != null && observer != null) {
            languageChangeObservers.remove(observer);
        }
    }

    public static void notifyLanguageChangeObservers() {
        if (languageChangeObservers != null) {
            // Notifying from a copy lets an observer remove itself during its callback without a
            // ConcurrentModificationException. Observers added during notification are not called
            // in this round.
            ArrayList<LanguageChangeObserver> observers = new ArrayList<>(languageChangeObservers);
            for (LanguageChangeObserver observer : observers) {
                observer.handleLanguageChange();
            }
        }
    }

    //endregion

    //region Fetching and set up

    public static void fetchTranslations(APIClient apiClient, final TranslationCompletion translationCompletion) {
        // The completion, which may be null, gets onTranslationsLoaded only when loadJson returns
        // true, and supported languages are stored only on that path. A failure inside
        // loadSupportedTranslations is just logged, so success is still reported.
        apiClient.getTranslations(new APIClientResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                Log.e("Translations", "failed to fetch translations");
                if (translationCompletion != null) {
                    translationCompletion.onTranslationsFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (Translations.loadJson(response)) {
                    Translations.loadSupportedTranslations(response);
                    if (translationCompletion != null) {
                        translationCompletion.onTranslationsLoaded();
                    }
                }
                else if (translationCompletion != null) {
                    translationCompletion.onTranslationsFailed();
                }
            }
        });
    }

    /**
     * Returns false only when reading a key throws JSONException. Rows inserted before the error,
     * including all the hard copy, stay in the table.
     */
    public static boolean loadJson(JSONObject jsonObject) {

        boolean success = true;
        // Dropping the cache here keeps later getStringFromKey calls from returning values that
        // the inserts below may overwrite.
        copyCache = new HashMap<>();

        // Fill in with default copy
        loadHardCopy();

        // The hard copy is inserted first, so when both define key k, the server's row replaces
        // the default and k ends up with the server text.
        try {
            Iterator<String> iter = jsonObject.keys();
            // Only string values are stored; numbers, booleans and nested objects such as
            // supportedLanguages never become translation rows.
            while (iter.hasNext()) {
                String key = iter.next();

                // Only string values are saved
                if (jsonObject.get(key) instanceof String) {
                    // Save the key-value pair
                    ContentValues values = new ContentValues();
                    values.put("name", key);
                    values.put("value", jsonObject.getString(key));
                    // With CONFLICT_REPLACE, an insert that breaks a uniqueness constraint deletes
                    // the old row and inserts this one instead of failing.
                    TranslationsDB.getDatabase().insertWithOnConflict("TRANSLATIONS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (JSONException e) {
            StandardTracker.logException(e);
            return false;
        }

        return success;
    }

    /**
     * Uses reflection to turn each String-typed field declared in HardTranslations into a row
     * named after the field, holding that field's value. Reading with a null target works only for
     * static fields. A field that can't be accessed is logged and skipped while the loop goes on.
     */
    private static void loadHardCopy() {
        Class hardTranslationsClass = HardTranslations.class;
        Field[] fields = hardTranslationsClass.getDeclaredFields();
        for (Field field : fields) {
            String fieldType = field.getType().getName();
            // Matching on the type name admits only fields declared exactly as String; other types
            // are ignored.
            if ("java.lang.String".equals(fieldType)) {
                try {
                    String fieldName = field.getName();
                    String fieldValue = (String)field.get(null);
                    ContentValues values = new ContentValues();
                    values.put("name", fieldName);
                    values.put("value", fieldValue);
                    TranslationsDB.getDatabase().insertWithOnConflict("TRANSLATIONS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (IllegalAccessException e) {
                    StandardTracker.log("Couldn't set field");
                    StandardTracker.logException(e);
                }
            }
        }
    }

    /**
     * Stores each supportedLanguages entry with its key as the code and its value as the display
     * name. A missing supportedLanguages object throws JSONException, which is only logged and
     * leaves the table as it was.
     */
    static void loadSupportedTranslations(JSONObject response) {
        try {
            JSONObject languages = response.getJSONObject("supportedLanguages");
            Iterator<String> langIter = languages.keys();
            while (langIter.hasNext()) {
                String key = langIter.next();
                String value = (String)languages.get(key);
                ContentValues values = new ContentValues();
                values.put("code", key);
                values.put("name", value);
                TranslationsDB.getDatabase().insertWithOnConflict("SUPPORTED_TRANSLATIONS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (JSONException e) {
            Log.e("Translations", e.getLocalizedMessage());
        }
    }

    /**
     * True as soon as any TRANSLATIONS row exists, including when only hard copy was written by a
     * loadJson that then returned false.
     */
    public static boolean isLoaded() {
        String selectQuery = "select count(*) from TRANSLATIONS";
        Cursor cursor = TranslationsDB.getDatabase().rawQuery(selectQuery, null);

        // count(*) always yields exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count != 0;
    }

    //endregion

    //region Getting Copy

    private static HashMap<String, String> copyCache = new HashMap<>();

    public static String getStringFromKey(String key) {
        return getStringFromKey(MainApplication.getContext(), key);
    }

    /**
     * Serves a cached value when there is one; otherwise it queries TRANSLATIONS by name and
     * caches a hit. A miss returns "" and is not cached, so each repeat of a missing key queries
     * the database again, and callers can't tell a missing key from a stored empty value.
     */
    public static String getStringFromKey(Context context, String key) {
        String output;

        if (copyCache.containsKey(key)) {
            // Use the copy cache if it has the key
            output = copyCache.get(key);
        }
        else {
            // Otherwise get the output from the database
            String[] projection = {
                    "_ID",
                    "value"
            };

            String selection = "name = ?";
            String[] selectionArgs = { key };

            Cursor cursor = TranslationsDB.getDatabase().query("TRANSLATIONS", projection, selection, selectionArgs, null, null, null);
            int valueIdx = cursor.getColumnIndexOrThrow("value");
            // If several rows share the name, the first row returned is used.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                output = cursor.getString(valueIdx);
                copyCache.put(key, output);
            } else {
                output = "";
            }
            cursor.close();
        }
        return output;
    }

    /**
     * Returns display names rather than codes, sorted in ascending order of name, or an empty list
     * when the table has no rows.
     */
    public static List<String> getSupportedLanguages() {
        List<String> output = new ArrayList<>();

        String[] projection = {
                "_ID",
                "name"
        };

        String selection = null;
        String[] selectionArgs = null;

        String sortOrder =
                "name ASC";

        Cursor cursor = TranslationsDB.getDatabase().query("SUPPORTED_TRANSLATIONS", projection, selection, selectionArgs, null, null, sortOrder);
        int nameIdx = cursor.getColumnIndexOrThrow("name");
        while(cursor.moveToNext()) {
            String value = cursor.getString(nameIdx);
            output.add(value);
        }
        cursor.close();

        return output;
    }

    public static String getCurrentLanguage() {
        // The currentLanguage copy value is treated as a code. For example, if it holds code c,
        // the result is the name stored for c, or "" when no row matches.
        String currentLanguageCode = getStringFromKey("currentLanguage");
        return getLanguageForCode(currentLanguageCode);
    }

    /**
     * Maps a code to a display name, the reverse of getCodeForLanguage. It returns "" when no row
     * matches and takes the first row when several do.
     */
    public static String getLanguageForCode(String code) {
        String output;

        String[] projection = {
                "_ID",
                "name"
        };

        String selection = "code = ?";
        String[] selectionArgs = { code };

        Cursor cursor = TranslationsDB.getDatabase().query("SUPPORTED_TRANSLATIONS", projection, selection, selectionArgs, null, null, null);
        int valueIdx = cursor.getColumnIndexOrThrow("name");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            output = cursor.getString(valueIdx);
        } else {
            output = "";
        }
        cursor.close();

        return output;
    }

    /**
     * Maps a display name to its code. It takes the first row when several languages share a name
     * and returns "" when none matches.
     */
    public static String getCodeForLanguage(String language) {
        String output;

        String[] projection = {
                "_ID",
                "code"
        };

        String selection = "name = ?";
        String[] selectionArgs = { language };

        Cursor cursor = TranslationsDB.getDatabase().query("SUPPORTED_TRANSLATIONS", projection, selection, selectionArgs, null, null, null);
        int valueIdx = cursor.getColumnIndexOrThrow("code");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            output = cursor.getString(valueIdx);
        } else {
            output = "";
        }
        cursor.close();

        return output;
    }

    //endregion

    //region Cache

    public static void clearCache() {
        // Replaces the map, so every following getStringFromKey goes back to the database; the
        // stored rows are untouched.
        copyCache = new HashMap<>();
    }

    //endregion
}
