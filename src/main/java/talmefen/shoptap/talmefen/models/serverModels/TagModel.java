/*
 * Holds a tag's name, url and optional image, together with UI state: selection, whether it was
 * pressed before, a hue drawable and a list of related tags. The JSON constructor parses server
 * data, while the other constructors build tags locally for the UI.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

/**
 * Tags have no metadata row, so getMetadataId returns null. The JSON constructor keeps the JSON,
 * so a parsed tag parcels like the other models, and it is valid once name and url are read.
 */
public class TagModel extends ServerDataModel {
    private boolean isSelected;
    public String name;
    public String imageUrl;
    public Drawable tagHue;
    /**
     * Created only by the name-only and JSON constructors; tags from the other two have a null
     * list, so addRelatedTagModel needs one of those two first.
     */
    private List<TagModel> relatedTagModels;
    private boolean hasBeenPressedBefore = false;

    /**
     * Keeps no originalJSON, like the two String constructors, so none of these fields survive
     * parcelling.
     */
    public TagModel(String name, Drawable tagHue, boolean isSelected) {
        this.name = name;
        this.tagHue = tagHue;
        this.isSelected = isSelected;
    }

    public TagModel(String name) {
        this.name = name;
        relatedTagModels = new ArrayList<>();
    }

    public TagModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public TagModel(JSONObject json) {
        super(json);
        try {
            this.name = json.getString("name");
            this.url = json.getString("url");
            // org.json returns the text "null" from getString on a JSON null. That case is skipped
            // along with an absent key, leaving imageUrl null.
            if (json.has("image_url") && !json.getString("image_url").equals("null")) {
                this.imageUrl = json.getString("image_url");
            }
            isValid = true;
        } catch (JSONException e) {
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(e);
        }
        // Runs even when parsing failed, so every JSON-built tag has a list.
        relatedTagModels = new ArrayList<>();
    }

    @Override
    public String toString() {
        return this.name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TagModel> getRelatedTagModels() {
        return relatedTagModels;
    }

    public void addRelatedTagModel(TagModel relatedTagModel) {
        this.relatedTagModels.add(relatedTagModel);
    }

    public boolean hasBeenPressedBefore() {
        return hasBeenPressedBefore;
    }

    public void setHasBeenPressedBefore(boolean hasBeenPressedBefore) {
        this.hasBeenPressedBefore = hasBeenPressedBefore;
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.Tag;
    }

    @Override
    public String getMetadataId() {
        return null;
    }
}
