/*
 * Uses the same title and page-count logic as the state-saving variant, but built on
 * FragmentPagerAdapter. That base keeps each created page fragment in the FragmentManager rather
 * than only its saved state. Subclasses provide titles through getContent. All pages are reported
 * as changed so a data-set change rebuilds them, and a title that cannot be read is logged and
 * replaced with an empty one.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.Locale;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public abstract class FeedSwitchAdapter extends FragmentPagerAdapter {

    public FeedSwitchAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract String[] getContent();

    @Override
    public int getItemPosition(Object obj) {
        // Makes every page be recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return getContent().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        try {
            // The position wraps by the title count: 4 over 3 titles reads index 1. A negative
            // position falls into the catch below.
            title = getContent()[position % getContent().length].toUpperCase(Locale.US);
        } catch (ArrayIndexOutOfBoundsException e) {
            StandardTracker.logKey("Contents", Arrays.toString(getContent()));
            StandardTracker.logException(e);
            title = "";
        }

        return title;
    }
}
