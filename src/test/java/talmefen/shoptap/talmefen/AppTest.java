package talmefen.shoptap.talmefen;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import talmefen.shoptap.backend.StandInBackend;
import talmefen.shoptap.talmefen.databases.CommentsDB;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.databases.TranslationsDB;
import talmefen.shoptap.talmefen.helpers.FeedHelper;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;

/**
 * Base of the job tests: each test gets a fresh stand-in backend on this machine and a fresh
 * application process state (signed out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInBackend backend;

    @Before
    public void startProcess() throws Exception {
        // Robolectric keeps the app's static database handles and caches between tests, where a
        // device would start a new process.
        for (Class<?> db : new Class<?>[]{RouteDB.class, TranslationsDB.class, MetadataDB.class, CommentsDB.class, TagsDB.class}) {
            for (Field field : db.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && (SQLiteDatabase.class == field.getType()
                        || SQLiteOpenHelper.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        setStatic(Translations.class, "copyCache", new HashMap<String, String>());
        setStatic(Translations.class, "languageChangeObservers", new ArrayList<>());
        setStatic(FeedHelper.class, "sFeedHelper", null);
        // An earlier test's late answers, its onboarding and banner preferences (held by
        // CurrentUserModel) and ButterKnife's click debouncing (left off after a last tap).
        Field queue = APIClient.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
        CurrentUserModel.cleanUpUser();
        Field preferences = CurrentUserModel.class.getDeclaredField("onboardingPreferencesEditor");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(null)).edit().clear().commit();
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        backend = AppHost.startBackend();
    }

    @After
    public void endProcess() throws Exception {
        // The app's jobs finish first, so no answer of this test reaches the next one.
        AppHost.waitUntil("the app's jobs", () -> MainApplication.getJobManager().count() == 0);
        AppHost.endScreens();
        backend.stop();
        // Robolectric keeps static state between tests where a device would start a new process.
        // Parse, initialised once per process by MainApplication, is reset here.
        Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins");
        Method getInstance = corePlugins.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        invoke(corePlugins, "reset", getInstance.invoke(null));
        invoke(Class.forName("com.parse.ParsePlugins"), "reset", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void invoke(Class<?> type, String name, Object target) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
