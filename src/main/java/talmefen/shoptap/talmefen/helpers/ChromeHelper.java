package talmefen.shoptap.talmefen.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.R;

/**
 * Opens web pages in a custom tab of the installed browser when a browser offers the custom tabs
 * service, and in the plain browser through {@link IntentHelper} when none does.
 */
public class ChromeHelper {

    private final IntentHelper mIntentHelper;

    public ChromeHelper() {
        this(new IntentHelper());
    }

    public ChromeHelper(IntentHelper intentHelper) {
        mIntentHelper = intentHelper != null ? intentHelper : new IntentHelper();
    }

    /**
     * Asks the custom tabs browser, if there is one, to start up ahead of a launch so the tab
     * opens faster. The service is bound through the application context and let go as soon as
     * the browser has been told, so nothing stays tied to the activity.
     */
    public void warmup(Activity activity) {
        final Context appContext = activity.getApplicationContext();
        String packageName = findCustomTabsPackage(appContext);
        if (packageName == null) {
            return;
        }

        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        try {
            CustomTabsClient.bindCustomTabsService(appContext, packageName, connection);
        } catch (Exception e) {
            // A browser that refuses the binding only costs the head start.
            StandardTracker.logException(e);
        }
    }

    /**
     * Shows the page in a custom tab in the app's colours, or in the plain browser when no
     * browser offers custom tabs. A url without a scheme is opened as http. Nothing happens for
     * an empty url or when no app can show web pages.
     */
    public void launchUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }

        try {
            String packageName = findCustomTabsPackage(activity);
            if (packageName == null) {
                mIntentHelper.loadWebAddress(activity, uri.toString());
                return;
            }

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.hunt_blue))
                    .setShowTitle(true)
                    .addDefaultShareMenuItem()
                    .build();
            // Pinned to the browser found above, so no chooser comes up between app and tab.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            StandardTracker.logException(e);
        }
    }

    /**
     * The browser to open custom tabs in: the default browser when it offers the custom tabs
     * service, else the first other installed browser that does; null when none does.
     */
    private static String findCustomTabsPackage(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(browserIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
