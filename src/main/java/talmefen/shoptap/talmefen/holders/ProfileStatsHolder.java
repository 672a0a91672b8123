/*
 * Shows a user's avatar, following and followers counts and localized labels in a recycler row,
 * and forwards taps on either count area to a listener. The constructor fills the `@Bind` fields
 * through ButterKnife. The static `bindProfileStats` then writes one `UserModel` into them. Labels
 * come from `Translations` and counts from the user model, but counts are written only when
 * `MetadataDB` reports metadata for the user. The avatar is loaded asynchronously through the
 * application's Picasso instance.
 */
package talmefen.shoptap.talmefen.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.interfaces.ProfileStatsHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transforms.CircleTransform;

public class ProfileStatsHolder extends StandardHolder {
    @Bind(R.id.profileAvaterImageView)
    public ImageView avatarImageView;

    @Bind(R.id.tvFollowingCount)
    public TextView followingCountTextView;

    @Bind(R.id.tvFollowingCountTitle)
    public TextView followingCountLabelTextView;

    @Bind(R.id.tvFollowersCount)
    public TextView followersCountTextView;

    @Bind(R.id.tvFollowersCountTitle)
    public TextView followersCountLabelTextView;

    @Bind(R.id.followingArea)
    public RelativeLayout followingAreaRelativeLayout;

    @Bind(R.id.followersArea)
    public RelativeLayout followersAreaRelativeLayout;

    @Bind(R.id.profileFollowingAndFollowersRL)
    public RelativeLayout statsRelativeLayout;

    @Bind(R.id.profileOfficialTitleTV)
    public TextView officialTitleTextView;

    public ProfileStatsHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Expects non-null `user`, holder and listener. The listener is only dereferenced when a count
     * area is tapped, so a null listener fails on the first tap rather than at bind time.
     */
    public static void bindProfileStats(ProfileStatsHolder profileStatsHolder,
                                        UserModel user,
                                        ProfileStatsHolderListener listener) {

        // For the official account, the counts block is hidden and the title view shown, while the
        // labels, avatar and click handlers below are still set. Other users do not touch the
        // visibility of these two views here.
        if (user.isTheOfficialHuntGodUser()) {
            profileStatsHolder.statsRelativeLayout.setVisibility(View.GONE);
            profileStatsHolder.officialTitleTextView.setVisibility(View.VISIBLE);
        }

        // following
        profileStatsHolder.followingCountLabelTextView.setText(
                Translations.getStringFromKey("following"));

        // When no metadata exists for this user's server id, both count text views are left with
        // whatever text they already hold.
        if (MetadataDB.hasMetadataForUser(user.serverId)) {
            profileStatsHolder.followingCountTextView.setText(
                    String.valueOf(user.getFollowedCount()));

            // followers
            profileStatsHolder.followersCountTextView.setText(
                    String.valueOf(user.getFollowersCount()));
        }

        // Chooses the label from the followers count even when the count itself was not written.
        // Exactly 1 gives the singular key, while 0, 2 or any other value gives the plural key.
        profileStatsHolder.followersCountLabelTextView.setText(
                user.getFollowersCount() == 1 ? Translations.getStringFromKey("followersSingular") :
                                                Translations.getStringFromKey("followersPlural"));

        String avatarURL = user.getAvatarURL();

        // The placeholder drawable shows until the image arrives. `CircleTransform` then crops the
        // loaded avatar to a circle before it is set on the image view.
        MainApplication
                .getPicasso()
                .load(avatarURL)
                .transform(new CircleTransform())
                .placeholder(R.drawable.profile_placeholder)
                .into(profileStatsHolder.avatarImageView);

        // Each bind replaces the previous click listener on the area, so a recycled row reports
        // taps to the listener from its latest bind.
        profileStatsHolder.followersAreaRelativeLayout.setOnClickListener((v) -> {
            listener.onFollowersClicked();
        });

        profileStatsHolder.followingAreaRelativeLayout.setOnClickListener((v) -> {
            listener.onFollowingClicked();
        });
    }
}
