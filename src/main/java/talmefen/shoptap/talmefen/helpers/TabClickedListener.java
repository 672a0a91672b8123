/*
 * Tab listener for a TabLayout backed by a ViewPager that keeps the normal page switching and,
 * when the current tab is tapped again, scrolls that page's fragment to the top if it implements
 * ScrollToTopListener.
 */
package talmefen.shoptap.talmefen.helpers;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import talmefen.shoptap.talmefen.interfaces.ScrollToTopListener;

public class TabClickedListener extends TabLayout.ViewPagerOnTabSelectedListener {

    protected ViewPager viewPager;
    protected FragmentManager fragmentManager;
    private boolean preventReselected;

    public TabClickedListener(ViewPager tabViewPager, FragmentManager fragmentManager) {
        super(tabViewPager);
        viewPager = tabViewPager;
        this.fragmentManager = fragmentManager;
    }

    public void onTabSelected(TabLayout.Tab tab) {
        // Ignore any reselect callback that fires while a tab is being selected.
        preventReselected = true;
        super.onTabSelected(tab);
        preventReselected = false;
    }

    public void onTabReselected(TabLayout.Tab tab) {
        if (!preventReselected) {
            super.onTabReselected(tab);
            // Tag format FragmentPagerAdapter gives the fragments it adds when the item id is the
            // position, so the page's fragment is found without going through the adapter.
            Fragment fragmentAtPosition = fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
            // Fallback when no fragment has that tag: the adapter's instantiateItem for the
            // current position, used only when it returns a Fragment.
            if (fragmentAtPosition == null && viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem()) instanceof Fragment) {
                fragmentAtPosition = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            }
            if (fragmentAtPosition instanceof ScrollToTopListener) {
                ((ScrollToTopListener) fragmentAtPosition).smoothScrollUp();
            }
        }
    }
}
