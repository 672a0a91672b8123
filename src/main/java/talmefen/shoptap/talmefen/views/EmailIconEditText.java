package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.AfterTextChangedWatcher;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.helpers.UserDeviceHelper;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

/**
 * E-mail field that checks the address's form locally and asks the server whether the address is
 * taken. Editing the text clears a shown error; checkValid shows it again if it still applies.
 */
public class EmailIconEditText extends IconEditText {

    private MenuButtonTextWatcherListener menuButtonTextWatcherListener;

    private APIClient apiClient;

    public EmailIconEditText(Context context) {
        super(context);
    }

    public EmailIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailIconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuButtonTextWatcherListener(MenuButtonTextWatcherListener menuButtonTextWatcherListener) {
        this.menuButtonTextWatcherListener = menuButtonTextWatcherListener;
    }

    /**
     * Empty text shows no error. A malformed address shows the invalid-address error at once;
     * a well-formed one is sent to the server, which answers 422 with the error to show when the
     * address is taken.
     */
    public void checkValid() {
        String email = getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            setErrorText("");
        } else if (!UserDeviceHelper.isValidEmail(email)) {
            setErrorText(Translations.getStringFromKey("emailValidationsInvalid"));
            updateFormState(false);
        } else {
            checkTaken(email);
        }
    }

    /**
     * Skipped for the signed-in user's own address.
     */
    public void checkTaken(final String email) {
        CurrentUserModel currentUser = MainApplication.getCurrentUser();
        if (currentUser != null && email.equals(currentUser.email)) {
            return;
        }
        if (apiClient != null) {
            apiClient.getEmailUniqueness(email, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // An answer for text that has changed since is stale and ignored.
                    if (getEditText() != null && getText().toString().trim().equals(email)) {
                        setErrorText("");
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    // Only 422 marks the address as taken; other failures change nothing.
                    if (statusCode == 422 && response != null
                            && getEditText() != null && getText().toString().trim().equals(email)) {
                        try {
                            setErrorText(response.getString("error"));
                            updateFormState(false);
                        } catch (JSONException e) {
                            StandardTracker.logException(e);
                        }
                    }
                }
            });
        }
    }

    final void updateFormState(boolean isValid) {
        if (menuButtonTextWatcherListener != null) {
            menuButtonTextWatcherListener.setMenuItemEnabled(isValid);
        }
    }

    @Override
    public void init() {
        super.init();

        apiClient = new APIClient(MainApplication.getContext());

        // Added before any watcher of the form, so the form sees the error already cleared.
        addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (hasError()) {
                    setErrorText("");
                }
            }
        });
    }
}
