package talmefen.shoptap.talmefen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.Parse;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.helpers.StandardBus;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;

/**
 * The application: holds the process-wide context, event bus, job queue, image loader, JSON
 * mapper, analytics tracker and the signed-in user.
 */
public class MainApplication extends Application {
    /**
     * The signed-in user is kept as JSON under this key in the preferences named after the app,
     * where PushReceiver reads it back.
     */
    private static final String SAVED_USER_KEY = "SAVED_USER";

    private static Context sContext;
    private static Bus sEventBus;
    private static JobManager sJobManager;
    private static Picasso sPicasso;
    private static Gson sGson;
    private static Tracker sTracker;
    private static CurrentUserModel sCurrentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sEventBus = new StandardBus();
        sJobManager = new JobManager(this, new Configuration.Builder(this).build());
        sPicasso = Picasso.with(this);
        sGson = new GsonBuilder().create();
        sTracker = new Tracker(this);
        sCurrentUser = null;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.app_name))
                .server(AppConfig.getBaseUrl() + "/parse/")
                .build());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Jobs post to it from their own threads; subscribers receive on the main thread.
     */
    public static Bus getEventBus() {
        return sEventBus;
    }

    public static JobManager getJobManager() {
        return sJobManager;
    }

    public static Picasso getPicasso() {
        return sPicasso;
    }

    public static Gson getGson() {
        return sGson;
    }

    public static Tracker getAnalyticsTracker() {
        return sTracker;
    }

    /**
     * The signed-in user, read back from the preferences after a restart; null when signed out.
     */
    public static CurrentUserModel getCurrentUser() {
        if (sCurrentUser == null) {
            String json = getUserPreferences().getString(SAVED_USER_KEY, "");
            if (!json.equals("")) {
                try {
                    sCurrentUser = sGson.fromJson(json, CurrentUserModel.class);
                } catch (RuntimeException e) {
                    StandardTracker.logException(e);
                }
            }
        }
        return sCurrentUser;
    }

    /**
     * Keeps the user in memory and saves it for later starts; null forgets it.
     */
    public static void setCurrentUser(CurrentUserModel user) {
        sCurrentUser = user;
        SharedPreferences.Editor editor = getUserPreferences().edit();
        if (user == null) {
            editor.remove(SAVED_USER_KEY);
        } else {
            // The parsed server JSON is left out: the fields hold what the app reads.
            editor.putString(SAVED_USER_KEY, new GsonBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getDeclaredClass() == JSONObject.class;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    }).create().toJson(user));
        }
        editor.apply();
    }

    private static SharedPreferences getUserPreferences() {
        return sContext.getSharedPreferences(sContext.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
