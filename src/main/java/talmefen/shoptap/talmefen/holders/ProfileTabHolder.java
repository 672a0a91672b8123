/*
 * Renders one profile menu tab as an icon with text, reports taps on the whole row to a listener,
 * and picks which separator to show. The constructor binds the three view fields through
 * ButterKnife, and `bindProfileTab` then fills them from a `ProfileTab`.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.ProfileTabHolderListener;
import talmefen.shoptap.talmefen.models.ProfileTab;
import talmefen.shoptap.talmefen.views.IconTextView;

public class ProfileTabHolder extends StandardHolder {
    @Bind(R.id.profile_tab_itv)
    public IconTextView profileTabIconTextView;

    @Bind(R.id.profile_tab_separator)
    public View profileTabSeparator;

    /**
     * Package-private rather than public, which still lets the view binder in the same package
     * assign it.
     */
    @Bind(R.id.profile_tab_separator_full_width)
    View profileTabFullWidthSeparator;

    public ProfileTabHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * `isLastItem` only controls which separator shows. The icon and text come from
     * `drawableResource` and `text`.
     */
    public static void bindProfileTab(ProfileTabHolder profileTabHolder,
                                      ProfileTab profileTab,
                                      ProfileTabHolderListener listener,
                                      boolean isLastItem) {
        profileTabHolder.profileTabIconTextView.setIcon(
                ContextCompat.getDrawable(getContext(),
                                          profileTab.drawableResource));
        profileTabHolder.profileTabIconTextView.setText(profileTab.text);

        // The lambda captures this call's `profileTab`, so a recycled row reports the tab from its
        // most recent bind.
        profileTabHolder.itemView.setOnClickListener(v -> listener.onTabClicked(profileTab));

        // Both separators are set on every call, so a row recycled from last to non-last position,
        // or the reverse, ends with exactly one separator visible. The full-width one is shown
        // only under the final tab.
        if (isLastItem) {
            profileTabHolder.profileTabFullWidthSeparator.setVisibility(View.VISIBLE);
            profileTabHolder.profileTabSeparator.setVisibility(View.GONE);
        } else {
            profileTabHolder.profileTabSeparator.setVisibility(View.VISIBLE);
            profileTabHolder.profileTabFullWidthSeparator.setVisibility(View.GONE);
        }
    }
}
