/*
 * Opens the hub as a separate activity rather than a fragment. create stores the page number in
 * args, and transaction copies it into the Intent extra under the same key before starting
 * HubActivity with a fade instead of a slide.
 */
package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import talmefen.shoptap.talmefen.activities.HubActivity;

public class HubTransaction extends BrowseTransaction {

    public static String ARG_HUB_PAGE = "HUB_PAGE";

    public static PushState create(FragmentActivity activity, int pageNumber) {
        Bundle params = new Bundle();
        params.putInt(ARG_HUB_PAGE, pageNumber);
        return new HubTransaction().startTransaction(activity, params);
    }

    @Override
    protected void transaction(FragmentActivity activity, Bundle args) {
        // With null args, as from startTransaction(activity), this line throws and
        // startTransaction returns FAILED; a bundle without the key gives page 0.
        int hubPage = args.getInt(ARG_HUB_PAGE);

        Intent startHubActivity = new Intent(activity, HubActivity.class);
        startHubActivity.putExtra(ARG_HUB_PAGE, hubPage);
        activity.startActivity(startHubActivity);
        // Must follow startActivity directly so the fade applies to this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
