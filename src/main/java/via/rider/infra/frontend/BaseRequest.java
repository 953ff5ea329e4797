package via.rider.infra.frontend;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * Base of every request: a subclass builds its Retrofit call in {@link #createCall()}, send()
 * enqueues it on OkHttp's threads and the listeners are called on the main thread (Retrofit's
 * callback executor, see APIManager). A parsed 2xx body goes to the response listener; an error
 * answer or a failed call goes to the error listener as the matching APIError (see
 * {@link APIError#fromErrorBody}). Either listener may be null.
 *
 * @param <T> parsed response type
 * @param <B> request body type
 */
public abstract class BaseRequest<T, B> {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);

    private final B mRequestBody;
    private ResponseListener<T> mListener;
    private ErrorListener mErrorListener;
    private RequestFailureInvestigation mFailureInvestigation;
    private RetryPolicy mRetryPolicy;
    private long mTimeoutMillis;

    private Call<T> mCall;
    private int mRetryCount;
    /**
     * Volatile so that cancel() and send() on one thread are seen by the callbacks on another.
     */
    private volatile boolean mCancelled;
    private volatile boolean mExecuted;

    protected BaseRequest(B requestBody, ResponseListener<T> listener, ErrorListener errorListener) {
        mRequestBody = requestBody;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public B getRequestBody() {
        return mRequestBody;
    }

    /**
     * The server API; with a timeout set on this request, an implementation using that timeout.
     */
    protected ViaApi getViaApi() {
        return getApi(ViaApi.class);
    }

    protected GoogleApi getGoogleApi() {
        return getApi(GoogleApi.class);
    }

    private <A> A getApi(Class<A> apiClass) {
        // A timeout of 0 or less uses the shared API with the default timeout.
        return mTimeoutMillis > 0 ? APIManager.getInstance().getApi(apiClass, mTimeoutMillis)
                : APIManager.getInstance().getApi(apiClass);
    }

    /**
     * Each request: {@code return getViaApi().x(getRequestBody());}
     */
    protected abstract Call<T> createCall();

    /**
     * Sends the request once; a cancelled request is not sent.
     */
    public void send() {
        // Sending is one-shot: a second send(), or a send() after cancel(), does nothing.
        if (mCancelled || mExecuted) {
            return;
        }
        mExecuted = true;
        // The retry count starts from zero, so retries are counted per send.
        mRetryCount = 0;
        enqueue(createCall());
    }

    /**
     * Sends the request with these listeners in place of the constructor's.
     */
    public void send(ResponseListener<T> listener, ErrorListener errorListener) {
        // The listeners are replaced even when the send below then does nothing.
        mListener = listener;
        mErrorListener = errorListener;
        send();
    }

    private void enqueue(Call<T> call) {
        // Kept so that cancel() reaches the latest call, including a retry's clone.
        mCall = call;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // An answer that arrives after cancel() is dropped, and neither listener hears of
                // it.
                if (mCancelled) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (mListener != null) {
                        mListener.onResponse(response.body());
                    }
                } else {
                    String errorBody = null;
                    try {
                        if (response.errorBody() != null) {
                            // string() consumes the body, so it is read once here and passed on as
                            // text.
                            errorBody = response.errorBody().string();
                        }
                    } catch (IOException e) {
                        LOGGER.warning("Couldn't read the error body of " + getApiPath(call) + ": " + e.getMessage());
                    }
                    // If the body could not be read, errorBody stays null and the error is
                    // classified by its HTTP status alone.
                    deliverError(APIError.fromErrorBody(response.code(), errorBody, getApiPath(call),
                            APIManager.getInstance().getObjectMapper()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The second check covers a call cancelled directly through mCall.cancel().
                if (mCancelled || call.isCanceled()) {
                    return;
                }
                // Only a call that got no answer is retried; an unreadable body stays unreadable.
                boolean retriable = t instanceof IOException && !(t instanceof JsonProcessingException);
                // With maxRetries 2 the call is sent up to 3 times; a negative max acts like 0.
                if (retriable && mRetryPolicy != null && mRetryCount < mRetryPolicy.getMaxRetries()) {
                    mRetryCount++;
                    LOGGER.warning("Retrying " + getApiPath(call) + " (" + mRetryCount + "/" + mRetryPolicy.getMaxRetries() + "): " + t);
                    // A Retrofit call can be enqueued only once, so a retry sends a clone.
                    enqueue(call.clone());
                    return;
                }
                deliverError(APIError.fromFailure(t, getApiPath(call)));
            }
        });
    }

    private void deliverError(APIError error) {
        // Every error that reaches the listener is final, because retries are decided before this
        // point.
        error.setFinishedRetries(true);
        LOGGER.error("Request " + error.getApiPath() + " failed: " + error.getClass().getSimpleName() + " " + error.getMessage()
                + (mFailureInvestigation != null ? " " + mFailureInvestigation : "") + (mRetryCount > 0 ? " after " + mRetryCount + " retries" : ""));
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    private static String getApiPath(Call<?> call) {
        return call.request().url().encodedPath();
    }

    /**
     * Cancels the call; neither listener is called afterwards.
     */
    public void cancel() {
        mCancelled = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * True once send() ran.
     */
    public boolean isExecuted() {
        return mExecuted;
    }

    public BaseRequest<T, B> setFailureInvestigation(RequestFailureInvestigation investigation) {
        mFailureInvestigation = investigation;
        return this;
    }

    public BaseRequest<T, B> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    /**
     * Connect, read and write timeout of this request's call; 0 keeps the default.
     */
    public BaseRequest<T, B> setTimeout(long timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
        return this;
    }
}
