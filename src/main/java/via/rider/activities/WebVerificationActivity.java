/*
 * Shows a verification page in a web view with JavaScript on, content and file access off, back
 * navigation disabled and cookies cleared, and treats reaching the redirect URL as success. Every
 * navigation is checked against the redirect URL extra by prefix. A match stops the load, stores
 * success and returns RESULT_OK with the launching intent, then either broadcasts that intent's
 * extras locally and finishes 400 ms later, or finishes at once. finish reports a result event
 * whose outcome stays fail until success, and onCreate reports an impression when phone details
 * were passed.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import via.rider.analytics.signup.WebviewImpressionEvent;
import via.rider.analytics.signup.WebviewResultEvent;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;

public class WebVerificationActivity extends BaseWebViewActivity {

    /**
     * Action of the local broadcast sent on success when EXTRA_BROADCAST_RESULTS is true;
     * registerResultReceiver filters on it.
     */
    public static final String ACTION_WEB_VERIFICATION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";

    private static final ViaLogger logger = ViaLogger.getLogger(WebVerificationActivity.class);

    private static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    private static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";

    private static final String EXTRA_MPARTICLE_SCREEN_SOURCE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE";

    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAIL = "fail";

    /**
     * Outcome reported by finish; reset to fail in configureWebView and set to success only by
     * finishWithSuccess.
     */
    private String result = RESULT_FAIL;

    @Nullable
    private PhoneDetails getPhoneDetails() {
        // Returns null when the extra is absent, which suppresses the impression event.
        PhoneDetails phoneDetails = null;
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PHONE_DETAILS)) {
            phoneDetails = (PhoneDetails) intent.getSerializableExtra(EXTRA_PHONE_DETAILS);
        }
        return phoneDetails;
    }

    private String getWebViewType() {
        Intent intent = getIntent();
        return intent.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE");
    }

    private void finishWithSuccess() {
        logger.info("shouldOverrideUrlLoading: success, finishing");
        result = RESULT_SUCCESS;
        setResult(RESULT_OK, getIntent());
        if (shouldBroadcastResults()) {
            // The broadcast intent is an anonymous Intent subclass carrying all extras of the
            // launching intent.
            LocalBroadcastManager.getInstance(WebVerificationActivity.this).sendBroadcast(new Intent(ACTION_WEB_VERIFICATION_RESULT) {
                {
                    putExtras(WebVerificationActivity.this.getIntent());
                }
            });
            // Finishing is scheduled 400 ms later on the main thread rather than happening
            // immediately.
            ActivityUtil.scheduleOnMainThread(this::finish, 400);
        } else {
            finish();
        }
    }

    private boolean shouldBroadcastResults() {
        return getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false);
    }

    private boolean matchesRedirectUrl(@Nullable String targetUrl) {
        String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        // Prefix match: a target made of the redirect URL followed by a path or query matches,
        // while an empty target or a missing redirect extra never matches.
        return !TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(redirectUrl) && targetUrl.startsWith(redirectUrl);
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return false;
    }

    @NonNull
    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logger.info("Page finished: " + url);
                // Each page start shows progress and each page finish hides it.
                setProgressVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logger.info("Page started: " + url);
                KeyboardUtils.hideKeyboard(view.getContext());
                setProgressVisible(true);
            }

            // Older platform overload taking a plain URL string; both overloads apply the same
            // redirect check.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (matchesRedirectUrl(url)) {
                    finishWithSuccess();
                    // Returning true stops the web view from loading the redirect URL itself.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Overload used from API 24, where the URL is read from the request.
                if (matchesRedirectUrl(request.getUrl().toString())) {
                    finishWithSuccess();
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        };
    }

    @Nullable
    public String getScreenSource() {
        if (getIntent().hasExtra(EXTRA_MPARTICLE_SCREEN_SOURCE)) {
            return getIntent().getStringExtra(EXTRA_MPARTICLE_SCREEN_SOURCE);
        } else {
            return null;
        }
    }

    @Override
    public void finish() {
        // Reports the current outcome on every finish, so any exit before a redirect match counts
        // as fail.
        RiderAnalytics.trackEvent(new WebviewResultEvent(getScreenSource(), result, getWebViewType()));
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The impression is tracked only when phone details were passed.
        if (getPhoneDetails() != null) {
            RiderAnalytics.trackEvent(new WebviewImpressionEvent(getScreenSource(), getPhoneDetails().getCountryPhoneCode(),
                    getWebViewType()));
        }
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        final WebSettings webSettings = getWebView().getSettings();
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Clears all cookies and flushes the store so the page starts without earlier session
        // cookies.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Resets the outcome to fail for each configured web view.
        result = RESULT_FAIL;
    }

    public static void registerResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
        // Uses the local broadcast manager, so only receivers registered in this app process get
        // the result.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, new IntentFilter(ACTION_WEB_VERIFICATION_RESULT));
    }

    public static void unregisterResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
        // Must be given the same receiver instance that was passed to registerResultReceiver.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
}
