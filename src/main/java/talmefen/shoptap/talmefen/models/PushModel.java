/*
 * Parses a push payload JSON string into a title, image URL and two tracking fields. The
 * constructor walks every top-level key, copies only the four it recognizes and ignores the rest.
 * After the loop, isValid is set only if a title was found.
 */
package talmefen.shoptap.talmefen.models;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class PushModel {
    /**
     * Defaults are empty strings, so a key absent from the payload never leaves its field null.
     */
    public String title = "";
    public String imageUrl = "";
    public String trackingName = "";
    public String trackingCode = "";
    public boolean isValid;

    public PushModel(String jsonString) {
        try {
            JSONObject jsonObjectPayload = new JSONObject(jsonString);
            Iterator<String> jsonIterator = jsonObjectPayload.keys();

            while (jsonIterator.hasNext()) {
                String key = jsonIterator.next();
                switch (key) {
                    case "alert":
                        title = jsonObjectPayload.getString(key);
                        break;
                    case "image_url":
                        imageUrl = jsonObjectPayload.getString(key);
                        break;
                    case "t":
                        trackingCode = jsonObjectPayload.getString(key);
                        break;
                    case "case":
                        trackingName = jsonObjectPayload.getString(key);
                        break;
                }
            }

            // TextUtils.isEmpty treats null and "" alike; an "alert" of "" leaves the model
            // invalid.
            if (!TextUtils.isEmpty(title)) {
                isValid = true;
            }

        } catch (JSONException e) {
            // A JSON failure skips the isValid check, so the model stays invalid even if fields
            // read before the error kept their values.
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(e);
        }
    }
}
