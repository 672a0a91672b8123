/*
 * Shows one of three pages chosen by position, each with an image and localized text. onCreate
 * reads the position from the arguments, and onCreateView finds the views and sets that page's
 * text. onStart loads the page's image with Glide, plus a logo on position 0. onDestroyView
 * cancels those Glide loads and drops the view references.
 */
package talmefen.shoptap.talmefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.Translations;

public class ImageFragment extends StandardFragment {
    private static final String POSITION = "POSITION";

    private ImageView ivNUX;
    private ImageView ivHuntLogo;
    private TextView tvTitle;
    private TextView tvSubTitle;
    /**
     * Expected values are 0, 1 and 2; any other position loads no image and sets no text.
     */
    private int position;

    public static ImageFragment newInstance(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle arguments = new Bundle();

        arguments.putInt(ImageFragment.POSITION, position);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so it is ready before onCreateView and onStart use it; the arguments
        // must be set, as newInstance does.
        this.position = getArguments().getInt(ImageFragment.POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        ivNUX = (ImageView)view.findViewById(R.id.ivNUX);
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        ivHuntLogo = (ImageView)view.findViewById(R.id.ivHuntLogo);
        tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);

        this.setLocalizedStrings();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Images load on every start rather than once per view, so returning from the background
        // requests position 0's image and logo again.
        if (position == 0) {
            Glide
                    .with(this)
                    .load(R.drawable.nux_screen_1)
                    .into(ivNUX);

            Glide
                    .with(this)
                    .load(R.drawable.logo_nux)
                    .into(ivHuntLogo);
        } else if (position == 1) {
            Glide
                    .with(this)
                    .load(R.drawable.nux_screen_2)
                    .into(ivNUX);
        } else if (position == 2) {
            Glide
                    .with(this)
                    .load(R.drawable.nux_screen_3)
                    .into(ivNUX);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Must run before the fields are nulled, since clear needs the views to cancel their
        // pending loads.
        Glide.clear(ivNUX);
        Glide.clear(ivHuntLogo);

        ivNUX = null;
        ivHuntLogo = null;
        tvTitle = null;
        tvSubTitle = null;
    }

    @Override
    public void setLocalizedStrings() {
        // Position 0 fills the subtitle while 1 and 2 fill the title; the null checks cover calls
        // made while no view is inflated.
        if ((position == 0) && (tvSubTitle != null)) {
            tvSubTitle.setText(Translations.getStringFromKey("nuxScreen1Title"));
        } else if ((position == 1) && (tvTitle != null)) {
            tvTitle.setText(Translations.getStringFromKey("nuxScreen2Title"));
        } else if ((position == 2) && (tvTitle != null)) {
            tvTitle.setText(Translations.getStringFromKey("nuxScreen3Title"));
        }
    }
}
