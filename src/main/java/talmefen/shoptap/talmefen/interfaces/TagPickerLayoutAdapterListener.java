/*
 * Receives the filtered list of TagModel objects added to a tag picker layout.
 */
package talmefen.shoptap.talmefen.interfaces;

import java.util.List;

import talmefen.shoptap.talmefen.models.serverModels.TagModel;

public interface TagPickerLayoutAdapterListener {
    void notifyTagsAdded(List<TagModel> filteredTags);
}
