package talmefen.shoptap.talmefen.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;

/**
 * Displays and enables zooming for a produced content image.
 * When user single taps the image, the hosting activity is finished.
 */
public class ImageZoomFragment extends Fragment {

    /**
     * When creating an instance of this fragment, this is the required key in the
     * arguments Bundle for the url of the image you want to view.
     */
    public static final String IMAGE_ZOOM_IMAGE_URL_KEY = "image_zoom_image_url_key";

    /**
     * When creating an instance of this fragment, this is the required key in the
     * arguments Bundle for the string label you want to display beneath the image.
     */
    public static final String IMAGE_ZOOM_TEXT_LABEL_KEY = "image_zoom_text_label_key";

    /**
     * Both come from the arguments in onCreate, so they are set before onCreateView uses them.
     */
    private String mImageUrl;
    private String mLabel;

    public static ImageZoomFragment newInstance(@Nullable String imageUrl, @NonNull String label) {

        ImageZoomFragment fragment = new ImageZoomFragment();
        Bundle arguments = new Bundle();
        arguments.putString(IMAGE_ZOOM_IMAGE_URL_KEY, imageUrl);
        arguments.putString(IMAGE_ZOOM_TEXT_LABEL_KEY, label);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageUrl = getArguments().getString(IMAGE_ZOOM_IMAGE_URL_KEY);
        mLabel = getArguments().getString(IMAGE_ZOOM_TEXT_LABEL_KEY);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_zoom, container, false);

        ImageViewTouch ivt = (ImageViewTouch) view.findViewById(R.id.image_zoom_ivt);
        TextView tv = (TextView) view.findViewById(R.id.image_zoom_tv);

        // Only a confirmed single tap closes the host. Any other touch on the view is not routed
        // to handleSingleTap.
        ivt.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                handleSingleTap();
            }
        });

        Picasso picasso = MainApplication.getPicasso();
        // fit() waits for the view's measured size. centerInside() scales the image down without
        // cropping, so the whole image shows before zooming.
        picasso.load(mImageUrl).fit().centerInside().into(ivt);

        tv.setText(mLabel);

        return view;
    }

    /**
     * getActivity() is null once detached, so a late tap does nothing.
     */
    final void handleSingleTap() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
