/*
 * Navigation callbacks that extend FabListener, so one implementer also controls the floating
 * button and snackbars. Most methods push or launch a destination and take the model, tag, URL or
 * page it needs. pushTagSearchPage is overloaded with an initial page or a reveal flag.
 * pushZineDetailPage and pushContinuousPollDetailFragment each have a form with an ImageView for
 * the feature image and a form without one.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public interface BrowseTransitionListener extends FabListener {

    void pushTagSearchPage(String tag);
    void pushTagSearchPage(String tag, int initialPage);
    void pushTagSearchPage(String tag, boolean reveal);
    void launchHubToPage(int page);
    void launchSAZActivity();
    void launchSAPActivity();
    void pushFullscreenImagePage(String imageURL);
    void pushFullscreenMultipleImagePage(ArrayList<String> images, ArrayList<String> sizes, int currentImage);
    void pushUserFollows(UserModel userModel, FollowType followType);
    void pushProfileFeed(String username, ServerModelType modelType, String fetchPath, UserModel userModel);
    void pushProfileForUser(UserModel userModel);
    void pushZineDetailPage(ZineModel zineModel, ImageView featureImage);
    void pushZineDetailPage(ZineModel zineModel);
    void pushContinuousPollDetailFragment(PollModel pollModel, ImageView featureImage);
    void pushContinuousPollDetailFragment(PollModel pollModel);
    void pushPollVoters(PollModel pollModel);
    void pushViewPagerForSearch();
    void pushDeeplink(String deeplink);
    void pushWebAddress(String address);

    void launchTagPickerActivity();

    void pushNoteDetailPage(NoteModel noteModel);

    /**
     * The only getter here; it returns a View instead of moving to a destination.
     */
    View getCircularRevealOverlay();

    /**
     * Takes two strings, a flow name and a source, to start the AAN flow.
     */
    void startAANFlow(String flowName, String source);
}
