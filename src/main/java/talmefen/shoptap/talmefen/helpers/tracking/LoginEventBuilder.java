/*
 * Collects the details of one login or sign-up attempt and reports it to Crashlytics Answers. The
 * constructor takes the required tracking type, method and success flag. Optional setters for the
 * page and failure details return the builder so calls can be chained. build() then passes every
 * field to trackLoginEvent, which creates and logs the event. Any optional field left unset stays
 * null and is left out of the event.
 */
package talmefen.shoptap.talmefen.helpers.tracking;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

import talmefen.shoptap.talmefen.enums.TrackingType;
import talmefen.shoptap.talmefen.fragments.StandardFragment;

public class LoginEventBuilder {

    private TrackingType trackingType;
    private String method;
    private String pageName;
    private String errorResponse;
    private String failureReason;
    private boolean success;

    public LoginEventBuilder(TrackingType trackingType, String method, boolean success) {
        this.trackingType = trackingType;
        this.method = method;
        this.success = success;
    }

    /**
     * Uses the fragment's simple class name as the page name, so every instance of the same
     * fragment class reports the same page.
     */
    public LoginEventBuilder setPageName(StandardFragment standardFragment) {
        pageName = standardFragment.getClass().getSimpleName();
        return this;
    }

    public LoginEventBuilder setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    /**
     * Stores the reason and the server response together; either may be null, and a null one is
     * simply omitted from the event.
     */
    public LoginEventBuilder setFailureReason(String reason, String errorResponse) {
        this.failureReason = reason;
        this.errorResponse = errorResponse;
        return this;
    }
    /**
     * Each call logs a new event, so calling build twice records the same attempt twice.
     */
    public void build() {
        trackLoginEvent(trackingType, method, success, failureReason, pageName, errorResponse);
    }

    /**
     * Only TrackingType.Login produces a LoginEvent; any other value, including null, is logged as
     * a SignUpEvent. In both branches failureReason goes under "error_path", pageName under "page"
     * and errorResponse under "error_message", each only when non-null.
     */
    protected void trackLoginEvent(TrackingType event, String method, boolean success, String failureReason, String pageName, String errorResponse) {
        if (event == TrackingType.Login) {
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.putMethod(method)
                    .putSuccess(success);

            if (failureReason != null) {
                loginEvent.putCustomAttribute("error_path", failureReason);
            }
            if (pageName != null) {
                loginEvent.putCustomAttribute("page", pageName);
            }
            if (errorResponse != null) {
                loginEvent.putCustomAttribute("error_message", errorResponse);
            }

            Answers.getInstance().logLogin(loginEvent);
        } else {
            SignUpEvent signUpEvent = new SignUpEvent();
            signUpEvent.putMethod(method)
                    .putSuccess(success);

            if (failureReason != null) {
                signUpEvent.putCustomAttribute("error_path", failureReason);
            }
            if (pageName != null) {
                signUpEvent.putCustomAttribute("page", pageName);
            }
            if (errorResponse != null) {
                signUpEvent.putCustomAttribute("error_message", errorResponse);
            }

            Answers.getInstance().logSignUp(signUpEvent);
        }
    }
}
