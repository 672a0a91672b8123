/*
 * Fills the empty state of a followers or following list. When the list belongs to someone other
 * than the current user, it also drives the shared floating action button as a friend toggle. The
 * follow type and user arrive through the arguments set in newInstance and are read back in
 * onCreate, so both must be present before onCreateView and onStart run. The message comes from
 * Translations, keyed on whether the user is the current user and on the follow type. The button's
 * color, icon and click handler follow the user's friend flag.
 */
package talmefen.shoptap.talmefen.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.enums.FollowType;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class EmptyFollowFragment extends FabFragment {

    private FollowType mFollowType;
    private UserModel mUserModel;

    public static final String
            USER_MODEL_KEY = "user_model_key",
            FOLLOW_TYPE_KEY = "follow_type_key";

    /**
     * The enum is stored as Serializable and the user as Parcelable, matching the getters used in
     * onCreate.
     */
    public static EmptyFollowFragment newInstance(final FollowType followType, final UserModel userModel) {
        final EmptyFollowFragment emptyFollowFragment = new EmptyFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FOLLOW_TYPE_KEY, followType);
        bundle.putParcelable(USER_MODEL_KEY, userModel);
        emptyFollowFragment.setArguments(bundle);
        return emptyFollowFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserModel = getArguments().getParcelable(USER_MODEL_KEY);
        mFollowType = (FollowType) getArguments().getSerializable(FOLLOW_TYPE_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_empty_follow, container, false);

        final TextView detailsWillShowHereTextView;
        detailsWillShowHereTextView = (TextView) result.findViewById(R.id.emptyFollowDetailsWillShowHereTextView);

        // For another user the text gets a name prefix: a displayName X gives "X " followed by the
        // translated text. A follow type outside these two cases leaves the layout's own text.
        if(mUserModel.isCurrentUser()){
            switch (mFollowType){
                case FOLLOWERS:
                    detailsWillShowHereTextView.setText(
                            Translations.getStringFromKey("emptyFollowNoOneFollowsYou"));
                    break;
                case FOLLOWING:
                    detailsWillShowHereTextView.setText(
                            Translations.getStringFromKey("emptyFollowYouDontFollowAnyone"));
                    break;
            }
        } else {
            switch (mFollowType) {
                case FOLLOWERS:
                    detailsWillShowHereTextView.setText(mUserModel.displayName + " " + Translations.getStringFromKey("emptyFollowNoOneFollowsUser"));
                    break;
                case FOLLOWING:
                    detailsWillShowHereTextView.setText(mUserModel.displayName + " " + Translations.getStringFromKey("emptyFollowUserDoesntFollowAnyone"));
                    break;
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty list of your own gets no friend button setup.
        if(!mUserModel.isCurrentUser()){
            toggleFab();
        }
    }

    /**
     * Paints the button white with a green check for a friend, or green with a white add-friend
     * icon otherwise. The click handler flips the friend flag and calls this method again, so the
     * color, icon and handler all match the new state.
     */
    private void toggleFab(){
        if(!mUserModel.isCurrentUser()) {
            if (mUserModel.isFriend()) {
                mFabListener.transformFab(
                        ContextCompat.getColor(getContext(), R.color.white),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_check_green)
                );
            } else {
                mFabListener.transformFab(
                        ContextCompat.getColor(getContext(), R.color.hunt_green),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_add_friend_white)
                );
            }
            mFabListener.setFabClickHandler(v -> {
                mUserModel.toggleIsFriend();
                toggleFab();
            });
        }
    }

    @Override
    protected int getFabColor() {
        return 0;
    }

    @Override
    public void setLocalizedStrings() {
    }
}
