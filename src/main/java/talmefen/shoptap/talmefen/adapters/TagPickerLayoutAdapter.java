/*
 * Keeps the available tags keyed by name in insertion order, so a name seen again keeps its first
 * TagModel, plus a separate set of selected tags. New tags are reported to the registered
 * listener, and binding to a TagPickerLayout rebuilds its views from the whole stored list.
 */
package talmefen.shoptap.talmefen.adapters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import talmefen.shoptap.talmefen.interfaces.TagPickerLayoutAdapterListener;
import talmefen.shoptap.talmefen.models.serverModels.TagModel;
import talmefen.shoptap.talmefen.views.TagPickerLayout;

public class TagPickerLayoutAdapter {
    private Map<String, TagModel> tagBookDictionary;
    private Set<TagModel> selectedTagsSet;
    private TagPickerLayoutAdapterListener mTagPickerLayoutAdapterListener;

    public void setDataSetChangedListener (TagPickerLayoutAdapterListener listener) {
        mTagPickerLayoutAdapterListener = listener;
    }

    public TagPickerLayoutAdapter (List<TagModel> models) {
        // The capacity is ten times the initial count, which leaves room for later additions
        // before the map resizes.
        tagBookDictionary =  new LinkedHashMap<>(models.size() * 10);
        selectedTagsSet = new HashSet<>();
        initWithTagModels (models);
    }

    private void initWithTagModels (List<TagModel> models) {
        for (int i = 0; i < models.size(); i++) {
            TagModel model = models.get(i);

            if (!tagBookDictionary.containsKey(model.getName())) {//if it isn't already contained
                tagBookDictionary.put(model.getName(), model);
            }
        }
    }

    /**
     * Returns false and keeps the stored model when the name is already present.
     */
    public boolean addTagModelEntry (TagModel tagModel) {
        boolean newEntryAdded = false;
        if (!tagBookDictionary.containsKey(tagModel.getName())) {
            tagBookDictionary.put(tagModel.getName(), tagModel);
            newEntryAdded = true;
        }

        return newEntryAdded;
    }

    public void addSelectedTag (TagModel selectedTag) {
        // Membership uses TagModel's equals and hashCode, not the name key used by the dictionary.
        selectedTagsSet.add(selectedTag);
    }

    public void removeSelectedTag (TagModel selectedTag) {
        selectedTagsSet.remove(selectedTag);
    }

    public Set<TagModel> getSelectedTagsSet () {
        // Returns the live set, so changes made by callers affect the selection.
        return selectedTagsSet;
    }

    public void addTagModels(List<TagModel> newModels) {
        for (TagModel tagModel : newModels) {
            addTagModelEntry(tagModel);
        }

        // The listener gets the full newModels list, including any whose names were already
        // stored, and must be set first or this call throws a NullPointerException.
        mTagPickerLayoutAdapterListener.notifyTagsAdded(newModels);
    }

    public List<TagModel> getTagModels () {
        List<TagModel> tagModels = new ArrayList<>();
        // A fresh list in insertion order; changing it does not affect the stored tags.
        tagModels.addAll(tagBookDictionary.values());
        return tagModels;
    }

    public void notifyHasBeenBoundToLayout (TagPickerLayout layout) {
        // Clearing first keeps the layout from duplicating tags when it is bound more than once.
        layout.removeAllViews();
        layout.notifyTagsAdded (getTagModels());
    }
}
