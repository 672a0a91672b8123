package talmefen.shoptap.talmefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import talmefen.shoptap.backend.StandInBackend;
import talmefen.shoptap.talmefen.networking.APIClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part under Robolectric for the start example and the tests: runs the stand-in
 * backend on this machine, points the app at it, starts the activities the app asks for as Android
 * would, lets background work finish, and draws screens to PNG files.
 */
public final class AppHost {
    private static final long TIMEOUT_MS = 20000;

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
     * Creates, starts and resumes the activity the intent names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(50);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
