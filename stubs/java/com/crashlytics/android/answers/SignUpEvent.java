package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' SignUpEvent: how a sign-up was tried and whether it worked.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent() {
        super("signUp");
    }

    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
