package talmefen.shoptap.talmefen.networking;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Callback holder that is also a Future, so a synchronous APIClient can block on it until one of
 * the response methods runs.
 */
public class APIClientResponseHandler implements Future<JSONObject> {

    private JSONObject mResult;
    private Request<?> mRequest;
    private boolean mResultReceived = false;

    /**
     * Called after the request returns a successful response.
     * Subclasses can override this method
     *
     * @param statusCode Response status code
     * @param response JSON response
     */
    public void onSuccess(int statusCode, JSONObject response) {
        // Subclasses should override this method
    }

    /**
     * Called if the request fails.
     * Subclasses can override this method. Response could potentially be null.
     *
     * @param statusCode Response status code
     * @param response JSON response
     */
    public void onFailure(int statusCode, JSONObject response) {
        // Subclasses should override this method
    }

    /**
     * Called when the request finishes, after onSuccess or onFailure.
     */
    public void onFinish() {
        // subclasses can override this method
    }

    /**
     * @return The initial timeout in ms for the request
     */
    public int getInitialTimeoutMs() {
        // Under Volley's DefaultRetryPolicy, 10000 ms with 2 retries and multiplier 1.0 gives
        // timeouts of 10 s, 20 s and 40 s.
        return 10000;
    }

    /**
     * Get the maximum number of retries for this request. You can override this to disable retries
     * @return The maximum number of retries
     */
    public int getMaxNumRetries() {
        return 2;
    }

    /**
     * Get the backoff multiplier for this request. You can override this to disable backoff.
     * @return Backoff multiplier
     */
    public float getBackoffMultiplier() {
        return 1.0F;
    }

    public final void onResponse(int statusCode, JSONObject response) {
        // mResult is stored before waiters are notified. A blocked get() may return before
        // onFinish has run.
        mResult = response;
        onSuccess(statusCode, response);
        internalOnResponse();
        onFinish();
    }

    public final void onErrorResponse(int statusCode, JSONObject response, VolleyError error) {
        // Failures also mark the result as received, so get() returns the error body, possibly
        // null, instead of throwing.
        mResult = response;
        onFailure(statusCode, response);
        internalOnResponse();
        onFinish();
    }

    private synchronized void internalOnResponse() {
        mResultReceived = true;
        notifyAll();
    }

    //Called by the request to pass in a reference to itself
    public void setRequest(final Request<?> request) {
        mRequest = request;
    }

    /**
     * Cancels a request. Note that mayInterruptIfRunning is ignored.
     */
    @Override
    public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
        // With no attached request, or one already done, there is nothing to cancel.
        if (mRequest == null || isDone()) {
            return false;
        }

        mRequest.cancel();
        return true;
    }

    @Override
    public JSONObject get() throws InterruptedException, ExecutionException {
        try {
            return get(null);
        } catch (TimeoutException e) {
            // An untimed wait is not expected to time out, so a TimeoutException here is raised as
            // an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public JSONObject get(final long timeout, final @NonNull TimeUnit units) throws InterruptedException, ExecutionException, TimeoutException {
        // Converted to whole milliseconds, e.g. 30 SECONDS is 30000. Anything under 1 ms becomes
        // 0, which does not wait at all.
        return get(TimeUnit.MILLISECONDS.convert(timeout, units));
    }

    private synchronized JSONObject get(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        if (mResultReceived) {
            return mResult;
        }

        // Only one wait is made. cancel() does not notify waiters, so waiting on a cancelled
        // request ends in TimeoutException when the time runs out.
        if (timeoutMs == null) {
            // wait(0) waits with no time limit.
            wait(0);
        } else if (timeoutMs > 0) {
            wait(timeoutMs);
        }

        if (!mResultReceived) {
            throw new TimeoutException();
        }

        return mResult;
    }

    @Override
    public boolean isCancelled() {
        return mRequest != null && mRequest.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return mResultReceived || isCancelled();
    }
}
