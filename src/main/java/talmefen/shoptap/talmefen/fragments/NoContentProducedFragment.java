/*
 * Shows a message for a profile list that has no items. newInstance packs a UserModel and the list
 * title into the arguments, and onCreate reads them back. onCreateView sets the toolbar title and
 * back-arrow icon through the activity listener. It then picks the message by comparing the title
 * with translated section names.
 */
package talmefen.shoptap.talmefen.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

@FragmentStyle
public class NoContentProducedFragment extends StandardFragment {

    private static final String USER_KEY = "user_key";
    private static final String TITLE_KEY = "title_key";

    @Bind(R.id.empty_feed_textview) public TextView mEmptyFeedTextView;

    private UserModel mUserModel;
    private String mTitle;

    public static NoContentProducedFragment newInstance(UserModel userModel, String title) {
        Bundle args = new Bundle();
        NoContentProducedFragment fragment = new NoContentProducedFragment();

        // putParcelable requires UserModel to be Parcelable for it to travel in the arguments.
        args.putParcelable(USER_KEY, userModel);
        args.putString(TITLE_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString(TITLE_KEY);
        mUserModel = getArguments().getParcelable(USER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_no_content_produced, container, false);
        ButterKnife.bind(this, rootView);
        mStandardActivityListener.setToolbarTitle(mTitle);
        mStandardActivityListener.setUpButtonIconState(MaterialMenuDrawable.IconState.ARROW);

        // Messages start with the display name and a space, so a user named X viewing the started
        // list gets "X " followed by the noContentStarted text.
        String message = mUserModel.displayName+" ";

        // The title must equal one of these translated strings exactly; a title matching none
        // leaves just the name and space as the message.
        if (mTitle.equals(Translations.getStringFromKey("profileStarted"))) {
            message += Translations.getStringFromKey("noContentStarted");
        } else if (mTitle.equals(Translations.getStringFromKey("profileFound"))) {
            message += Translations.getStringFromKey("noContentFinds");
        } else if (mTitle.equals(Translations.getStringFromKey("profileFavorites"))) {
            message += Translations.getStringFromKey("noContentFollowed");
        } else if (mTitle.equals(Translations.getStringFromKey("profileSaves"))) {
            // The saves case replaces the message instead of appending, so the display name is
            // left out.
            message = Translations.getStringFromKey("noContentSaves");
        }

        mEmptyFeedTextView.setText(message);

        return rootView;
    }

    /**
     * Does nothing; the message is built only in onCreateView.
     */
    @Override
    public void setLocalizedStrings() {

    }
}
