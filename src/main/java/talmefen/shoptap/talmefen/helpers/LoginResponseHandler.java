/*
 * Routes login API responses to the fragment. Success passes the response JSON through; failure
 * shows either a generic error or the message under the "Login Failure" key; finishing calls the
 * fragment's cancellation handler.
 */
package talmefen.shoptap.talmefen.helpers;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.interfaces.FragmentWithLogin;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class LoginResponseHandler extends APIClientResponseHandler {


    FragmentWithLogin fragment;

    public LoginResponseHandler(FragmentWithLogin fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        fragment.handleSuccessfulLogin(response);
    }

    @Override
    public void onFailure(int statusCode, JSONObject errorResponse) {

        if (errorResponse == null) {
            fragment.showGenericError();
        } else {
            try {
                // Expects {"errors": {field: [messages]}} and shows only the first message of the
                // "Login Failure" field, skipping all other fields. A missing key or a non-array
                // value throws JSONException, which is logged, and no message is shown.
                JSONObject errorsJson = errorResponse.getJSONObject("errors");

                Iterator<String> errorFields = errorsJson.keys();

                while (errorFields.hasNext()) {
                    String key = errorFields.next();

                    JSONArray errorArray = errorsJson.getJSONArray(key);

                    if (key.equals("Login Failure")) {
                        fragment.enableFormAndShowError(errorArray.getString(0));
                    }
                }
            } catch (JSONException e) {
                StandardTracker.logException(e);
            }
        }
    }

    @Override
    public void onFinish() {
        // Runs whenever the base handler calls onFinish, with no check of whether success or
        // failure came first.
        fragment.handleLoginCancellation();
    }
}
