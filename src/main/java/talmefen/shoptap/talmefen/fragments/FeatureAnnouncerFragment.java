/*
 * Shows one upgrade or feature banner, loaded by row index from RouteDB, with a title, body,
 * optional image and a call-to-action button. newInstance stores the row index, and onCreateView
 * reads the banner for that row, deletes the row, tints the button, fills the text and loads the
 * image with Glide. Tapping the button opens the banner's deeplink through ChromeHelper. When the
 * deeplink is "close", the tap instead finishes the activity with a slide-out animation.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.helpers.ChromeHelper;
import talmefen.shoptap.talmefen.models.UpgradeBannerModel;

public class FeatureAnnouncerFragment extends Fragment {

    public static final String ARG_ROW_INDEX = "row_index";

    @Bind(R.id.feature_announcer_image)
    ImageView featureImage;
    @Bind(R.id.feature_announcer_button)
    AppCompatButton featureButton;
    @Bind(R.id.feature_announcer_title)
    TextView featureTitle;
    @Bind(R.id.feature_announcer_body)
    TextView featureBody;

    protected UpgradeBannerModel mBannerModel;

    /**
     * mBannerModel is set in onCreateView, so this depends on the view having been created; the
     * button is hidden when the deeplink is null or empty, so a visible button always has a
     * non-empty deeplink here.
     */
    @OnClick(R.id.feature_announcer_button)
    void onCallToAction() {
        if (!mBannerModel.deeplink.equals("close")) {
            ChromeHelper chromeHelper = new ChromeHelper();
            chromeHelper.launchUrl(getActivity(), mBannerModel.deeplink);
        } else {
            getActivity().finish();
            // overridePendingTransition takes effect only when called right after finish; the
            // activity holds while it slides out.
            getActivity().overridePendingTransition(R.anim.hold_activity, R.anim.slide_out_activity);
        }
    }

    public static FeatureAnnouncerFragment newInstance(int rowIndex) {
        FeatureAnnouncerFragment fragment = new FeatureAnnouncerFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ROW_INDEX, rowIndex);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_announcer, container, false);
        ButterKnife.bind(this, view);

        int rowIndex = getArguments().getInt(ARG_ROW_INDEX);

        // The banner is read before the row is deleted on the next line, since afterwards it can
        // no longer be fetched from that row.
        mBannerModel = RouteDB.getBannerForRow(rowIndex);

        RouteDB.deleteRowForAnnouncment(rowIndex);

        // Each state row pairs with the colour at the same index, and ColorStateList uses the
        // first row matching the view's state. The first two rows match enabled and not-enabled
        // views, so every state resolves there, and since all four colours are the same blue, the
        // tint is blue in any state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.hunt_blue),
                ContextCompat.getColor(getContext(), R.color.hunt_blue),
                ContextCompat.getColor(getContext(), R.color.hunt_blue),
                ContextCompat.getColor(getContext(), R.color.hunt_blue)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        // The same tint is applied through ViewCompat here and again through AppCompatButton's own
        // setter below.
        ViewCompat.setBackgroundTintList(featureButton, colorStateList);


        featureTitle.setText(mBannerModel.title);
        featureBody.setText(mBannerModel.body);
        featureButton.setSupportBackgroundTintList(colorStateList);

        // TextUtils.isEmpty treats null as empty, so a null or empty deeplink hides the button;
        // its text is still set below.
        if (TextUtils.isEmpty(mBannerModel.deeplink)) {
            featureButton.setVisibility(View.GONE);
        }
        featureButton.setText(mBannerModel.button);

        // A remote image wins: resId is used only when image is null and resId is non-zero, and
        // with neither the view keeps its layout content.
        if (mBannerModel.image != null ) {
            Glide
                    .with(this)
                    .load(mBannerModel.image)
                    .placeholder(ContextCompat.getDrawable(getActivity(), R.drawable.gallery_placeholder))
                    .centerCrop()
                    .into(featureImage);
        } else if (mBannerModel.resId != 0){
            Glide
                    .with(this)
                    .load(mBannerModel.resId)
                    .placeholder(ContextCompat.getDrawable(getActivity(), R.drawable.gallery_placeholder))
                    .centerCrop()
                    .into(featureImage);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields only; mBannerModel stays set.
        ButterKnife.unbind(this);
    }
}
