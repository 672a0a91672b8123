/*
 * Opens the settings screen as a separate activity instead of swapping fragments, after recording
 * the screen name.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import talmefen.shoptap.talmefen.activities.SettingsActivity;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class SettingsTransaction extends BrowseTransaction {

    @Override
    protected void setup(FragmentActivity activity, Bundle bundle) {
        StandardTracker.setScreenName("Settings");
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle bundle) {
        // The constant is passed as the request code, so the result comes back to the calling
        // activity's onActivityResult under that value.
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), SettingsActivity.SETTINGS_SAVED_RESULT_CODE);
    }
}
