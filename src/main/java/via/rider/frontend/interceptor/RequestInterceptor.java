/*
 * OkHttp interceptor that copies each outgoing request with an Accept-Language header built from
 * the app's locale, then passes the copy down the chain.
 */
package via.rider.frontend.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import via.rider.infra.utils.LocaleUtils;

/**
 * Adds the rider's language to every request, so the server answers in it.
 */
public class RequestInterceptor implements Interceptor {

    private final Context mContext;

    public RequestInterceptor(Context context) {
        // Holds the application context when there is one, so a long-lived HTTP client does not
        // keep an Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept-Language", LocaleUtils.getLocale(mContext).replace('_', '-'))
                .build();
        return chain.proceed(request);
    }
}
