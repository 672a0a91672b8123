/*
 * Base for tabbed feed screens: a ViewPager whose pages come from a subclass-supplied
 * PagerAdapter, a TabLayout tied to it, and a FAB offering create-content options. The host
 * context must implement BrowseTransitionListener, which is held from onAttach until onDetach.
 * onCreateView binds the views, creates the adapter once per fragment instance and calls
 * displayViewPager, which subclasses extend. setLocalizedStrings asks an adapter that implements
 * TabLocaleListener to rebuild its items and then re-creates the tabs.
 */
package talmefen.shoptap.talmefen.fragments.feeds;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.fragments.FabFragment;
import talmefen.shoptap.talmefen.helpers.FabOptionsHelper;
import talmefen.shoptap.talmefen.helpers.TabClickedListener;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.TabLocaleListener;

@FragmentStyle
public abstract class FeedFragment extends FabFragment {
    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.feed_tab_bar_layout) TabLayout mTabLayout;
    @Bind(R.id.feed_fragment_pb) ProgressBar mProgressBar;

    protected BrowseTransitionListener mBrowseTransitionListener;
    /**
     * Held on the fragment rather than its view, so it survives view destruction and is reused
     * when onCreateView runs again.
     */
    public PagerAdapter mAdapter;

    protected abstract PagerAdapter getFeedAdapter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, the options-menu callbacks that subclasses such as HomeFeedFragment
        // override would not be called.
        setHasOptionsMenu(true);
        try {
            mBrowseTransitionListener = (BrowseTransitionListener) context;
        } catch (ClassCastException e) {
            // Fails at attach time with a message naming the host when it does not implement the
            // interface.
            throw new ClassCastException(context.toString()
                    + " must implement BrowseTransitionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        // Binding must come before displayViewPager, which reads mPager and mTabLayout.
        ButterKnife.bind(this, view);

        if (mAdapter == null) {
            mAdapter = getFeedAdapter();
        }

        displayViewPager();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mFabListener.setFabOptions(FabOptionsHelper.getCreateContentOptions(mBrowseTransitionListener));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBrowseTransitionListener = null;
    }

    @Override
    public int getFabColor() {
        return ContextCompat.getColor(getContext(), R.color.hunt_red);
    }

    protected void displayViewPager() {
        // Only a pager that has no adapter is set up, so repeated calls leave an attached pager
        // alone; a null adapter skips setup.
        if (mPager.getAdapter() == null && mAdapter != null) {
            // The limit equals the page count, so every page stays created; with 3 pages, a limit
            // of 3 keeps all of them alive while any one is shown.
            mPager.setOffscreenPageLimit(mAdapter.getCount());
            mPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mPager);
            // Set after setupWithViewPager, which installs its own selection listener that this
            // one replaces.
            mTabLayout.setOnTabSelectedListener(new TabClickedListener(mPager, getChildFragmentManager()));
        }
    }

    /*******************************************************************************
     *                       Internationalization methods
     *******************************************************************************/

    @Override
    public void setLocalizedStrings() {
        if (mAdapter instanceof TabLocaleListener) {
            ((TabLocaleListener) mAdapter).buildFeedItems();
            // Re-running setup re-creates the tabs from the rebuilt adapter and also replaces the
            // tab listener, so the listener is set again below.
            mTabLayout.setupWithViewPager(mPager);
            mTabLayout.setOnTabSelectedListener(new TabClickedListener(mPager, getChildFragmentManager()));
        }
    }
}
