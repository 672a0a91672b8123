/*
 * Binds one user row of a RecyclerView list. The constructor looks up the avatar, name and
 * follow-toggle views once, and bindUserListHolder fills them from a UserModel and wires the click
 * handlers. Tapping the follow container flips the model's friend flag, mirrors it in the toggle's
 * selected state and bounces the toggle. When the user becomes a friend, it also sends a tracking
 * event whose name includes trackingString. Taps on the avatar or the name go to the optional
 * UserClickedListener.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.UserClickedListener;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transforms.CircleTransformGlide;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class UserListHolder extends RecyclerView.ViewHolder
{
  //Form views
  public ImageView userImageView;
  public TextView usernameTextView;
  public ImageView userIsFollowedImageView;
  public View userImageContainerFrameLayout;

  //Variable
  private UserClickedListener mUserClickedListener;
  /**
   * Suffix of the "User Followed from " event name. It is read only when a follow tap happens, so
   * it can be set after binding; if it is never set, the name ends in "null".
   */
  private String trackingString;

  public UserListHolder(View v, UserClickedListener userClickedListener)
  {
    super(v);
    mUserClickedListener = userClickedListener;
    userImageView = (ImageView) v.findViewById(R.id.poll_voter_item_avatar_iv);
    usernameTextView = (TextView) v.findViewById(R.id.poll_voter_item_tv);
    userIsFollowedImageView = (ImageView) v.findViewById(R.id.poll_voter_item_is_selected_iv);
    userImageContainerFrameLayout = v.findViewById(R.id.poll_voter_item_is_selected_fl);
  }

  public void setTrackingString(String trackingString) {
    this.trackingString = trackingString;
  }

  public void bindUserListHolder(final UserListHolder holder, final UserModel user)
  {
    // The follow toggle is hidden on the current user's own row and shown on every other row.
    if(user.isCurrentUser())
    {
      holder.userIsFollowedImageView.setVisibility(View.GONE);
    }
    else
    {
      holder.userIsFollowedImageView.setVisibility(View.VISIBLE);
    }
    // Set on every bind, because a recycled row still carries the previous user's selected state.
    holder.userIsFollowedImageView.setSelected(user.isFriend());
    holder.usernameTextView.setText(user.displayName);
    Glide.with(holder.userImageView.getContext()).load(user.avatarURL).placeholder(R.drawable.profile_placeholder).centerCrop().fitCenter().transform(new CircleTransformGlide(MainApplication.getContext())).into(holder.userImageView);

    // Listeners are replaced on each bind, so taps on a recycled row act on the user captured by
    // the latest bind.
    holder.userImageContainerFrameLayout.setOnClickListener(view -> {
      user.toggleIsFriend();
      holder.userIsFollowedImageView.setSelected(user.isFriend());
      CustomAnimation.bounceView(holder.userIsFollowedImageView);
      // Only a follow is tracked; an unfollow sends no event.
      if(user.isFriend())
      {
        HashMap<String, String> args = new HashMap<>();
        args.put("recipient", user.serverId);
        StandardTracker.track("User Followed from " + trackingString, args);
      }
    });
    holder.userImageView.setOnClickListener(view -> {
      // The listener may be null; taps on the avatar and the name then do nothing.
      if (mUserClickedListener != null)
      {
        mUserClickedListener.onUserClicked(user);
      }
    });
    usernameTextView.setOnClickListener(view -> {
      if (mUserClickedListener != null)
      {
        mUserClickedListener.onUserClicked(user);
      }
    });
  }
}
