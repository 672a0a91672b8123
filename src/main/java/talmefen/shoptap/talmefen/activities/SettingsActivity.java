/*
 * Hosts the settings screens: SettingsFragment first, then account details and notification
 * settings opened through transaction helpers. It answers the fragments' callbacks by launching
 * the image picker, showing Snackbar messages, popping back from notifications, or finishing with
 * a result. The caller tells saved changes (RESULT_OK) from a sign-out (SETTINGS_LOGGED_OUT) by
 * the result code.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.SettingsAccountDetailsFragment;
import talmefen.shoptap.talmefen.fragments.SettingsFragment;
import talmefen.shoptap.talmefen.fragments.SettingsNotificationsFragment;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.SettingsListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.transactions.SettingsTransaction.AccountDetailsTransaction;
import talmefen.shoptap.talmefen.transactions.SettingsTransaction.SettingsNotificationsTransaction;

public class SettingsActivity extends StandardActivity implements SettingsAccountDetailsFragment.AccountDetailsFragmentInteractionListener,
        SettingsFragment.SettingsFragmentInteractionListener, SettingsNotificationsFragment.SettingsNotificationsListener, SettingsListener {
    /**
     * Result code from onSignOutClicked, distinct from RESULT_OK so the caller can tell a sign-out
     * from saved changes.
     */
    public static final int SETTINGS_LOGGED_OUT = 53;
    public static final int SETTINGS_SAVED_RESULT_CODE = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StandardTracker.track("Android: Settings Page");
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        this.buildToolbar(MaterialMenuDrawable.IconState.X);

        // Only on a fresh start, since the fragment manager restores fragments after recreation;
        // the fragment gets the current user at creation.
        if (savedInstanceState == null) {
            Fragment fragment = SettingsFragment.newInstance(MainApplication.getCurrentUser());
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, fragment, null).commit();
        }
    }

    @Override
    public void onSettingsAccountDetailsTapped() {
        new AccountDetailsTransaction()
                .startTransaction(this);
    }

    @Override
    public void onSettingsNotificationsTapped() {
        new SettingsNotificationsTransaction()
                .startTransaction(this);
    }

    @Override
    public void launchCameraForSettings() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        // The picker type travels as a Serializable enum under "PICKER", and the picker is started
        // without asking for a result.
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Camera);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void launchPhotoPickerForSettings() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("PICKER", ImagePickerActivity.PickerType.Gallery);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    @Override
    public void onAccountDetailsSaved() {
        showSnackbar(Translations.getStringFromKey("accountDetailsChangesSaved"));
    }

    @Override
    public void onAccountDetailsFailed(String errorMessage) {
        showSnackbar(errorMessage);
    }

    @Override
    public void onSettingsChangesSaved() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showSnackbar(String text) {
        // The Snackbar is anchored to the fragment container view, which every settings screen
        // shares.
        Snackbar.make(findViewById(R.id.main_fragment_container), text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNotifSettingsSaved() {
        // Pops the notifications screen first so the message shows over the screen beneath it.
        getSupportFragmentManager().popBackStack();
        showSnackbar(Translations.getStringFromKey("settingsNotificationSavedToast"));
    }

    @Override
    public void onNotifSettingsSaveFailed() {
        showSnackbar(Translations.getStringFromKey("genericServerFailedError"));
    }

    @Override
    public void onSignOutClicked() {
        // Finishing right after setting the code hands control back to the caller with the
        // sign-out result.
        setResult(SETTINGS_LOGGED_OUT);
        finish();
    }
}
