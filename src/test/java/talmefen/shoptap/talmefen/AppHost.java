package talmefen.shoptap.talmefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import talmefen.shoptap.backend.StandInBackend;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part under Robolectric for the start example and the tests: runs the stand-in
 * backend on this machine, points the app at it, starts the activities the app asks for as Android
 * would, lets background work finish, and draws screens to PNG files.
 */
public final class AppHost {
    private static final long TIMEOUT_MS = 20000;
    private static final List<ActivityController<? extends Activity>> sScreens = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts a fresh stand-in backend on a free local port and points AppConfig's setting at it.
     * The app's process-wide cookie jar is dropped, so the new application starts signed out.
     */
    public static StandInBackend startBackend() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://localhost:" + port);
        APIClient.cookieJar = null;
        return StandInBackend.start(port);
    }

    /**
     * Runs the main looper, letting jobs and network threads work, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            idle(20);
        }
    }

    /**
     * Runs the main looper for about the given time.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent Android sends when the user taps the app's icon.
     */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Creates, starts and resumes the activity the intent names. Screens that finished are
     * destroyed first, as Android does, so they stop hearing the event bus.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        for (Iterator<ActivityController<? extends Activity>> it = sScreens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            sScreens.add(screen);
            idle(50);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Recreates the activity with its saved state, as turning the device does, and returns the new
     * one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<? extends Activity> screen : sScreens) {
            if (screen.get() == activity) {
                screen.recreate();
                idle(50);
                return (T) screen.get();
            }
        }
        throw new AssertionError("not on screen: " + activity);
    }

    /**
     * Ends the screens still open, as the end of the process would.
     */
    public static void endScreens() {
        for (ActivityController<? extends Activity> screen : sScreens) {
            screen.pause().stop().destroy();
        }
        sScreens.clear();
        idle(50);
    }

    /**
     * Waits for the app to ask for another activity and returns that intent.
     */
    public static Intent nextStartedActivity(String what) {
        final Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the app from its launcher icon and returns the screen SplashActivity opens.
     */
    public static Activity startApp() {
        launch(launcherIntent());
        return launch(nextStartedActivity("the screen after SplashActivity"));
    }

    /**
     * Starts the app signed out (it loads the config), signs in through the app's own client with
     * an account the backend holds, then starts the app again, which opens BrowseActivity.
     */
    public static Activity startSignedIn(String email, String password) {
        startApp();
        APIClientResponseHandler handler = new APIClientResponseHandler();
        new APIClient(null).logInWithCredentials(email, password, null, handler);
        waitUntil("the sign-in answer", handler::isDone);
        if (!APIClient.isLoggedIn()) {
            throw new AssertionError("Sign-in of " + email + " failed");
        }
        return startApp();
    }

    /**
     * Asks the backend with the app's cookies, as the signed-in user, and returns the answer.
     */
    public static JSONObject backendGet(String path) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getBaseUrl() + path).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.size() == 0 ? "{}" : body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
