/*
 * Hosts a web payment form and connects it to native payment submission through a JavaScript
 * bridge exposed under the name PaymentWebViewJS. The page reports loading state, errors and
 * completion through the bridge. Completion passes the nonce, a numeric result and analytics
 * attributes to the configured submitPayment. During sign-up with optional billing, a Skip button
 * submits with no payment data and the skip flag set. paymentInProgress is set in onCreate and
 * cleared on completion, and its value decides what isBackNavigationEnabled reports.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.bus.ConfigHolder;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebPaymentsActivity extends BaseWebViewActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(WebPaymentsActivity.class);

    /**
     * Comes from the intent and defaults to false; the Skip button can appear only when it is
     * true.
     */
    private boolean needToCheckSkip;
    /**
     * Billing requirement level from the intent; only OPTIONAL allows skipping, and null is
     * treated as not optional.
     */
    private RequirementLevel billingType;
    /**
     * True from onCreate until the page calls onComplete; it is the value isBackNavigationEnabled
     * returns.
     */
    private boolean paymentInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parse input params
        needToCheckSkip =
                getIntent().getBooleanExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_IS_NEED_TO_CHECK_SKIP", false);
        SignUpRequest signUpRequest =
                (SignUpRequest)
                        getIntent()
                                .getSerializableExtra(
                                        "via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        billingType =
                (RequirementLevel)
                        getIntent().getSerializableExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_BILLING_TYPE");
        StoredPaymentMethod cardToEdit =
                (StoredPaymentMethod)
                        getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT");
        StoredPaymentMethod cardToEditCopy =
                (StoredPaymentMethod)
                        getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT");
        long paymentProfileId =
                getIntent().getLongExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_PROFILE_ID", -1);

        // Runs after the intent extras are read, because the Skip button depends on
        // needToCheckSkip and billingType.
        setupSkipButton();
        paymentInProgress = true;
    }

    //region Web View
    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected void configureWebView(WebView webView) {
        // The bridge is added before the base configuration, so the page can call onComplete,
        // onError and onLoading as soon as it loads.
        getWebView().addJavascriptInterface(new PaymentWebViewJS(), PaymentWebViewJS.class.getSimpleName());
        super.configureWebView(webView);

        // set web view security
        WebSettings webSettings = getWebView().getSettings();
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // History, form data, cache and every cookie are cleared, so no earlier payment session or
        // typed data carries over into this form.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @NonNull
    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is not hidden here; in this class it is turned off by an error
                // callback or by the page calling onLoading(false).
                super.onPageFinished(view, url);
                LOGGER.info("Web payments finished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page load shows the spinner and closes the keyboard.
                setLoading(true);
                KeyboardUtils.hideKeyboard(view.getContext());
                LOGGER.info("Web payments page started: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load and HTTP errors hide the spinner so it does not stay up on a failed page.
                setLoading(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                setLoading(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on an SSL error, and the spinner is then
                // hidden.
                super.onReceivedSslError(view, handler, error);
                setLoading(false);
            }
        };
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return paymentInProgress;
    }

    //endregion

    private void setupSkipButton() {
        adjustContentLayout();

        // A null billingType fails the equals check, so no Skip button is shown.
        if (needToCheckSkip && RequirementLevel.OPTIONAL.equals(billingType)) {
            setSkipButton(getResources().getString(R.string.skip),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When offline, only a connection dialog is shown and nothing is
                        // submitted; the button stays enabled so the user can retry.
                        if (!ConnectivityUtils.isConnected(WebPaymentsActivity.this)) {
                            DialogUtils.showConnectionDialog(WebPaymentsActivity.this, null);
                        } else {
                            // Disabling Skip before submitting prevents a second tap from sending
                            // a second submission.
                            setSkipEnabled(false);
                            setLoading(true);
                            EventsLogger.logCustomEvent(
                                "signup_skip_billing",
                                MParticle.EventType.Transaction);
                            // The skip submission passes no nonce, no result and no attributes,
                            // with the skip flag set to true.
                            ConfigHolder.getInstance().getConfig().submitPayment(
                                WebPaymentsActivity.this,
                                null,
                                null,
                                true,
                                progressView,
                                null);
                        }
                    }
                });
            // Skip is enabled and made visible only in the optional-billing case.
            setSkipEnabled(true);
            setSkipVisible(true);
        }
    }

    private void setLoading(final boolean loading) {
        // Posts to the UI thread so the bridge methods, which run on a background thread, can
        // toggle the spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisible(loading);
            }
        });
    }

    public class PaymentWebViewJS {

        @JavascriptInterface
        public void onComplete(String nonce, int result, String mParticleAttributes) {
            // Cleared before submitting, so isBackNavigationEnabled returns false while
            // submitPayment runs.
            paymentInProgress = false;

            // Keeps the spinner up while the payment is submitted.
            runOnUiThread(() -> setLoading(true));

            LOGGER.info( "JavascriptInterface onComplete called, nonce: " + nonce
                    + " ,paymentMethodType: " + result
                    + " ,mParticleAttributes: " + mParticleAttributes);

            // The integer payment result is sent as its decimal string, for example 2 becomes "2",
            // with the skip flag set to false.
            ConfigHolder
                    .getInstance()
                    .getConfig()
                    .submitPayment(
                            WebPaymentsActivity.this,
                            nonce,
                            Integer.toString(result),
                            false,
                            progressView,
                            mParticleAttributes);
        }

        @JavascriptInterface
        public void onError(boolean logError, String errorMessage) {
            LOGGER.error("JavascriptInterface onError called, error: " + errorMessage);
            // The error is always logged; the page decides through logError whether the user also
            // sees it in a dialog.
            if (logError) {
                DialogUtils.showAlert(WebPaymentsActivity.this, errorMessage);
            }
        }

        @JavascriptInterface
        public void onLoading(boolean isLoading) {
            LOGGER.info("JavascriptInterface onLoading called, isLoading: " + isLoading);
            // Lets the page show or hide the native spinner, which is how the spinner goes away
            // after a normal page load.
            runOnUiThread(() -> setLoading(isLoading));
        }
    }
}
