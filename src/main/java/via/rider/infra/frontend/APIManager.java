/*
 * Single shared factory for network access. init builds one OkHttpClient from the NetworkModule,
 * clears the caches and creates each listed API interface; getApi then returns cached
 * implementations keyed by interface and timeout. A Retrofit is built once per distinct timeout,
 * and each one posts callbacks to the main looper and converts bodies with the one shared mapper.
 * getApi throws until init has set a module.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import via.rider.infra.InfraConsts;
import via.rider.infra.logging.ViaLogger;

/**
 * Holds the HTTP client and the Retrofit implementations of the API interfaces, built from the
 * NetworkModule once it starts. Retrofit calls back on the main thread.
 */
public class APIManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(APIManager.class);

    private static final APIManager sInstance = new APIManager();

    /**
     * Unknown JSON properties are skipped instead of failing the parse; this same instance backs
     * every Retrofit converter and getObjectMapper.
     */
    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Executor mMainThreadExecutor = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private NetworkModule mNetworkModule;
    private OkHttpClient mOkHttpClient;
    /**
     * Retrofit per timeout in millis; the module's default timeout is one of the keys.
     */
    private final Map<Long, Retrofit> mRetrofits = new HashMap<>();
    private final Map<String, Object> mApis = new HashMap<>();

    public static APIManager getInstance() {
        return sInstance;
    }

    /**
     * The module is stored before the client is built because initHttpClient reads it to add the
     * interceptors; the caches are cleared so that no implementation keeps a Retrofit over the old
     * client.
     */
    synchronized void init(NetworkModule networkModule) {
        mNetworkModule = networkModule;
        mOkHttpClient = initHttpClient(networkModule.getDefaultTimeoutInMillis());
        mRetrofits.clear();
        mApis.clear();
        // Creates each listed interface with the default timeout, which also puts a
        // default-timeout Retrofit into mRetrofits.
        for (Class<?> apiClass : networkModule.getApiClasses()) {
            getApi(apiClass);
        }
    }

    /**
     * The implementation of a Retrofit interface, with the default timeout.
     */
    public <T> T getApi(Class<T> apiClass) {
        return getApi(apiClass, getDefaultTimeoutInMillis());
    }

    /**
     * The implementation of a Retrofit interface whose calls use the given timeout.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getApi(Class<T> apiClass, long timeoutInMillis) {
        // For example, ViaApi at 20000 ms gives the key via.rider.frontend.ViaApi#20000, so each
        // interface gets one implementation per timeout.
        String key = apiClass.getName() + "#" + timeoutInMillis;
        Object api = mApis.get(key);
        if (api == null) {
            api = getRetrofit(timeoutInMillis).create(apiClass);
            mApis.put(key, api);
        }
        return (T) api;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * A new client with the given connect/read/write timeout and the module's interceptors.
     */
    public OkHttpClient initHttpClient(int timeoutInMillis) {
        // One value sets all three timeouts; for example, 20000 allows 20 s to connect, 20 s to
        // wait on a read and 20 s to wait on a write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutInMillis, TimeUnit.MILLISECONDS);
        // Without a module the client has timeouts but no interceptors. Application interceptors
        // run in the order they are added, so logging, added last, records the URL after the
        // rewrite.
        if (mNetworkModule != null) {
            // A malformed base makes HttpUrl.get throw IllegalArgumentException while the client
            // is being built.
            if (mNetworkModule.getGoogleApiBaseUrl() != null) {
                // GoogleApi calls use absolute *.googleapis.com URLs; send them to the configured
                // base URL (google_api_base_url, the backend stand-in), keeping path and query.
                HttpUrl google = HttpUrl.get(mNetworkModule.getGoogleApiBaseUrl());
                builder.addInterceptor(chain -> {
                    HttpUrl url = chain.request().url();
                    // Only scheme, host and port change; for example, a call to
                    // maps.googleapis.com/maps/api/geocode/json?latlng=1,2 keeps its path and
                    // query but goes to the configured host. Other hosts pass through untouched.
                    return chain.proceed(!url.host().endsWith("googleapis.com") ? chain.request()
                            : chain.request().newBuilder().url(url.newBuilder().scheme(google.scheme())
                            .host(google.host()).port(google.port()).build()).build());
                });
            }
            if (mNetworkModule.getInterceptor() != null) {
                builder.addInterceptor(mNetworkModule.getInterceptor());
            }
            if (mNetworkModule.getNetworkResponseMiddleware() != null) {
                builder.addInterceptor(mNetworkModule.getNetworkResponseMiddleware());
            }
            if (mNetworkModule.getLoggingInterceptorConfig() != null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
                logging.setLevel(mNetworkModule.getLoggingInterceptorConfig().getLevel());
                builder.addInterceptor(logging);
            }
        }
        return builder.build();
    }

    /**
     * The mapper of request and response bodies.
     */
    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    private long getDefaultTimeoutInMillis() {
        // Falls back to the InfraConsts default before init so that getApi(Class) can still form a
        // key; getRetrofit then throws.
        return mNetworkModule != null ? mNetworkModule.getDefaultTimeoutInMillis() : InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS;
    }

    private Retrofit getRetrofit(long timeoutInMillis) {
        if (mNetworkModule == null) {
            throw new IllegalStateException("NetworkModule was not started");
        }
        Retrofit retrofit = mRetrofits.get(timeoutInMillis);
        if (retrofit == null) {
            // The default timeout reuses the client built in init. Any other timeout derives a
            // client through newBuilder, which keeps the interceptors and shares the connection
            // pool.
            OkHttpClient client = timeoutInMillis == getDefaultTimeoutInMillis() ? mOkHttpClient
                    : mOkHttpClient.newBuilder()
                    .connectTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutInMillis, TimeUnit.MILLISECONDS)
                    .build();
            String baseUrl = mNetworkModule.getBaseUrl();
            // Retrofit rejects a base URL that does not end in a slash, so one is added; for
            // example, .../api becomes .../api/.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client)
                    .callbackExecutor(mMainThreadExecutor)
                    .addConverterFactory(JacksonConverterFactory.create(mObjectMapper))
                    .build();
            mRetrofits.put(timeoutInMillis, retrofit);
        }
        return retrofit;
    }
}
