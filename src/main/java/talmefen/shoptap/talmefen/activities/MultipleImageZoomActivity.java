/*
 * Shows a full-screen pager of zoomable images. The launching intent supplies a list of image
 * URLs, a parallel list of labels and a start index. The inner adapter builds one
 * ImageZoomFragment per URL, paired with the label at the same index. The pager opens at the given
 * index, which defaults to the first image.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.ImageZoomFragment;

public class MultipleImageZoomActivity extends FragmentActivity {
    public static final String IMAGE_URLS_KEY = "image_urls";
    public static final String IMAGE_URLS_POS = "position";
    public static final String IMAGE_LABELS_KEY = "image_labels";
    private ViewPager mViewPager;
    private MultiImageViewPagerAdapter mMultiImageViewPagerAdapter;
    private ArrayList<String> mImageUrls;
    private ArrayList<String> mLabels;
    private int mPosition;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_multiple_image_zoom);
        // hide the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent intent = getIntent();
        mImageUrls = intent.getStringArrayListExtra(IMAGE_URLS_KEY);
        mPosition = intent.getIntExtra(IMAGE_URLS_POS, 0);
        mLabels = intent.getStringArrayListExtra(IMAGE_LABELS_KEY);

        mViewPager = (ViewPager) findViewById(R.id.multiple_image_zoom_vp);
        // labels needs at least as many entries as imageUrls, because getItem reads both lists at
        // the same position.
        mMultiImageViewPagerAdapter = new MultiImageViewPagerAdapter(getSupportFragmentManager(), mImageUrls, mLabels);
        mViewPager.setAdapter(mMultiImageViewPagerAdapter);
        mViewPager.setCurrentItem(mPosition);
    }

    public boolean singleTapFinishConfirmed = false;

    /**
     * The page count comes from imageUrls alone. FragmentPagerAdapter keeps the fragments it
     * creates in the fragment manager, so getItem runs only the first time a position is shown.
     */
    private class MultiImageViewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> imageUrls;
        private ArrayList<String> labels;

        public MultiImageViewPagerAdapter(final FragmentManager fm, final ArrayList<String> imageUrls, final ArrayList<String> labels) {
            super(fm);
            this.imageUrls = imageUrls;
            this.labels = labels;
        }

        @Override
        public Fragment getItem(final int position) {
            return ImageZoomFragment.newInstance(imageUrls.get(position), labels.get(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }

}
