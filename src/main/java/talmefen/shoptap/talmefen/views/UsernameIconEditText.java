/*
 * Username input that validates its text on each change and asks the server whether the name is
 * free. The text watcher added in init removes spaces, shows the first failing rule (letters and
 * digits only, at most 15, at least 3 characters), and for a passing name calls checkTaken. Server
 * replies set the error message and, through the menu listener, enable or disable a menu item.
 * cleanUp cancels pending requests and drops the client and listener, after which no check is
 * sent.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class UsernameIconEditText extends IconEditText {

	private static final int MIN_USERNAME_LENGTH = 3;
	private static final int MAX_USERNAME_LENGTH = 15;

	private MenuButtonTextWatcherListener menuButtonTextWatcherListener;

	private APIClient apiClient;

	public UsernameIconEditText(Context context) {
		super(context);
	}

	public UsernameIconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsernameIconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuButtonTextWatcherListener(MenuButtonTextWatcherListener menuButtonTextWatcherListener) {
		this.menuButtonTextWatcherListener = menuButtonTextWatcherListener;
	}

	/**
	 * Skipped for the user's own current name, for empty text and after cleanUp. With no current
	 * user (e-mail sign-up) every name is checked.
	 */
	public void checkTaken(final String username) {
		CurrentUserModel currentUser = MainApplication.getCurrentUser();
		if (currentUser == null || currentUser.username == null || !currentUser.username.equals(username)) {
			if (apiClient != null && !TextUtils.isEmpty(username)) {
				apiClient.getUsernameUniqueness(username, new APIClientResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// Replies for a name the user has since changed are ignored, so a late
						// answer cannot overwrite the state of the current text.
						if (getEditText() != null && getEditText().getText().toString().equals(username)) {
							setErrorText("");
							updateFormState(true);
						}
					}

					@Override
					public void onFailure(int statusCode, JSONObject response) {
						// Only a 422 reply reads the message from the response's "error" field and
						// disables the menu item; other failures change nothing.
						if (statusCode == 422) {
							if (getEditText() != null && getEditText().getText().toString().equals(username)) {
								try {
									setErrorText(response.getString("error"));
									updateFormState(false);
								} catch (JSONException e) {
									StandardTracker.logException(e);
								}
							}
						}
					}
				});
			}
		}
	}

	final void updateFormState(boolean isValid) {
		if (menuButtonTextWatcherListener != null) {
			menuButtonTextWatcherListener.setMenuItemEnabled(isValid);
		}
	}

	public void cleanUp() {
		apiClient.cancelAll();
		apiClient = null;
		menuButtonTextWatcherListener = null;
	}

	@Override
	public void init() {
		super.init();

		apiClient = new APIClient(MainApplication.getContext());
		setImeOptions(524288);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String username = s.toString();

				// Text with spaces is replaced by the stripped text with the cursor at its end,
				// and the spaced text is not validated.
				String stripped = username.replaceAll(" ", "");
				if (!s.toString().equals(stripped)) {
					setText(stripped);
					getEditText().setSelection(stripped.length());
					return;
				}

				// Rules are checked in order and only the first error shows: "ab!" fails the
				// letters-and-digits rule, a 16-character name fails the maximum, and "ab" fails
				// the minimum; empty text also gets the minimum message.
				if (!TextUtils.isEmpty(username) && !StringUtils.isAlphanumeric(username)) {
					setErrorText(Translations.getStringFromKey("usernameValidationsAlphaNumeric"));
				} else if (username.length() > MAX_USERNAME_LENGTH) {
					setErrorText(Translations.getStringFromKey("usernameValidationsMaxLength"));
				} else if (username.length() < MIN_USERNAME_LENGTH) {
					setErrorText(Translations.getStringFromKey("usernameValidationsMinLength"));
				} else if (!TextUtils.isEmpty(username)) {
					// The error is cleared right away; the server reply may set it again.
					checkTaken(username);
					setErrorText("");
				} else {
					setErrorText("");
				}
			}
		});
	}
}
