/*
 * Drives a tabbed pager over a list of SearchPage entries, each giving a title, a feed type and a
 * URL. One query string is passed to every page fragment. Titles are built once in the
 * constructor, in list order, and getItem builds the fragment for the same index. getPositionOfUrl
 * maps a URL back to its tab index.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.interfaces.TabLocaleListener;
import talmefen.shoptap.talmefen.models.SearchPage;

public class SearchFeedSwitchAdapter extends FeedStateSwitchAdapter implements TabLocaleListener {

    /**
     * A single blank title used when there are no search pages, which makes getCount report 1
     * instead of 0.
     */
    private static final String[] CONTENT_SHORT = {""};
    protected String[] mContent;
    private ArrayList<SearchPage> searchPages;
    private String queryString;

    public SearchFeedSwitchAdapter(FragmentManager fm, String queryString, ArrayList<SearchPage> searchPages) {
        super(fm);
        this.queryString = queryString;
        // searchPages must be set before buildFeedItems runs, because that method reads the list.
        this.searchPages = searchPages;
        buildFeedItems();
    }

    @Override
    public String[] getContent() {
        return mContent;
    }

    public int getPositionOfUrl(String url) {
        int position = 0;
        // The loop has no early exit, so the last matching index wins. With no match the result is
        // 0, the same as a match on the first page.
        for (int i = 0; i != searchPages.size(); i++) {
            if (searchPages.get(i).url.equals(url)) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public Fragment getItem(int position) {
        SearchPage searchPage = searchPages.get(position);
        return FeedHelper.getFragmentForFeed(searchPage.type, searchPage.url, queryString);
    }

    @Override
    public void buildFeedItems() {
        if (!searchPages.isEmpty()) {
            ArrayList<String> titles = new ArrayList<>(searchPages.size());
            for (int i = 0; i != searchPages.size(); i++) {
                titles.add(searchPages.get(i).getTitle());
            }

            mContent = titles.toArray(new String[titles.size()]);
        } else {
            mContent = CONTENT_SHORT;
        }
    }
}
