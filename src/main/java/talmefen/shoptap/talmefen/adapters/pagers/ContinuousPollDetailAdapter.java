/*
 * Supplies a swipeable pager of poll detail pages. Page 0 shows the poll the pager was opened
 * with, and the later pages are built from rows of a polls cursor, so the page count is the
 * cursor's row count plus one. Each page is a PollDetailFragment made from a PollModel. Once page
 * 0 has been built, later builds of it first set displayShareView to false on the starting model.
 */
package talmefen.shoptap.talmefen.adapters.pagers;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talmefen.shoptap.talmefen.fragments.PollDetailFragment;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;

public class ContinuousPollDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * Owned by the caller. getCount reads its row count on every call, and getItem moves its
     * position, so its current row changes as pages are built.
     */
    private Cursor mPollsCursor;
    private PollModel mStartingPollModel;
    /**
     * Stays false until page 0 is built for the first time. Every later build of page 0 then turns
     * off sharing on the starting model.
     */
    private boolean mAlreadyDisplayedFirstFragment;

    public ContinuousPollDetailAdapter(FragmentManager fragmentManager, Cursor pollsCursor,
                                       PollModel startingPoll) {
        super(fragmentManager);
        mPollsCursor = pollsCursor;
        mStartingPollModel = startingPoll;
    }

    @Override
    public int getCount() {
        return mPollsCursor.getCount() + 1;
    }

    @Override
    public Fragment getItem(int position) {

        PollDetailFragment pollDetailFragment = null;
        // A null starting poll sends page 0 to the cursor branch instead.
        if (position == 0 && mStartingPollModel != null) {
            if (mAlreadyDisplayedFirstFragment) {
                // This changes the caller's PollModel in place, so anyone else holding that object
                // sees the change.
                mStartingPollModel.displayShareView = false;
            }
            mAlreadyDisplayedFirstFragment = true; // diable shares on swipes, but not on create
            pollDetailFragment = PollDetailFragment.newInstance(mStartingPollModel);
        } else {

            // Page n reads cursor row n. If that row does not exist, the first row is shown
            // instead: with 3 rows, the last page (position 3) fails moveToPosition(3) and falls
            // back to row 0.
            if (mPollsCursor.moveToPosition(position) || mPollsCursor.moveToFirst()) {
                pollDetailFragment = PollDetailFragment.newInstance(new PollModel(mPollsCursor));
            } else {
                // Empty cursor: fall back to the poll that started the pager
                pollDetailFragment = PollDetailFragment.newInstance(mStartingPollModel);
            }
        }

        return pollDetailFragment;
    }
}
