/*
 * Presents a full-screen hub of six looping onboarding cards under a translucent status bar.
 * onCreate adds a PlaceholderFragment for the page index passed in the intent. That fragment
 * builds a LoopViewPager whose HubAdapter creates one FtueFragment per card, links a dot indicator
 * to the pager and jumps to the requested card. Each FtueFragment picks its headline, body text
 * and image from its position argument, and the close button finishes the activity with a fade.
 */
package talmefen.shoptap.talmefen.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.HubTransaction;
import talmefen.shoptap.talmefen.views.CirclePageIndicator;
import talmefen.shoptap.talmefen.views.LoopViewPager;

public class HubActivity extends StandardActivity {

    public static String ARG_HUB_PAGE = "HUB_PAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.view.Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_hub);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            // The start page is read with HubTransaction's key, which is also the key
            // PlaceholderFragment stores it under.
            int hubPage = getIntent().getExtras().getInt(HubTransaction.ARG_HUB_PAGE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlaceholderFragment.newInstance(hubPage))
                    .commit();
        }


        ((ImageButton) findViewById(R.id.hub_ibclose)).setOnClickListener(v -> {
            // finish is followed at once by overridePendingTransition, so the fade pair replaces
            // the default exit animation.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });


    }

    /**
     * Number of cards in the pager. Positions 0 to 4 each get their own card in FtueFragment, and
     * position 5 falls through to its last branch.
     */
    private static int HUB_CARD_COUNT = 6;
    /**
     * Hosts the card pager. The page index travels in the fragment's argument bundle, so it
     * survives recreation of the fragment.
     */
    public static class PlaceholderFragment extends Fragment {


        public static PlaceholderFragment newInstance(int hubPage) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(HubTransaction.ARG_HUB_PAGE, hubPage);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_hub, container, false);
            LoopViewPager hubVP = (LoopViewPager) rootView.findViewById(R.id.hubViewPager);

            // getChildFragmentManager is used because the card fragments are nested inside this
            // fragment.
            hubVP.setAdapter(new HubAdapter(getChildFragmentManager(), HUB_CARD_COUNT));
            CirclePageIndicator circlePageIndicator = ((CirclePageIndicator) rootView.findViewById(R.id.hubPageIndicator));
            // Unselected dots are semi-transparent white and the current dot uses hunt_white. A
            // stroke width of 0 gives the dots no outline.
            circlePageIndicator.setPageColor(Color.parseColor("#4DFFFFFF"));
            circlePageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.hunt_white));
            circlePageIndicator.setStrokeWidth(0);
            circlePageIndicator.setRadius(8);
            circlePageIndicator.setViewPager(hubVP);
            circlePageIndicator.setSnap(true);

            // The pager jumps to the requested card. Without arguments it keeps its default
            // position.
            if (getArguments() != null) {
                hubVP.setCurrentItem(getArguments().getInt(HubTransaction.ARG_HUB_PAGE));
            }

            return rootView;
        }
    }

    /**
     * A single onboarding card. Its ARG_POS argument chooses the headline and body, which are
     * taken from Translations by key, and the image, which Glide loads and scales with fitCenter.
     */
    public static class FtueFragment extends Fragment {

        public static String ARG_POS = "ARG";

        public static FtueFragment newInstance(int ftuePos) {
            FtueFragment fragment = new FtueFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POS, ftuePos);
            fragment.setArguments(args);
            return fragment;
        }

        public FtueFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_ftue, container, false);
            if (getArguments() != null) {
                ImageView ftueImage = (ImageView) rootView.findViewById(R.id.ftueIv);
                TextView ftueHeadline = (TextView) rootView.findViewById(R.id.ftueTVHeadline);
                TextView ftueBody = (TextView) rootView.findViewById(R.id.ftueTVBody);

                // Content is filled in only while the image view has no drawable.
                if (ftueImage.getDrawable() == null) {
                    // Positions 0 to 4 each map to one card. Any other value, including 5 or a
                    // negative number, shows the private saves card.
                    if (getArguments().getInt(ARG_POS) == 0) {
                        ftueHeadline.setText(Translations.getStringFromKey("ftueScreenWelcomeHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftueScreenWelcomeBody"));
                        Glide.with(this).load(R.drawable.hub_welcome).fitCenter().into(ftueImage);
                    } else if (getArguments().getInt(ARG_POS) == 1) {
                        ftueHeadline.setText(Translations.getStringFromKey("ftueScreenFollowHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftueScreenFollowBody"));
                        Glide.with(this).load(R.drawable.hub_follow).fitCenter().into(ftueImage);
                    } else if (getArguments().getInt(ARG_POS) == 2) {
                        ftueHeadline.setText(Translations.getStringFromKey("ftueScreenSAHHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftueScreenSAHBody"));
                        Glide.with(this).load(R.drawable.hub_sap).fitCenter().into(ftueImage);
                    } else if (getArguments().getInt(ARG_POS) == 3) {
                        ftueHeadline.setText(Translations.getStringFromKey("ftueScreenAAFHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftueScreenAAFBody"));
                        Glide.with(this).load(R.drawable.hub_aaf).fitCenter().into(ftueImage);
                    } else if (getArguments().getInt(ARG_POS) == 4) {
                        ftueHeadline.setText(Translations.getStringFromKey("ftueScreenFeedHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftueScreenFeedBody"));
                        Glide.with(this).load(R.drawable.hub_feed).fitCenter().into(ftueImage);
                    } else {
                        ftueHeadline.setText(Translations.getStringFromKey("ftuePrivateSavesHeader"));
                        ftueBody.setText(Translations.getStringFromKey("ftuePrivateSavesBody"));
                        Glide.with(this).load(R.drawable.hub_private_saves).fitCenter().into(ftueImage);
                    }
                }
            }
            // Without arguments the inflated layout is returned unfilled.
            return rootView;
        }
    }

    /**
     * Serves a fixed number of cards. As a state pager adapter, it lets offscreen card fragments
     * be destroyed and later rebuilt from their arguments.
     */
    public static class HubAdapter extends FragmentStatePagerAdapter {

        private int numPages;
        public HubAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            numPages = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager's position is passed through LoopViewPager.toRealPosition with the card
            // count before it becomes the card index, so FtueFragment receives the mapped index,
            // not the raw adapter position.
            return FtueFragment.newInstance(LoopViewPager.toRealPosition(position,getCount()));
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }

}
