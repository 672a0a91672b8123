package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler
 * registered for its request code (LoginManager registers one for its logins).
 */
public class CallbackManager {
    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    /**
     * For the other stand-ins: handles results under requestCode, replacing any handler before.
     */
    public void registerHandler(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /**
     * Passes the result to the handler of its request code.
     *
     * @return false when no handler takes that request code
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * What a registered handler does with a result.
     */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Stand-in for CallbackManager.Factory.
     */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
