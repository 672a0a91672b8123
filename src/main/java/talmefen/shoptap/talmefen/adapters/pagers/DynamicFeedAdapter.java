/*
 * Base for pagers whose tabs come from a map of feed keys to feed URLs that a subclass supplies;
 * LinkedHashMap keeps the keys in insertion order. buildFeedItems turns each key into a title
 * through the shared FeedHelper. getItem uses the same position to pick the key and URL, then asks
 * FeedHelper for a matching fragment. Titles and pages are both indexed by map order, so that
 * order must stay the same between building titles and building pages.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.interfaces.TabLocaleListener;

public abstract class DynamicFeedAdapter extends FeedSwitchAdapter implements TabLocaleListener {
    /**
     * Field initialisers run after super(fm) and before the constructor body, so this is already
     * set when buildFeedItems runs.
     */
    protected FeedHelper mFeedHelper = FeedHelper.getInstance();
    /**
     * Holds one tab title per feed key, in map order. It is rebuilt only when buildFeedItems is
     * called.
     */
    protected String[] mContent;
    protected String mQueryString;


    public DynamicFeedAdapter(FragmentManager fm) {
        super(fm);
        // This calls the subclass's getFeeds while this constructor is still running, before any
        // subclass field initialisers. getFeeds may therefore rely only on state set up in this
        // class.
        buildFeedItems();
    }

    protected abstract LinkedHashMap<String, String> getFeeds();

    @Override
    public void buildFeedItems() {
        ArrayList<String> titles = new ArrayList<>();
        for (String feed : getFeeds().keySet()) {
            titles.add(mFeedHelper.getTitleForFeed(feed));
        }

        mContent = titles.toArray(new String[titles.size()]);
    }

    @Override
    public String[] getContent() {
        return mContent;
    }

    @Override
    public Fragment getItem(int position) {
        // Keys and values are copied to arrays on each call. For a map {a→u1, b→u2}, position 1
        // yields key b and URL u2.
        String url = (String) getFeeds().values().toArray()[position];
        String feedType = (String) getFeeds().keySet().toArray()[position];

        return FeedHelper.getFragmentForFeed(mFeedHelper.getTypeForFeed(feedType), url, mQueryString);
    }
}
