package via.rider.frontend.response;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import via.rider.infra.logging.ViaLogger;

/**
 * Sees every answer of the server before it is parsed and logs the ones that are errors, with
 * their path and HTTP status.
 */
public class NetworkResponseMiddleware implements Interceptor {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(NetworkResponseMiddleware.class);

    /**
     * The context is not needed to log; the parameter matches the application's call.
     */
    public NetworkResponseMiddleware(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only the code and path are read, never the body, so the response goes on unconsumed for
        // parsing.
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            // encodedPath leaves out the query string, so query parameters never reach the log.
            LOGGER.warning("HTTP " + response.code() + " for " + chain.request().url().encodedPath());
        }
        return response;
    }
}
