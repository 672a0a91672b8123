package talmefen.shoptap.talmefen.helpers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** Otto bus that accepts posts from any thread and delivers them on the main thread. */
public class StandardBus extends Bus {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public StandardBus() {
        // Any thread may post, because post() below moves delivery to the main thread itself.
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Re-enters post() rather than super.post, so the looper check runs again and then
            // delivers on the main thread.
            mainThread.post(() -> post(event));
        }
    }
}
