/*
 * Holds the network settings that APIManager is set up from, and starts that setup when the module
 * starts. Builder requires the base URL and API interfaces; the timeout defaults to
 * InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS; the response middleware, interceptor and logging config
 * stay null unless set. build copies the builder's values into final fields. start first reads the
 * Google API base URL from resources, then calls APIManager.getInstance().init(this), and
 * APIManager reads the settings back through the package-private getters.
 */
package via.rider.infra.frontend;

import android.content.Context;

import okhttp3.Interceptor;

import via.rider.frontend.interceptor.LoggingInterceptorConfig;
import via.rider.infra.R;
import via.rider.frontend.response.NetworkResponseMiddleware;
import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfraModule;

/**
 * Network settings of the app (server base URL, API interfaces, timeout, interceptors); starting
 * the module sets up APIManager with them.
 */
public class NetworkModule extends ViaInfraModule {

    private final String mBaseUrl;
    private final Class<?>[] mApiClasses;
    private final int mDefaultTimeoutInMillis;
    private final NetworkResponseMiddleware mNetworkResponseMiddleware;
    private final Interceptor mInterceptor;
    private final LoggingInterceptorConfig mLoggingInterceptorConfig;
    /**
     * Not final because it needs a Context: it is filled only in start, so it stays null until the
     * module has started.
     */
    private String mGoogleApiBaseUrl;

    /**
     * Optional values the builder never set stay null here. The array is shared with the builder,
     * not copied.
     */
    private NetworkModule(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mApiClasses = builder.mApiClasses;
        mDefaultTimeoutInMillis = builder.mDefaultTimeoutInMillis;
        mNetworkResponseMiddleware = builder.mNetworkResponseMiddleware;
        mInterceptor = builder.mInterceptor;
        mLoggingInterceptorConfig = builder.mLoggingInterceptorConfig;
    }

    @Override
    protected void start(Context context) {
        // Assigned before init is called, so getGoogleApiBaseUrl already returns it while
        // APIManager is being set up.
        mGoogleApiBaseUrl = context.getString(R.string.google_api_base_url);
        APIManager.getInstance().init(this);
    }

    String getBaseUrl() {
        return mBaseUrl;
    }

    Class<?>[] getApiClasses() {
        return mApiClasses;
    }

    int getDefaultTimeoutInMillis() {
        return mDefaultTimeoutInMillis;
    }

    NetworkResponseMiddleware getNetworkResponseMiddleware() {
        return mNetworkResponseMiddleware;
    }

    Interceptor getInterceptor() {
        return mInterceptor;
    }

    LoggingInterceptorConfig getLoggingInterceptorConfig() {
        return mLoggingInterceptorConfig;
    }

    String getGoogleApiBaseUrl() {
        return mGoogleApiBaseUrl;
    }

    public static class Builder {
        private final String mBaseUrl;
        private final Class<?>[] mApiClasses;
        /**
         * Stays at the shared default unless withDefaultTimeoutInMillis replaces it.
         */
        private int mDefaultTimeoutInMillis = InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS;
        private NetworkResponseMiddleware mNetworkResponseMiddleware;
        private Interceptor mInterceptor;
        private LoggingInterceptorConfig mLoggingInterceptorConfig;

        /**
         * @param baseUrl    the server's base URL; relative API paths are resolved against it
         * @param apiClasses the Retrofit interfaces served from it
         */
        public Builder(String baseUrl, Class<?>... apiClasses) {
            mBaseUrl = baseUrl;
            mApiClasses = apiClasses;
        }

        /**
         * Nothing checks the value: zero or a negative number is stored as given.
         */
        public Builder withDefaultTimeoutInMillis(int timeoutInMillis) {
            mDefaultTimeoutInMillis = timeoutInMillis;
            return this;
        }

        public Builder withNetworkResponseMiddleware(NetworkResponseMiddleware middleware) {
            mNetworkResponseMiddleware = middleware;
            return this;
        }

        public Builder withInterceptor(Interceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public Builder withLoggingInterceptorConfig(LoggingInterceptorConfig config) {
            mLoggingInterceptorConfig = config;
            return this;
        }

        /**
         * build may be called more than once, and every module built this way shares this
         * builder's apiClasses array.
         */
        public NetworkModule build() {
            return new NetworkModule(this);
        }
    }
}
