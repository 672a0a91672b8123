/*
 * Logs that the app was upgraded when a broadcast's data uri is exactly "package:" plus this app's
 * package name, ignoring other packages.
 */
package talmefen.shoptap.talmefen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent.getData().toString().equals("package:" + context.getPackageName())) {
            StandardTracker.log(this, "Application was upgraded");
        }
    }
}
