package talmefen.shoptap.talmefen;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import talmefen.shoptap.backend.StandInBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the stand-in backend on this machine, then the manifest's
 * launcher activity, then each activity the app asks for next. Each screen is saved as a PNG under
 * target/screens and its activity's name printed. Run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 10;
    private static final long WAIT_FOR_NEXT_MS = 8000;

    @Test
    public void start() throws Exception {
        StandInBackend backend = AppHost.startBackend();
        try {
            Intent intent = AppHost.launcherIntent();
            for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
                Activity activity = AppHost.launch(intent);
                System.out.println("Started " + activity.getClass().getName());
                intent = null;
                long end = System.currentTimeMillis() + WAIT_FOR_NEXT_MS;
                while (intent == null && System.currentTimeMillis() < end) {
                    AppHost.idle(100);
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                AppHost.screenshot(activity, new File("target/screens/" + screen + "-"
                        + activity.getClass().getSimpleName() + ".png"));
            }
        } finally {
            backend.stop();
        }
    }
}
