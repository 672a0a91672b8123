/*
 * Main browsing screen with a navigation drawer. It carries out page changes requested through
 * BrowseTransitionListener, either by running transactions or by launching other activities. For
 * activities launched for a result, onActivityResult reacts to the result code and then the
 * request code. In onCreate it registers as a language-change observer and on the event bus;
 * onDestroy undoes both, so the two must stay paired. It also triggers the NPS survey prompt and
 * shows its thanks snackbar.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.events.NPSEvent;
import talmefen.shoptap.talmefen.fragments.nps.NPSPage1DialogFragment;
import talmefen.shoptap.talmefen.helpers.ChromeHelper;
import talmefen.shoptap.talmefen.helpers.DeepLinkHelper;
import talmefen.shoptap.talmefen.helpers.IntentHelper;
import talmefen.shoptap.talmefen.helpers.NPSHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.FollowListDetailTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.HomeFeedTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.HubTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.NoteDetailTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.PollDetailTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.PollVoterListDetailTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.ProfileFeedTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.ProfileTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.SearchTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.SettingsTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.TagSearchTransaction;
import talmefen.shoptap.talmefen.transactions.BrowseTransaction.ZineDetailTransaction;

public class BrowseActivity extends NavDrawerActivity implements NPSHelper.NPSHelperListener, BrowseTransitionListener,
        FabListener, Translations.LanguageChangeObserver {

    //============================================================================================
    // Instance Variables
    //============================================================================================

    public APIClient mApiClient;
    /**
     * Replaced with a new instance in every onStart, so whichever helper ChromeHelper was warmed
     * with is the one later used by pushWebAddress and onActivityResult.
     */
    public IntentHelper mIntentHelper;

    /**
     * Full-screen overlay handed out by getCircularRevealOverlay for reveal transitions; onResume
     * hides it again if it was left visible.
     */
    @Bind(R.id.colored_reveal_overlay_v)
    View mColoredOverlayView;

    //============================================================================================
    // Lifecycle Methods
    //============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        buildToolbar(MaterialMenuDrawable.IconState.BURGER);
        setupDrawerContent(mNavigationView);

        // Created before handleDeeplink, which passes it to DeepLinkHelper.
        mApiClient = new APIClient(this);
        mIntentHelper = new IntentHelper();

        // Only on a fresh start. After recreation the home feed and any deep link are not pushed
        // again.
        if (savedInstanceState == null) {
            //if we have not already created the activity (new entry point)

            //check for deep link, and load default page
            handleDeeplink();
        }

        setLocalizedStrings();
        // Paired with removeLanguageChangeObserver in onDestroy; without it, the observer list
        // would keep a reference to a destroyed activity.
        Translations.addLanguageChangeObserver(this);

        // Passes this activity as both context and listener, so the helper can call showNPS back
        // here.
        NPSHelper.appLaunched(this, this, false);

        // Registration lets showThanksMessageForNPS receive NPSEvent posts. It is undone in
        // onDestroy.
        MainApplication.getEventBus().register(this);

        // When the banner is due, the announcer is opened on top of this screen, sliding in while
        // this activity holds still.
        if(RouteDB.shouldSeeUpgradeBanner()) {
            Intent intent = new Intent(this, FeatureAnnouncerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_activity, R.anim.hold_activity);        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // A fresh helper is made for each start and warmed up at once, so Custom Tabs are ready
        // before pushWebAddress is used.
        mIntentHelper = new IntentHelper();
        new ChromeHelper(mIntentHelper).warmup(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the screen when returning after a reveal transition that left the overlay
        // showing.
        if(mColoredOverlayView.getVisibility() == View.VISIBLE) {
            mColoredOverlayView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup mirrors setup: NPS state, the language observer and the event bus registration
        // are all released here.
        NPSHelper.cleanUp();
        Translations.removeLanguageChangeObserver(this);
        MainApplication.getEventBus().unregister(this);
    }

    //============================================================================================
    // Helper Methods
    //============================================================================================

    public void handleDeeplink() {
        //load the default page before handling any deep link
        pushHomeFeed();

        // The "DEEPLINK" extra may be absent while other extras exist; a null link is then passed
        // on to DeepLinkHelper unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String link = extras.getString("DEEPLINK");
            // The home feed was pushed just before, so any deep-link page sits on top of it and
            // back returns to the feed.
            DeepLinkHelper.handleDeeplink(link, mApiClient, this, this);
        }
    }

    //============================================================================================
    // Adapter Listener Methods
    //============================================================================================

    @Override
    public void feedStatusLinkClicked(String uri) {
        // Status links from the feed go through the same deep-link routing as links from the
        // launching intent.
        DeepLinkHelper.handleDeeplink(uri, mApiClient, this, this);
    }

    //============================================================================================
    // BrowseTransitionListener Methods
    //============================================================================================

    @Override
    public void pushZineDetailPage(ZineModel zine) {
        ZineDetailTransaction.create(this, zine);
    }

    @Override
    public void pushProfileFeed(String headerTitle, ServerModelType type, String url, UserModel user) {
        ProfileFeedTransaction.create(this, headerTitle, type, url, user);
    }

    @Override
    public void pushZineDetailPage(ZineModel zine, ImageView sharedImageView) {
        ZineDetailTransaction.create(this, zine, sharedImageView);
    }

    public void pushHomeFeed() {
        new HomeFeedTransaction().startTransaction(this);
    }

    @Override
    public void pushTagSearchPage(String query) {
        // Defaults to animated; the two-argument overload decides how the page appears.
        pushTagSearchPage(query, true);
    }

    @Override
    public void pushTagSearchPage(String query, boolean animated) {
        TagSearchTransaction.create(this, query, animated);
    }

    @Override
    public void pushTagSearchPage(String url, int resource) {
        TagSearchTransaction.create(this, url, resource);
    }

    @Override
    public void pushViewPagerForSearch() {
        new SearchTransaction().startTransaction(this);
    }

    @Override
    public void pushNoteDetailPage(NoteModel note) {
        NoteDetailTransaction.create(this, note);
    }

    @Override
    public void pushProfileForUser(UserModel user) {
        ProfileTransaction.create(this, user);
    }

    @Override
    public void pushDeeplink(String deepLink) {
        DeepLinkHelper.handleDeeplink(deepLink, mApiClient, this, this);
    }

    @Override
    public void pushWebAddress(String url) {
        // Opens external pages through ChromeHelper with the helper made in onStart, rather than
        // in an internal web view.
        new ChromeHelper(mIntentHelper).launchUrl(this, url);
    }

    @Override
    public void pushFullscreenImagePage(String imageUrl) {
        // Analytics event, sent before the zoom screen is opened.
        StandardTracker.track("Android: Fullscreen image Page View");

        Intent intent = new Intent(this, ImageZoomActivity.class);
        // This key must match the one ImageZoomActivity reads. The imageUrl argument is passed
        // under it unchanged.
        intent.putExtra("com.talmefen.zine.imageurl",imageUrl);
        startActivity(intent);
    }

    @Override
    public void pushFullscreenMultipleImagePage(ArrayList<String> imageUrls,ArrayList<String> labels, int position) {
        // The extra keys "image_urls", "image_labels" and "position" must match what
        // MultipleImageZoomActivity reads. position is presumably the index of the first image
        // shown.
        Intent intent = new Intent(this, MultipleImageZoomActivity.class);
        intent.putExtra("image_urls",imageUrls);
        intent.putExtra("image_labels",labels);
        intent.putExtra("position",position);
        startActivity(intent);
    }




    @Override
    public void pushSettingsPage() {
        new SettingsTransaction().startTransaction(this);
    }

    @Override
    public void startAANFlow(String url, String postUrl) {
        // Starts the add-note flow and tracks the event. AddNoteActivity reads the starting URL in
        // onCreate and the post URL when it builds the edit form.
        StandardTracker.track("Android: Begin AAF");

        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra(AddNoteActivity.ARG_STARTING_URL, url);
        intent.putExtra(AddNoteActivity.ARG_POST_URL, postUrl);
        // Launched for a result so that onActivityResult can show the success snackbar when
        // AddNoteActivity returns RESULT_OK.
        startActivityForResult(intent, AddNoteActivity.ADD_FIND_ACTIVITY_REQUEST_CODE);
        // Zero for both resources disables the default transition; AddNoteActivity plays its own
        // animation when it closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void launchHubToPage(int page) {
        HubTransaction.create(this, page);
    }

    @Override
    public void launchSAZActivity() {
        Intent intent = new Intent(this, SAZActivity.class);

        // The class's result-code constant is used here as the request code; onActivityResult
        // matches on it as a request code.
        startActivityForResult(intent, SAZActivity.ARG_SAZ_RESULT_CODE);
        overridePendingTransition(0,0);
    }
    @Override
    public void pushContinuousPollDetailFragment(PollModel poll, ImageView sharedImageView) {
        PollDetailTransaction.create(this, poll, sharedImageView);
    }

    @Override
    public void pushContinuousPollDetailFragment(PollModel poll) {
        PollDetailTransaction.create(this, poll);
    }

    @Override
    public void pushUserFollows(UserModel user, FollowType type) {
        FollowListDetailTransaction.create(this, user, type);
    }

    @Override
    public void pushPollVoters(PollModel poll) {
        PollVoterListDetailTransaction.create(this, poll);
    }

    @Override
    public void launchSAPActivity() {
        Intent intent = new Intent(this, StartPollActivity.class);
        startActivityForResult(intent, StartPollActivity.ARG_SAP_RESULT_CODE);
        overridePendingTransition(0,0);
    }

    //============================================================================================
    // FabListener Servers
    //============================================================================================

    public void launchCamera(String eventName) {
        StandardTracker.track(eventName);
        Intent intent = new Intent(this, ImagePickerActivity.class);
        // PICKER selects camera versus gallery. CLASS carries this class's canonical name as a
        // string.
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Camera);
        intent.putExtra("CLASS", this.getClass().getCanonicalName());
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    public void launchImageGallery(String eventName) {
        StandardTracker.track(eventName);
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Gallery);
        intent.putExtra("CLASS", this.getClass().getCanonicalName());
        startActivity(intent);

        overridePendingTransition(0, 0);
    }


    @Override
    public void launchTagPickerActivity() {
        Intent intent = new Intent(this, TagPickerActivity.class);
        // The no-animation flag on the intent does the job that overridePendingTransition(0, 0)
        // does for the other launches.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, TagPickerActivity.TAG_PICKER_ACTIVITY_RESULT_CODE);
    }

    //============================================================================================
    // Interface Methods
    //============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Switches first on the result code. SETTINGS_LOGGED_OUT is a custom result code, so it
        // logs out no matter which request produced it. Request codes are checked only for
        // RESULT_OK.
        switch (resultCode) {

            case RESULT_OK:
                switch (requestCode) {
                    case SAZActivity.ARG_SAZ_RESULT_CODE:

                        // Opens the new zine from the returned intent, then counts zine creation
                        // as an NPS event.
                        mIntentHelper.openToZineFromIntent(intent, this);
                        //this is the NPS occurence if the user creates a zine
                        NPSHelper.significantEvent(this, this,false);
                        break;
                    case StartPollActivity.ARG_SAP_RESULT_CODE:
                        mIntentHelper.openToPollFromIntent(intent, this);
                        break;
                    case AddNoteActivity.ADD_FIND_ACTIVITY_REQUEST_CODE:
                        // The snackbar is delayed by one second in showSnackbarDelayed, so it
                        // shows after this activity is back on screen.
                        showSnackbarDelayed(Translations.getStringFromKey("addANoteSuccess"));
                        break;
                    case SettingsActivity.SETTINGS_SAVED_RESULT_CODE:
                        showSnackbarDelayed(Translations.getStringFromKey("accountDetailsChangesSaved"));
                        break;

                    default:
                        break;
                }
                break;

            //LOGGING OUT!
            case SettingsActivity.SETTINGS_LOGGED_OUT:
                // Signs out before opening the onboarding screen. finish then removes this screen
                // so back cannot return to a signed-in feed.
                APIClient.signOut();
                Intent nuxActivity = new Intent(this, NuxActivity.class);
                startActivity(nuxActivity);
                this.finish();
                break;

            case RESULT_CANCELED:
                break;

            default:
                break;
        }
    }

    //============================================================================================
    // LanguageChangeObserver Methods
    //============================================================================================

    @Override
    public void handleLanguageChange() {
        setLocalizedStrings();
    }

    //============================================================================================
    // BrowseTransitionListener Methods
    //============================================================================================

    @Override
    public View getCircularRevealOverlay() {
        return mColoredOverlayView;
    }

    @Override
    public void showNPS() {
        // The delay is NPS_DIALOG_DELAY.
        Handler handler = new Handler();
        //Display it after 1.25 seconds
        handler.postDelayed(() -> {
            // The dialog is shown some time after the call, when the activity may already be gone
            // or have saved its state; any failure is logged instead of crashing.
            try {
                NPSPage1DialogFragment npsDialogFragment = new NPSPage1DialogFragment();
                npsDialogFragment.show(getSupportFragmentManager(), "NPSPage1DialogFragment");
            } catch (Exception e) {
                StandardTracker.logException(e);
            }

        }, NPSHelper.NPS_DIALOG_DELAY);
    }

    @Subscribe
    public void showThanksMessageForNPS(NPSEvent event) {
        // Called through the event bus after the survey posts NPSEvent. It submits the answers,
        // then shows a delayed thanks message.
        NPSHelper.submitNPS(mApiClient);
        showSnackbarDelayed(Translations.getStringFromKey("npsThanksForFeedback"));
    }

}
