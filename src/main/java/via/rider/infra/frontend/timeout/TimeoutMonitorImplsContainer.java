/*
 * Groups three BaseTimeoutMonitor implementations, each sending one HTTPS GET to the same fixed
 * status endpoint through a different HTTP stack: HttpURLConnection on a new thread, a Volley
 * request queue, or OkHttp with either the API manager's existing client or a freshly built one.
 * Each testHttp returns at once and reports later through the inherited onSuccess or onFailure
 * with the listener it was given. Results arrive asynchronously, on whichever thread the stack
 * uses for callbacks.
 */
package via.rider.infra.frontend.timeout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.frontend.APIManager;

/**
 * Encapsulating the different implementations to test for timeouts, by different libraries.
 * Each one can be ran independently and analyzed with specific reject reason.
 */
class TimeoutMonitorImplsContainer {

    /**
     * Test Android's HttpURLConnection to see how it reacts to timeout tests
     */
    public static class TimeoutMonitorAndroidImpl extends BaseTimeoutMonitor {

        TimeoutMonitorAndroidImpl(String method) {
            super(method);
        }

        @Override
        public void testHttp(final TimeoutMonitorListener monitorListener) {
            // HttpURLConnection blocks, so the whole exchange runs on a new thread. Any exception
            // from URL parsing, connecting or reading goes to onFailure.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("https://httpstat.us/200");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        try {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            // Reading a single line is enough to show the body started arriving.
                            // The rest is ignored.
                            reader.readLine();
                            onSuccess(monitorListener);
                        } finally {
                            // Disconnect runs in finally, so the connection is released whether or
                            // not the read succeeded, before any exception reaches the outer
                            // catch.
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                        onFailure(monitorListener, e);
                    }
                }
            }).start();
        }
    }

    /**
     * Test Google's Volley library to see how it reacts to timeout tests
     */
    public static class TimeoutMonitorVolleyImpl extends BaseTimeoutMonitor {

        TimeoutMonitorVolleyImpl(String method) {
            super(method);
        }

        @Override
        public void testHttp(final TimeoutMonitorListener timeoutMonitorListener) {
            // A new request queue is built on every call. Volley delivers both listeners on the
            // main thread, and any error, including a timeout, goes to onFailure.
            RequestQueue queue = Volley.newRequestQueue(ViaInfra.getContext());
            StringRequest stringRequest = new StringRequest("https://httpstat.us/200",
                    response -> onSuccess(timeoutMonitorListener),
                    error -> onFailure(timeoutMonitorListener, error));

            queue.add(stringRequest);
        }
    }

    /**
     * Test OkHttp in case of timeout monitoring.
     */
    public static class TimeoutMonitorOkHttpImpl extends BaseTimeoutMonitor {
        /**
         * When true, the client comes from the API manager's existing client. When false, a new
         * client is built with the default timeout.
         */
        private final boolean mUseExistingClient;

        TimeoutMonitorOkHttpImpl(String method, boolean useExistingClient) {
            super(method);
            mUseExistingClient = useExistingClient;
        }

        @Override
        public void testHttp(final TimeoutMonitorListener monitorListener) {
            OkHttpClient client;
            if (mUseExistingClient) {
                client = APIManager.getInstance().getOkHttpClient();
            } else {
                client = APIManager.getInstance().initHttpClient(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS);
            }
            // A null client is turned into a synthetic NullPointerException and passed to
            // onFailure, so the listener still receives a result.
            if (client != null) {
                try {
                    Request request = new Request.Builder().url(new URL("https://httpstat.us/200")).build();

                    client.newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    TimeoutMonitorOkHttpImpl.this.onFailure(monitorListener, e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    TimeoutMonitorOkHttpImpl.this.onSuccess(monitorListener);
                                }
                            });
                } catch (Exception e) {
                    // Exceptions while building or enqueuing the request are only logged. Neither
                    // onSuccess nor onFailure is called, so the listener gets no result from this
                    // monitor in that case.
                    LOGGER.error("Couldn't complete timout monitoring", e);
                }
            } else {
                Exception e = new NullPointerException("Existing OkHttpClient is Null");
                onFailure(monitorListener, e);
                LOGGER.error("Couldn't complete timout monitoring", e);
            }
        }
    }
}
