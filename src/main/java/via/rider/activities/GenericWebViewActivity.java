/*
 * Web page screen built on BaseWebViewActivity. It turns on back navigation and JavaScript and
 * supplies a WebViewClient that hides the progress indicator once a page finishes loading. Callers
 * pass the page and the title in EXTRA_URL and EXTRA_TITLE, as ViaPassActivity does for the terms
 * of service.
 */
package via.rider.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * Shows the web page {@link #EXTRA_URL} under the title {@link #EXTRA_TITLE}; back steps through
 * the page history first.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    public static final String EXTRA_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }
        };
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }
}
