/*
 * Shows the page at a URL from the intent inside a WebView under a toolbar, with a progress view
 * and an optional skip button in that toolbar. onCreate reads the title and URL extras, shows the
 * progress view and calls configureWebView, which applies the subclass's WebViewClient and
 * JavaScript choice before the load. Subclasses decide whether finish first steps back through the
 * page history, and they hide the progress view through setProgressVisible.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.bus.AppPreferences;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

/**
 * Base activity that shows a web page in a WebView below a toolbar and handles showing the progress view.
 * <p>
 * Supports Skip button with text and click listener as well as toolbar.
 */

public abstract class BaseWebViewActivity extends BaseToolbarActivity {
    private static final ViaLogger logger = ViaLogger
            .getLogger(BaseWebViewActivity.class);

    private WebView webView;
    protected View progressView;
    protected String url;
    private CustomTextView toolbarTitle;

    /**
     * Makes the progress view fill the space below the toolbar instead of covering it.
     */
    protected void adjustContentLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        progressView.setLayoutParams(params);
    }

    protected String getActivityTitle() {
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.web_content;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Sets the listener before the text; both act on the same toolbar button.
     */
    protected void setSkipButton(String buttonText, View.OnClickListener skipClickListener) {
        setSkipClickListener(skipClickListener);
        setSkipText(buttonText);
    }

    protected void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clickable and activated change together, so the button's state and its response to taps stay
     * in step.
     */
    protected void setSkipEnabled(boolean enabled) {
        findViewById(R.id.web_view_toolbar_skip_btn).setClickable(enabled);
        findViewById(R.id.web_view_toolbar_skip_btn).setActivated(enabled);
    }

    protected void setSkipVisible(boolean visible) {
        findViewById(R.id.web_view_toolbar_skip_btn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Example: after the user moves from page A to page B, back returns to A, and a second
        // back on A closes the activity.
        if (isBackNavigationEnabled() && getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarTitle = findViewById(R.id.web_view_toolbar_title);
        toolbarTitle.setText(getActivityTitle());

        progressView = findViewById(R.id.progress_layout);
        webView = findViewById(R.id.webview);

        url = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");

        // With no server base URL the activity closes before anything loads; nothing has been
        // visited yet, so the finish override finds no history and closes.
        if (TextUtils.isEmpty(AppPreferences.getInstance(this).getServerBaseUrl())) {
            finish();
            return;
        }

        // Shown before loading starts; subclasses hide it when the page is ready.
        setProgressVisible(true);
        configureWebView(webView);

        logger.debug("Loading URL: " + url);
        webView.loadUrl(url);
    }

    private void setSkipClickListener(View.OnClickListener skipClickListener) {
        findViewById(R.id.web_view_toolbar_skip_btn).setOnClickListener(skipClickListener);
    }

    protected void setSkipText(String skipText) {
        ((CustomTextView) findViewById(R.id.web_view_toolbar_skip_btn)).setText(skipText);
    }

    /**
     * Overriders must call super, or the WebViewClient and the JavaScript setting are never
     * applied.
     */
    @CallSuper
    protected void configureWebView(WebView webView) {
        this.webView.setWebViewClient(getWebViewClient());
        // The WebView here is the one found in onCreate, the same one passed in.
        this.webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
    }

    /**
     * Returns true if the web view back navigation should be enabled when hitting the back button
     */
    protected abstract boolean isBackNavigationEnabled();

    @NonNull
    protected abstract WebViewClient getWebViewClient();

    protected abstract boolean isJavaScriptEnabled();

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }
}
