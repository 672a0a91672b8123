package talmefen.shoptap.talmefen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import talmefen.shoptap.backend.StandInBackend;

/**
 * Base of the job tests: each test gets a fresh stand-in backend on this machine and a fresh
 * application process state (signed out).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void endProcess() throws Exception {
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

    private static void invoke(Class<?> type, String name, Object target) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
