/*
 * A two-step sign-up pager: page 0 is a SignUpFirstFragment and any other position is a
 * SignUpSecondFragment. Each fragment that getItem creates is also stored in the public items
 * array at its position, so the owner can reach the pages directly.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import talmefen.shoptap.talmefen.fragments.SignUpFirstFragment;
import talmefen.shoptap.talmefen.fragments.SignUpSecondFragment;
import talmefen.shoptap.talmefen.fragments.StandardFragment;

public class SignUpEmailAdapter extends FragmentPagerAdapter {
    /**
     * The number of pages (wizard steps) to show.
     */
    private static int NUM_SIGNUP_PAGES = 2;

    /**
     * Sized from the page count. An entry stays null until getItem builds that position, and
     * FragmentPagerAdapter calls getItem only when the FragmentManager does not yet hold a
     * fragment for it.
     */
    public Fragment[] items = new Fragment[NUM_SIGNUP_PAGES];

    public SignUpEmailAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        StandardFragment item;
        if (position == 0) {
            item = new SignUpFirstFragment();
        } else {
            item = new SignUpSecondFragment();
        }
        // getCount limits positions to 0 and 1, which keeps this write inside the array.
        items[position] = item;
        return item;
    }

    @Override
    public int getCount() {
        return NUM_SIGNUP_PAGES;
    }
}
