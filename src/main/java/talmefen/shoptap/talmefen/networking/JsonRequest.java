/*
 * Volley parses the body and delivers it here, then hands the status code and JSON to an
 * APIClientResponseHandler. The constructor turns Volley errors into handler calls, takes the
 * retry policy from the handler and gives the handler this request. parseNetworkResponse runs
 * before deliverResponse and leaves the status code in mStatusCode for it to read. An empty body
 * counts as success with an empty JSONObject. A non-empty body that is not a JSON object becomes a
 * ParseError, which goes to the same error path as network failures.
 */
package talmefen.shoptap.talmefen.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Volley request answered with a JSON object. POST and PUT send the params form-encoded with
 * Rails keys (a list as repeated "key[]" entries); the status code goes to the handler with the
 * body, which may be null.
 */
public class JsonRequest extends Request<JSONObject> {
    private static final String CHARSET = "UTF-8";

    private final RequestParams mParams;
    private final APIClientResponseHandler mHandler;
    /**
     * Kept on the request because the Response built in parseNetworkResponse holds only the JSON,
     * not the status.
     */
    private int mStatusCode;

    public JsonRequest(int method, String url, RequestParams params, final APIClientResponseHandler handler) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (handler != null) {
                    NetworkResponse response = error.networkResponse;
                    // A failure with no network response, such as a timeout or no connection,
                    // reports status 0 and a null body.
                    handler.onErrorResponse(response == null ? 0 : response.statusCode,
                            response == null ? null : parseBody(response), error);
                }
            }
        });
        mParams = params;
        mHandler = handler;
        if (handler != null) {
            // Timeout, retry count and backoff all come from the handler, so each caller sets its
            // own policy. Without a handler, Volley's default policy stays.
            setRetryPolicy(new DefaultRetryPolicy(handler.getInitialTimeoutMs(),
                    handler.getMaxNumRetries(), handler.getBackoffMultiplier()));
            handler.setRequest(this);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null or empty params send no body at all, not an empty form.
        if (mParams == null || mParams.getParams().isEmpty()) {
            return null;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : mParams.getParams().entrySet()) {
                // Each list item becomes its own pair under "key[]", e.g. tags = ["a", "b"] gives
                // "tags%5B%5D=a&tags%5B%5D=b".
                if (entry.getValue() instanceof List) {
                    for (Object item : (List<?>) entry.getValue()) {
                        appendPair(body, entry.getKey() + "[]", item);
                    }
                } else {
                    appendPair(body, entry.getKey(), entry.getValue());
                }
            }
            return body.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Volley's getBody can only throw AuthFailureError, so the encoding error is wrapped
            // in one.
            throw new AuthFailureError(e.getMessage());
        }
    }

    private static void appendPair(StringBuilder body, String key, Object value) throws UnsupportedEncodingException {
        if (body.length() > 0) {
            body.append('&');
        }
        // Key and value are both URL-encoded, e.g. q = "a b" gives "q=a+b". A null value becomes
        // the text "null".
        body.append(URLEncoder.encode(key, CHARSET)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), CHARSET));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        mStatusCode = response.statusCode;
        JSONObject json = parseBody(response);
        // A non-empty body that fails to parse is an error. An empty body, as with a 204, falls
        // through as an empty object.
        if (json == null && response.data != null && response.data.length > 0) {
            return Response.error(new ParseError(response));
        }
        return Response.success(json == null ? new JSONObject() : json,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mHandler != null) {
            mHandler.onResponse(mStatusCode, response);
        }
    }

    /**
     * The body as a JSON object, or null when it is empty or not an object.
     */
    private static JSONObject parseBody(NetworkResponse response) {
        if (response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            // Decoded with the charset from the Content-Type header, or UTF-8 when it names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            return new JSONObject(text);
        } catch (UnsupportedEncodingException | JSONException e) {
            return null;
        }
    }
}
