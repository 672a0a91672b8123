/*
 * Shows announcement pages in a swipeable pager, one fragment per row of the announcements cursor
 * from RouteDB, with a dot indicator linked to it. The adapter opens that cursor when onCreate
 * builds it and keeps it for the activity's life. onDestroy closes the cursor through cleanUp. The
 * close button finishes the activity with a slide-out animation.
 */
package talmefen.shoptap.talmefen.activities;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.fragments.FeatureAnnouncerFragment;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.views.CirclePageIndicator;

public class FeatureAnnouncerActivity extends AppCompatActivity {

    @Bind(R.id.feature_announcer_view_pager)
    ViewPager viewPager;
    @Bind(R.id.feature_announcer_indicator)
    CirclePageIndicator circlePageIndicator;
    private FeatureAnnouncerAdapter featureAnnouncerAdapter;

    /**
     * overridePendingTransition is called right after finish so that the given animations replace
     * the default exit animation.
     */
    @OnClick(R.id.feature_announcer_close)
    void onCloseClicked() {
        finish();
        overridePendingTransition(R.anim.hold_activity,R.anim.slide_out_activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is made translucent, which lets the layout draw
        // beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.view.Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_feature_announcer);

        // Binding must follow setContentView, because the generated binder looks the views up in
        // the inflated layout. The fields are null before this call.
        ButterKnife.bind(this);

        featureAnnouncerAdapter= new FeatureAnnouncerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(featureAnnouncerAdapter);

        circlePageIndicator.setPageColor(ContextCompat.getColor(this,R.color.grey_dot_color));
        circlePageIndicator.setFillColor(ContextCompat.getColor(this, R.color.black));
        circlePageIndicator.setStrokeWidth(0);
        circlePageIndicator.setRadius(UIHelper.dpToPx(this,3));
        circlePageIndicator.setSnap(true);
        circlePageIndicator.setViewPager(viewPager);

        // When RouteDB reports one banner or fewer, the indicator is hidden with GONE, so it also
        // takes no space in the layout.
        if(RouteDB.upgradeBannerCount()<=1)
            circlePageIndicator.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        featureAnnouncerAdapter.cleanUp();
    }

    protected static class FeatureAnnouncerAdapter extends FragmentStatePagerAdapter{
        /**
         * The adapter owns this cursor from construction until cleanUp, and getCount and getItem
         * read it directly.
         */
        private Cursor mCursor;
        public FeatureAnnouncerAdapter(FragmentManager fm) {
            super(fm);
            mCursor = RouteDB.getCursorForAnnouncments();
        }

        @Override
        public int getCount() {
            return mCursor.getCount();
        }

        @Override
        public Fragment getItem(int position) {

            // The cursor is shared between calls, so each call repositions it first. The fragment
            // receives only the row's _ID: for example, position 2 yields the id of the third row.
            mCursor.moveToPosition(position);
            int iDColumn = mCursor.getColumnIndex("_ID");
            int rowID=mCursor.getInt(iDColumn);
            return FeatureAnnouncerFragment.newInstance(rowID);
        }

        public void cleanUp(){
            if(mCursor!=null){
                mCursor.close();
                mCursor=null;
            }
        }
    }


}
