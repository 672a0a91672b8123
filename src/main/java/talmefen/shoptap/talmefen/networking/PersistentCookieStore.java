/*
 * Cookies live in the in-memory store of a fresh CookieManager, which does the URI matching. They
 * are mirrored as a JSON array in a private preferences file. The constructor reloads that array.
 * Each add, remove and removeAll then rewrites the whole array, while reads go to memory only.
 * Every public method is synchronized on the instance, so a save never runs while another change
 * is halfway done.
 */
package talmefen.shoptap.talmefen.networking;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in the app's preferences, so a login (its remember_token cookie) survives a
 * restart. Cookies live in memory and every change is written back.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFERENCES = "cookies";
    private static final String COOKIES_KEY = "cookies";

    private final CookieStore mStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPreferences;

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(mPreferences.getString(COOKIES_KEY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(entry.getString("name"), entry.getString("value"));
                // Only uri, name, value, domain and path are saved. A reloaded cookie therefore
                // keeps HttpCookie's default maxAge of -1 and is not expired by the store.
                cookie.setDomain(entry.optString("domain", null));
                cookie.setPath(entry.optString("path", "/"));
                // Version 0 is the Netscape cookie form.
                cookie.setVersion(0);
                mStore.add(URI.create(entry.getString("uri")), cookie);
            }
        } catch (JSONException e) {
            // A malformed array, or an entry missing name, value or uri, clears the saved copy.
            // Entries read before the bad one stay in memory until the next save rewrites them.
            mPreferences.edit().remove(COOKIES_KEY).apply();
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // Written after the in-memory change so the saved copy matches what get returns.
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mStore.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = mStore.removeAll();
        save();
        return removed;
    }

    /**
     * Writes the unexpired cookies with the URI each was stored under.
     */
    private void save() {
        JSONArray saved = new JSONArray();
        try {
            for (URI uri : mStore.getURIs()) {
                for (HttpCookie cookie : mStore.get(uri)) {
                    saved.put(new JSONObject()
                            .put("uri", uri.toString())
                            .put("name", cookie.getName())
                            .put("value", cookie.getValue())
                            .put("domain", cookie.getDomain())
                            .put("path", cookie.getPath()));
                }
            }
        } catch (JSONException e) {
            // On a JSON error the previously saved copy is left as it was.
            return;
        }
        // apply writes in the background. Memory is already current, so readers in this process
        // see the change at once.
        mPreferences.edit().putString(COOKIES_KEY, saved.toString()).apply();
    }
}
