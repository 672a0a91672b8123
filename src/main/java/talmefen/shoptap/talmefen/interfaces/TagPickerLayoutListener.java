/*
 * Click and long-click callbacks, each receiving the TagModel involved.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.TagModel;

public interface TagPickerLayoutListener {
    void onTagClicked(TagModel tagModel);
    void onTagLongClicked(TagModel tagModel);
}
