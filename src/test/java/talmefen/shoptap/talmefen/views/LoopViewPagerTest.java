package talmefen.shoptap.talmefen.views;

import org.junit.Test;

import talmefen.shoptap.talmefen.AppTest;

import static org.junit.Assert.assertEquals;

/**
 * The looping pager's extra first and last pages show the real last and first pages.
 */
public class LoopViewPagerTest extends AppTest {

    @Test
    public void loopPositionsMapToRealPages() {
        assertEquals(2, LoopViewPager.toRealPosition(0, 3));
        assertEquals(0, LoopViewPager.toRealPosition(1, 3));
        assertEquals(2, LoopViewPager.toRealPosition(3, 3));
        assertEquals(0, LoopViewPager.toRealPosition(4, 3));
        assertEquals(0, LoopViewPager.toRealPosition(2, 1));
    }
}
