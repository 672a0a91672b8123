package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' LoginEvent: how a login was tried and whether it worked.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent() {
        super("login");
    }

    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
