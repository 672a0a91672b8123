package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that loops. With two or more pages the given adapter is wrapped so that one extra
 * page sits before the first page and one after the last: for three pages the pager holds five,
 * showing 2, 0, 1, 2, 0. The wrapped adapter is asked for pager positions 0 to count + 1, so its
 * getItem maps them back with {@link #toRealPosition(int, int)}. When the pager comes to rest on
 * an extra page it jumps, without animation, to the real page showing the same content.
 * <p/>
 * Outside this class every position is a real one: getCurrentItem, setCurrentItem and the page
 * change listeners all count from 0 to count - 1.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Receives the pager's scroll state changes, apart from the listeners added with
     * addOnPageChangeListener.
     */
    public interface LoopViewScrollStateListener {
        void onPageScrollStateChanged(int state);
    }

    /**
     * Told of every scroll state change, after the page change listeners. Null means nobody.
     */
    public LoopViewScrollStateListener pageChangeListener;

    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    private LoopPagerAdapterWrapper mAdapterWrapper;
    private int mLastRealPosition = -1;
    /**
     * Set while ViewPager itself pages by key or accessibility action. It then passes positions
     * of the wrapped adapter to setCurrentItem, which are used as they are.
     */
    private boolean mInternalPaging;

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = toRealPosition(position);
            for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Jumping from an extra page to its real twin selects the same real page again, which
            // is not reported twice.
            int realPosition = toRealPosition(position);
            if (realPosition != mLastRealPosition) {
                mLastRealPosition = realPosition;
                for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                    listener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE) {
                jumpOffExtraPage();
            }
            for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageScrollStateChanged(state);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(mLoopListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mLoopListener);
    }

    /**
     * Maps a position of the looping pager (0 to count + 1) to a page of the real adapter (0 to
     * count - 1): 0 gives count - 1, count + 1 gives 0, anything else gives position - 1. With
     * one page or none the answer is 0.
     */
    public static int toRealPosition(int position, int count) {
        if (count <= 1) {
            return 0;
        }
        int realPosition = (position - 1) % count;
        return realPosition < 0 ? realPosition + count : realPosition;
    }

    /**
     * Wraps the adapter; a null adapter empties the pager. The pager starts on the real first
     * page unless a restored state already chose another.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapterWrapper = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        mLastRealPosition = -1;
        super.setAdapter(mAdapterWrapper);
        if (isLooping() && super.getCurrentItem() == 0) {
            super.setCurrentItem(1, false);
        }
    }

    /**
     * The number of pages of the adapter given to setAdapter, without the two extra pages.
     */
    public int getRealCount() {
        return mAdapterWrapper == null ? 0 : mAdapterWrapper.getRealCount();
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mInternalPaging ? item : toInnerPosition(item));
    }

    /**
     * Moving one past the last page with smoothScroll slides on to the first page, and one before
     * the first slides back to the last.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mInternalPaging ? item : toInnerPosition(item), smoothScroll);
    }

    /**
     * Listeners are told real positions. They are kept here, not in ViewPager.
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !mOnPageChangeListeners.contains(listener)) {
            mOnPageChangeListeners.add(listener);
        }
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean wasInternal = mInternalPaging;
        mInternalPaging = true;
        try {
            return super.arrowScroll(direction);
        } finally {
            mInternalPaging = wasInternal;
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean wasInternal = mInternalPaging;
        mInternalPaging = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            mInternalPaging = wasInternal;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        boolean wasInternal = mInternalPaging;
        mInternalPaging = true;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            mInternalPaging = wasInternal;
        }
    }

    private boolean isLooping() {
        return getRealCount() > 1;
    }

    private int toRealPosition(int innerPosition) {
        return toRealPosition(innerPosition, getRealCount());
    }

    private int toInnerPosition(int realPosition) {
        return isLooping() ? realPosition + 1 : realPosition;
    }

    /**
     * From the extra page before the first page to the real last page, and from the one after the
     * last page to the real first page.
     */
    private void jumpOffExtraPage() {
        if (isLooping()) {
            int innerPosition = super.getCurrentItem();
            if (innerPosition == 0) {
                super.setCurrentItem(getRealCount(), false);
            } else if (innerPosition == getRealCount() + 1) {
                super.setCurrentItem(1, false);
            }
        }
    }

    /**
     * Hands the pager's own positions straight to the real adapter, which maps them with
     * toRealPosition. Each position thus gets its own page, so the extra pages are separate
     * fragments showing the same content.
     */
    private static class LoopPagerAdapterWrapper extends PagerAdapter {

        private final PagerAdapter mAdapter;

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        @Override
        public int getCount() {
            int realCount = getRealCount();
            return realCount > 1 ? realCount + 2 : realCount;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return mAdapter.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
