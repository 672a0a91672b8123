/*
 * Bundles a search query, its result pages and a default item.
 */
package talmefen.shoptap.talmefen.events;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.models.SearchPage;

public class SearchPagesEvent {

    public String query;
    /**
     * The constructor stores the caller's list reference, so later changes to that list show
     * through here.
     */
    public ArrayList<SearchPage> searchPages;
    public String defaultItem;

    public SearchPagesEvent(String query, ArrayList<SearchPage> searchPages, String defaultItem) {
        this.query = query;
        this.searchPages = searchPages;
        this.defaultItem = defaultItem;
    }

}
