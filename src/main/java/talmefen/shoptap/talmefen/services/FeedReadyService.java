/*
 * Polls the tag feed until it returns at least one zine, then shows a notification that opens
 * BrowseActivity and stops the service. onStartCommand sends the first request. An empty result, a
 * missing zines array or a failed request each schedules another attempt 400 ms later on a Handler
 * created in onCreate. onDestroy clears pending retries, cancels requests and nulls the handler,
 * which stops checkFeedDelayed from scheduling more.
 */
package talmefen.shoptap.talmefen.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class FeedReadyService extends Service {
    /**
     * Never assigned, so onBind returns null and clients cannot bind.
     */
    private IBinder mBinder;
    /**
     * Never assigned, so onStartCommand returns 0.
     */
    private int mStartMode;
    private boolean mAllowRebind;
    private APIClient mAPIClient;
    private Handler mHandler;

    @Override
    public void onCreate() {
        mAPIClient = new APIClient(this);
        // Created on the thread running onCreate, so retries posted to it run checkFeed on that
        // same thread.
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkFeed();
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        // Removes queued retries before nulling the handler; checkFeedDelayed checks for null, so
        // responses arriving after this schedule nothing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mAPIClient.cancelAll();
        mAPIClient = null;
    }

    // Polls the tag feed until it has zines, then notifies
    final void checkFeed() {
        mAPIClient.getFeedFromURL(FeedHelper.getInstance().tagFeedURL, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing zines key throws JSONException and is treated like an empty feed:
                    // it is logged and retried.
                    JSONArray zines = response.getJSONArray("zines");
                    if(zines.length()>0) {
                        feedReady();
                    } else {
                        checkFeedDelayed();
                    }
                } catch (JSONException e) {
                    StandardTracker.logException(e);
                    checkFeedDelayed();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                checkFeedDelayed();
            }
        });
    }

    final void feedReady() {
        android.support.v4.app.NotificationCompat.Builder mBuilder =
               new android.support.v4.app.NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(Translations.getStringFromKey(this, "notifFeedReady"))
                .setTicker(Translations.getStringFromKey(this, "notifFeedReady"))
                .setSmallIcon(R.drawable.ic_notif_gem)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(this, R.color.hunt_red), 400, 400)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Translations.getStringFromKey(this, "notifFeedReady")));
        Intent resultIntent = new Intent(this, BrowseActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the fixed id 2, so a repeat replaces the earlier feed-ready notification.
        mNotifyMgr.notify(2, mBuilder.build());
        // Ends the polling loop, since a successful check schedules no further retry.
        stopSelf();
    }

    final void checkFeedDelayed() {
        if(mHandler != null) {
            // Retries every 400 ms with no limit until zines appear or the handler has been
            // cleared.
            mHandler.postDelayed(this::checkFeed, 400);
        }
    }
}
