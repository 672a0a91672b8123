/*
 * A single-page pager that always shows a SignUpSecondFragment and records it in the public items
 * array so the owner can reach it.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import talmefen.shoptap.talmefen.fragments.SignUpSecondFragment;

public class SignUpFacebookAdapter extends FragmentPagerAdapter {
    /**
     * The number of pages (wizard steps) to show.
     */
    private static int NUM_SIGNUP_PAGES = 1;

    public Fragment[] items = new Fragment[NUM_SIGNUP_PAGES];

    public SignUpFacebookAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        SignUpSecondFragment signupSecondFragment = new SignUpSecondFragment();
        // getCount returns 1, so only position 0 exists and this write stays inside the one-slot
        // array.
        items[position] = signupSecondFragment;
        return signupSecondFragment;
    }

    @Override
    public int getCount() {
        return NUM_SIGNUP_PAGES;
    }
}
