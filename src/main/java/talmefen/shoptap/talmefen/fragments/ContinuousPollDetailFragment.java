/*
 * Shows a swipeable run of polls that starts from one poll passed in through newInstance. The poll
 * travels through the fragment arguments into onCreate. onStart then loads a cursor of unvoted
 * polls for it from MetadataDB and hands the cursor, the child fragment manager and the poll to a
 * pager adapter. The cursor and adapter live with the view: onDestroyView closes and drops the
 * cursor, so the next onStart on a new view reloads both.
 */
package talmefen.shoptap.talmefen.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.pagers.ContinuousPollDetailAdapter;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;

@FragmentStyle
public class ContinuousPollDetailFragment extends StandardFragment {

    private Cursor mPollsCursor;
    private PollModel mEntryPollModel;

    private static final String ARG_MODEL = "initialPollModel";

    @Bind(R.id.poll_detail_view_pager)
    ViewPager mViewPager;

    public static ContinuousPollDetailFragment newInstance(PollModel pollModel) {
        ContinuousPollDetailFragment continuousPollDetailFragment = new ContinuousPollDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_MODEL, pollModel);
        continuousPollDetailFragment.setArguments(bundle);
        return continuousPollDetailFragment;
    }

    @Override
    public void setLocalizedStrings() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntryPollModel = getArguments().getParcelable(ARG_MODEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_continuous_poll_detail,
                container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        mStandardActivityListener.setToolbarTitle("");

        // Reloads only when the cursor was dropped. With no entry poll the cursor stays null, and
        // the adapter below is still built with a null cursor.
        if (mEntryPollModel != null && mPollsCursor == null) {
            mPollsCursor = MetadataDB.getUnvotedPollsCursor(mEntryPollModel);
        }

        // A pager whose view survived keeps its adapter, while a freshly inflated pager has none,
        // so one adapter is built per view.
        if (mViewPager.getAdapter() == null) {
            ContinuousPollDetailAdapter continuousPollDetailAdapter =
                    new ContinuousPollDetailAdapter(getChildFragmentManager(),
                            mPollsCursor, mEntryPollModel);
            mViewPager.setAdapter(continuousPollDetailAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Nulled so that onStart queries again after the view is recreated.
        if (mPollsCursor != null) {
            mPollsCursor.close();
            mPollsCursor = null;
        }
    }
}
