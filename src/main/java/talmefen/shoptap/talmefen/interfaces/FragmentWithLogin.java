/*
 * Login outcomes delivered to an implementer: success with a user JSONObject, a Credential from
 * the Google Play services credentials API, an error message or a generic error, or cancellation.
 */
package talmefen.shoptap.talmefen.interfaces;

import com.google.android.gms.auth.api.credentials.Credential;

import org.json.JSONObject;

public interface FragmentWithLogin {
    void handleSuccessfulLogin(JSONObject user);
    void onCredentialRetrieved(Credential credential);

    void enableFormAndShowError(String errorMessage);

    void showGenericError();

    void handleLoginCancellation();
}
