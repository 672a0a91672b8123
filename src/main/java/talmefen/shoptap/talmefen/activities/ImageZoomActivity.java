/*
 * Shows one image full screen without a title bar, handing the image URL from the intent extra to
 * an ImageZoomFragment.
 */
package talmefen.shoptap.talmefen.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.ImageZoomFragment;

public class ImageZoomActivity extends FragmentActivity
{
    public static final String ZINE_FEED_IMAGE_URL_KEY = "com.talmefen.zine.imageurl";

    @Override
    protected void onCreate(final Bundle savedData)
    {
        super.onCreate(savedData);
        final String imageUrl = getIntent().getStringExtra(ZINE_FEED_IMAGE_URL_KEY);
        // requestWindowFeature has to come before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multiple_image_zoom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This layout replaces the one set above and supplies the container that the fragment is
        // added to.
        setContentView(R.layout.activity_image_zoom);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one.
        if (savedData == null)
        {
            final Fragment fragment = ImageZoomFragment.newInstance(imageUrl, "");
            getSupportFragmentManager().beginTransaction().add(R.id.activity_image_zoom_container,
                    fragment).commit();
        }
    }
}
