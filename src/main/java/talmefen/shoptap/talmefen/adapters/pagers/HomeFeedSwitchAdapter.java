/*
 * Uses FeedHelper's homeFeeds map as the feed source, so the tabs and pages follow that map's key
 * order.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.FragmentManager;

import java.util.LinkedHashMap;

public class HomeFeedSwitchAdapter extends DynamicFeedAdapter {

    public HomeFeedSwitchAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected LinkedHashMap<String, String> getFeeds() {
        return mFeedHelper.homeFeeds;
    }
}
