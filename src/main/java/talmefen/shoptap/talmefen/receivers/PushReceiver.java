/*
 * Replaces the default Parse push display with its own notifications and tracks when pushes are
 * viewed and opened. onPushReceive parses the payload into a PushModel and records a view. It then
 * builds the notification on a new thread through getNotification and posts it under one of
 * mMaxPush ids, chosen from the shared static counter mShownPushCount. On open,
 * rewriteNotifPayload first turns note_path, hunt_url or a scheme-less uri into an app-scheme uri,
 * and the open is tracked and handed to Parse only if an activity resolves that uri. Dismissals
 * decrement the same counter under the same class lock.
 */
package talmefen.shoptap.talmefen.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.parse.ParsePushBroadcastReceiver;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.jobs.TrackPushOpenedJob;
import talmefen.shoptap.talmefen.models.PushModel;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

public class PushReceiver extends ParsePushBroadcastReceiver {
    /**
     * Intent extra key under which trackPushViewed stores the payload's tracking code and
     * trackPushClicked reads it back.
     */
    public static final String ARG_PUSH_TRACKING_CODE = "TRACKING_CODE";
    /**
     * Pushes posted minus pushes dismissed, changed only inside synchronized (PushReceiver.class)
     * blocks here; its value modulo mMaxPush picks the next notification id.
     */
    public static int mShownPushCount = 0;
    /**
     * Number of notification id slots; with 3, the fourth push reuses id 0 and replaces the
     * notification holding that id.
     */
    public static int mMaxPush = 3;
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        // The payload must be rewritten before the check below, because isIntentAvailable resolves
        // the rewritten uri, and super.onPushOpen then receives the rewritten intent.
        PushReceiver.rewriteNotifPayload(context, intent);
        if(PushReceiver.isIntentAvailable(intent)) {
            trackPushClicked(intent);
            super.onPushOpen(context, intent);
        } else {
            // With no activity for the uri, the open is logged with the raw payload and nothing is
            // launched.
            Exception e = new Exception("Invalid uri set to client");
            StandardTracker.logKey("notif_payload", intent.getExtras().getString("com.parse.Data"));
            StandardTracker.logException(e);
        }
    }

    /**
     * Returns null when the model is invalid or any step throws, image loading included, and
     * onPushReceive then posts nothing. The base class notification is built only to reuse its
     * contentIntent as the tap action.
     */
    protected Notification getNotification(Context context, Intent intent, PushModel model) {
        Notification notification = null;
        trackUser(context);
        Notification savedNotification = super.getNotification(context, intent);
        if (model.isValid) {
            try {
                // The 32dp app drawable is the default large icon, and a non-empty imageUrl
                // replaces it with a 64dp remote image. Picasso's get() loads synchronously, which
                // is why this runs off the main thread.
                Bitmap bmp = Picasso.with(context).load(R.drawable.huntmark).resize(
                        UIHelper.dpToPx(context, 32),
                        UIHelper.dpToPx(context, 32)
                ).get();
                if (!model.imageUrl.equals("")) {
                    bmp = Picasso.with(context).load(model.imageUrl).resize(
                            UIHelper.dpToPx(context, 64),
                            UIHelper.dpToPx(context, 64)
                    ).get();
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setContentText(model.title)
                                .setLargeIcon(bmp)
                                .setTicker(model.title)
                                .setSmallIcon(R.drawable.ic_notif_gem)
                                .setContentIntent(savedNotification.contentIntent)
                                .setAutoCancel(true)
                                .setLights(ContextCompat.getColor(context, R.color.hunt_red), 400, 400)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(model.title));
                notification = mBuilder.build();
            } catch (Exception e) {
                StandardTracker.logKey("notif_payload", intent.getExtras().getString("com.parse.Data"));
                StandardTracker.logException(e);
            }
        }
        return notification;
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // super is never called, so only the notification built here appears for a received push.
        String pushData = intent.getStringExtra("com.parse.Data");
        final PushModel model = new PushModel(pushData);
        // Invalid payloads produce neither tracking nor a notification.
        if(model.isValid) {
            trackPushViewed(model, intent);
            // getNotification blocks on image downloads, so it runs on a fresh thread rather than
            // in the receiver callback.
            new Thread(() -> {
                Notification notification = getNotification(context, intent, model);
                // The class lock pairs with onPushDismiss, so reading, taking the modulo and
                // incrementing the counter can't interleave with a decrement. Example: counts 0,
                // 1, 2, 3 give ids 0, 1, 2, 0.
                synchronized (PushReceiver.class) {
                    // Notification ids cycle through mMaxPush slots
                    int notifID = (mShownPushCount%mMaxPush);
                    // The count advances only when a notification was actually posted, so a failed
                    // build does not use up a slot.
                    if(notification != null) {
                        NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notifManager.notify(notifID, notification);
                        mShownPushCount += 1;
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        super.onPushDismiss(context, intent);
        synchronized (PushReceiver.class) {
            // Releases one counted slot when a notification is swiped away, under the same lock
            // used when posting.
            mShownPushCount -= 1;
        }
    }

    // Turns note_path / hunt_url / scheme-less uri values into app-scheme uris
    public static void rewriteNotifPayload(Context context, Intent intent) {
        // Precedence is note_path, then hunt_url, then a uri without a scheme. A uri that already
        // has a scheme is left as it is, and a payload with no uri gets the bare scheme. Example:
        // uri "/deals/7" has no scheme, loses its leading slash and becomes the app scheme
        // followed by "deals/7".
        String scheme = context.getResources().getString(R.string.app_scheme) + "://";
        try {
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            String huntUrl = "";
            String notePath = "";

            if(json.has("hunt_url")) {
                huntUrl = json.getString("hunt_url");
            }

            if(json.has("note_path")) {
                notePath = json.getString("note_path");
            }

            if(!StringUtils.isBlank(notePath)) {
                // The source key is removed once copied into uri, so rewriting the same intent
                // again falls through to the uri branches, which leave the now-schemed uri alone.
                json.put("uri", scheme + notePath);
                json.remove("note_path");
            } else if (!StringUtils.isBlank(huntUrl)) {
                json.put("uri", scheme + huntUrl);
                json.remove("hunt_url");
            } else if(json.has("uri") && Uri.parse(json.getString("uri")).getScheme() == null) {
                String uri = json.getString("uri");
                if (uri.startsWith("/")) {
                    uri = uri.substring(1);
                }
                json.put("uri", scheme + uri);
            } else if(!json.has("uri")) {
                json.put("uri", scheme);
            }

            // Writes the rewritten JSON back into the same extra so later readers of the intent
            // see the app-scheme uri; if parsing fails, the intent keeps its original payload.
            intent.putExtra("com.parse.Data", json.toString());
        } catch (Exception e) {
            StandardTracker.logKey("notif_payload", intent.getExtras().getString("com.parse.Data"));
            StandardTracker.logException(e);
        }
    }

    /**
     * True only when the payload parses, has a uri and some activity can view that uri; malformed
     * JSON gives false.
     */
    private static boolean isIntentAvailable(Intent intent) {
        boolean available = false;
        try {
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            if(json.has("uri") && isUriAvailable(MainApplication.getContext(), json.getString("uri"))) {
                available = true;
            }
        } catch (JSONException e) {
            available = false;
        }
        return available;
    }

    /**
     * Builds an ACTION_VIEW intent for the url and asks the package manager whether any activity
     * would handle it, without launching anything.
     */
    public static boolean isUriAvailable(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Restores the stored user from the SAVED_USER preference so tracking from this push carries
     * that identity. An empty value skips setup, and parse errors are only logged.
     */
    private void trackUser(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String json = pref.getString("SAVED_USER", "");
            if(!json.equals("")) {
                CurrentUserModel user = new GsonBuilder().create().fromJson(json, CurrentUserModel.class);
                StandardTracker.setupUserTracking(user);
            }
        } catch (Exception e) {
            StandardTracker.log("Push Notifications - Unable to identify user");
            StandardTracker.logException(e);
        }
    }

    /**
     * Only payloads with a tracking name are counted. The tracking code is then attached to the
     * received intent under ARG_PUSH_TRACKING_CODE.
     */
    private void trackPushViewed(PushModel model, Intent intent) {
        if(!TextUtils.isEmpty(model.trackingName)) {
            intent.putExtra(ARG_PUSH_TRACKING_CODE, model.trackingCode);
            HashMap<String, String> options = new HashMap<>();
            options.put("case", model.trackingName);
            StandardTracker.track("Android: Push Viewed", options);
        }
    }

    /**
     * Queues a TrackPushOpenedJob on the app job manager rather than reporting inline; no job is
     * queued when the extra is missing or empty.
     */
    private void trackPushClicked(Intent intent) {
        String code = intent.getStringExtra(ARG_PUSH_TRACKING_CODE);
        if(!TextUtils.isEmpty(code)) {
            MainApplication.getJobManager().addJob(new TrackPushOpenedJob(code));
        }
    }
}
