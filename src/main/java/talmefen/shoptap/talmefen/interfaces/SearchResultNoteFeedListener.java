/*
 * A NoteFeedListener that can also go to a zine's detail page.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public interface SearchResultNoteFeedListener extends NoteFeedListener{
    void goToZineDetail(ZineModel zineModel);
}
