/*
 * Wires nine view fields of a profile-stats row holder to views found by resource id inside a
 * source view, and clears them again. `bind` handles each field the same way. It calls
 * `findRequiredView` on the finder with the id and a readable field description, then `castView`
 * on the found view to the field's declared type, and stores the result on the target. `unbind`
 * sets the same nine fields back to null so the holder drops its references to the views. `bind`
 * must run before the holder's static binding code reads any of these fields.
 */
package talmefen.shoptap.talmefen.holders;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class ProfileStatsHolder$$ViewBinder<T extends talmefen.shoptap.talmefen.holders.ProfileStatsHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks one of these ids makes ButterKnife fail here,
   * naming the field from the description string. That happens before the holder is ever bound to
   * data.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileAvaterImageView, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.profileAvaterImageView, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.tvFollowingCount, "field 'followingCountTextView'");
    target.followingCountTextView = finder.castView(view, R.id.tvFollowingCount, "field 'followingCountTextView'");
    view = finder.findRequiredView(source, R.id.tvFollowingCountTitle, "field 'followingCountLabelTextView'");
    target.followingCountLabelTextView = finder.castView(view, R.id.tvFollowingCountTitle, "field 'followingCountLabelTextView'");
    view = finder.findRequiredView(source, R.id.tvFollowersCount, "field 'followersCountTextView'");
    target.followersCountTextView = finder.castView(view, R.id.tvFollowersCount, "field 'followersCountTextView'");
    view = finder.findRequiredView(source, R.id.tvFollowersCountTitle, "field 'followersCountLabelTextView'");
    target.followersCountLabelTextView = finder.castView(view, R.id.tvFollowersCountTitle, "field 'followersCountLabelTextView'");
    view = finder.findRequiredView(source, R.id.followingArea, "field 'followingAreaRelativeLayout'");
    target.followingAreaRelativeLayout = finder.castView(view, R.id.followingArea, "field 'followingAreaRelativeLayout'");
    view = finder.findRequiredView(source, R.id.followersArea, "field 'followersAreaRelativeLayout'");
    target.followersAreaRelativeLayout = finder.castView(view, R.id.followersArea, "field 'followersAreaRelativeLayout'");
    // The stats container wraps both count areas, and the binding code hides it as a whole for the
    // official account.
    view = finder.findRequiredView(source, R.id.profileFollowingAndFollowersRL, "field 'statsRelativeLayout'");
    target.statsRelativeLayout = finder.castView(view, R.id.profileFollowingAndFollowersRL, "field 'statsRelativeLayout'");
    view = finder.findRequiredView(source, R.id.profileOfficialTitleTV, "field 'officialTitleTextView'");
    target.officialTitleTextView = finder.castView(view, R.id.profileOfficialTitleTV, "field 'officialTitleTextView'");
  }

  /**
   * Clears exactly the fields that `bind` assigned, so a holder reads null from each of them until
   * `bind` runs again.
   */
  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.followingCountTextView = null;
    target.followingCountLabelTextView = null;
    target.followersCountTextView = null;
    target.followersCountLabelTextView = null;
    target.followingAreaRelativeLayout = null;
    target.followersAreaRelativeLayout = null;
    target.statsRelativeLayout = null;
    target.officialTitleTextView = null;
  }
}
