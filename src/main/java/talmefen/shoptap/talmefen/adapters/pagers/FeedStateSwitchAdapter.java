/*
 * Base for tabbed feed pagers built on FragmentStatePagerAdapter. A subclass supplies the array of
 * tab titles, and the page count is that array's length. Every position is reported as changed, so
 * notifyDataSetChanged rebuilds all pages. Titles are upper-cased, and a title that cannot be read
 * is logged and returned as empty.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.Locale;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public abstract class FeedStateSwitchAdapter extends FragmentStatePagerAdapter {

    public FeedStateSwitchAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract String[] getContent();

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes ViewPager drop and recreate every page when a data change is
        // reported, so the whole title and feed list can be swapped at once.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return getContent().length;
    }

    /**
     * Gives the same value as getCount, the number of titles.
     */
    public int getFeedCount() {
        return getContent().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        try {
            // The index wraps by the title count: position 5 with 3 titles reads index 2.
            // Locale.US keeps upper-casing the same whatever the device locale is.
            title = getContent()[position % getContent().length].toUpperCase(Locale.US);
        } catch (ArrayIndexOutOfBoundsException e) {
            StandardTracker.logKey("Contents", Arrays.toString(getContent()));
            StandardTracker.logException(e);
            title = "";
        }

        return title;
    }
}
