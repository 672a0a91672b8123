/*
 * Builds a search page entry from a JSON object by copying its type, title, translated_title and
 * url keys and ignoring all others. Any exception while reading is logged, and the fields not yet
 * read stay null. getTitle prefers localized copy from Translations over the raw title.
 */
package talmefen.shoptap.talmefen.models;

import java.util.Iterator;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class SearchPage {
    public String type;
    public String url;
    protected String copyKey;
    protected String title;


    public SearchPage(JSONObject jsonObject) {
        try {
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                switch (key) {
                    case "type":
                        type = jsonObject.getString(key);
                        break;
                    case "title":
                        title = jsonObject.getString(key);
                        break;
                    case "translated_title":
                        copyKey = jsonObject.getString(key);
                        break;
                    case "url":
                        url = jsonObject.getString(key);
                        break;
                }
            }
        }
        catch (Exception e) {
            StandardTracker.logException(e);
        }
    }

    public String getTitle() {
        // Returns the translation only when copyKey is set and Translations has a non-empty value
        // for it, else title. The key is looked up twice, and the second call is served from the
        // cache only when the first found a database row.
        return copyKey != null && !Translations.getStringFromKey(copyKey).equals("") ? Translations.getStringFromKey(copyKey) : title;
    }
}
