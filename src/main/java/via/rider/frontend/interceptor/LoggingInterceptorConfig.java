package via.rider.frontend.interceptor;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * How much of each request and response the HTTP log shows.
 */
public class LoggingInterceptorConfig {

    /**
     * BODY logs the headers and full bodies of every request and response.
     */
    public HttpLoggingInterceptor.Level getLevel() {
        return HttpLoggingInterceptor.Level.BODY;
    }
}
