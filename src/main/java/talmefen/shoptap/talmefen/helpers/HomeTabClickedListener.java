/*
 * Reacts to a tab being chosen in a tabbed pager. It first runs the shared tab handling of
 * TabClickedListener, then asks the tooltip listener to show the tooltip for the chosen feed;
 * cleanup drops the listener reference.
 */
package talmefen.shoptap.talmefen.helpers;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

public class HomeTabClickedListener extends TabClickedListener {
    private HomeTooltipInterface mTooltipListener;

    public HomeTabClickedListener(HomeTooltipInterface tooltipListener, ViewPager viewPager, FragmentManager fm) {
        super(viewPager, fm);
        mTooltipListener = tooltipListener;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Position 0 picks the home feed tooltip and any other position picks the all feed
        // tooltip; this must not run after cleanup, which nulls the listener.
        if (tab.getPosition() == 0) {
            mTooltipListener.showTooltipForHomeFeed();
        } else {
            mTooltipListener.showTooltipForAllFeed();
        }
    }

    public interface HomeTooltipInterface {
        void showTooltipForHomeFeed();

        void showTooltipForAllFeed();
    }

    public void cleanup(){
        mTooltipListener = null;
    }
}
