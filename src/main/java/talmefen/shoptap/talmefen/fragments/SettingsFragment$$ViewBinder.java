/*
 * Connects the settings layout to SettingsFragment. bind looks up each required view by resource
 * id inside source, casts it into the matching field of target, and attaches click listeners that
 * call the fragment's handlers. unbind clears the same nine fields. Each description string names
 * the field or method so ButterKnife can name it in its error when the view is absent. bind has to
 * run on an inflated layout, and unbind after the view is gone, so the fragment holds no
 * references to discarded views.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import talmefen.shoptap.talmefen.R;

@SuppressWarnings("unchecked")
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The avatar view is both a field and a click target, so its description names the field
        // and the handler method.
        view = finder.findRequiredView(source, R.id.avatarImageButton, "field 'mAvatarImageButton' and method 'onAvatarImageButtonPressed'");
        target.mAvatarImageButton = finder.castView(view, R.id.avatarImageButton, "field 'mAvatarImageButton'");
        // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
        // double tap does not open the photo choice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAvatarImageButtonPressed();
            }
        });
        // The text fields are only stored here; the fragment adds its own text watchers to them.
        view = finder.findRequiredView(source, R.id.signup_username, "field 'mUsernameFieldIconEditText'");
        target.mUsernameFieldIconEditText = finder.castView(view, R.id.signup_username, "field 'mUsernameFieldIconEditText'");
        view = finder.findRequiredView(source, R.id.signup_location, "field 'mLocationFieldIconEditText'");
        target.mLocationFieldIconEditText = finder.castView(view, R.id.signup_location, "field 'mLocationFieldIconEditText'");
        view = finder.findRequiredView(source, R.id.textView, "field 'mAccountDetailsTextView'");
        target.mAccountDetailsTextView = finder.castView(view, R.id.textView, "field 'mAccountDetailsTextView'");
        view = finder.findRequiredView(source, R.id.tvMyAccount, "field 'mMyAccountTextView'");
        target.mMyAccountTextView = finder.castView(view, R.id.tvMyAccount, "field 'mMyAccountTextView'");
        // No listener is attached to the notifications frame here; the fragment sets that click
        // handler itself in onCreateView.
        view = finder.findRequiredView(source, R.id.settings_notifications_fl, "field 'mNotificationsFrameLayout'");
        target.mNotificationsFrameLayout = finder.castView(view, R.id.settings_notifications_fl, "field 'mNotificationsFrameLayout'");
        view = finder.findRequiredView(source, R.id.settings_notifications_itv, "field 'mNotificationsItemTextView'");
        target.mNotificationsItemTextView = finder.castView(view, R.id.settings_notifications_itv, "field 'mNotificationsItemTextView'");
        view = finder.findRequiredView(source, R.id.itvLogout, "field 'mLogoutIconTextView' and method 'logoutClicked'");
        target.mLogoutIconTextView = finder.castView(view, R.id.itvLogout, "field 'mLogoutIconTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.itvVersion, "field 'mVersionIconTextView'");
        target.mVersionIconTextView = finder.castView(view, R.id.itvVersion, "field 'mVersionIconTextView'");
        // addPhotoButton gets no field, only a listener, and routes to the same handler as the
        // avatar, so both views start the same photo choice.
        view = finder.findRequiredView(source, R.id.addPhotoButton, "method 'onAvatarImageButtonPressed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAvatarImageButtonPressed();
            }
        });
        // The account details frame is not stored in any field; only its click is forwarded.
        view = finder.findRequiredView(source, R.id.settings_account_details_fl, "method 'onAccountDetailsButtonPressed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountDetailsButtonPressed();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared; the listeners stay on views that are discarded along with the
        // layout.
        target.mAvatarImageButton = null;
        target.mUsernameFieldIconEditText = null;
        target.mLocationFieldIconEditText = null;
        target.mAccountDetailsTextView = null;
        target.mMyAccountTextView = null;
        target.mNotificationsFrameLayout = null;
        target.mNotificationsItemTextView = null;
        target.mLogoutIconTextView = null;
        target.mVersionIconTextView = null;
    }
}
