/*
 * Shows legal documents in a web view with JavaScript, back navigation and pinch zoom, and decides
 * how each tapped link is handled. Links to the terms-of-use or privacy-policy page open this
 * activity again with that page's configured URL, and the current copy is finished. PDF links are
 * reloaded through a document viewer, mailto links become an email intent and tel links open the
 * dialer. The static factories build every intent, and they put the title and URL under the two
 * extra keys named for the base web-view activity.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dc.micro_transit.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

    /**
     * Only sets extras. Both legal-page factories below go through it, so these two keys are the
     * single way a title and URL reach the screen.
     */
    public static Intent createWebViewIntent(Context context, String activityTitle, String urlToLoad) {
        Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activityTitle);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
        return intent;
    }

    public static Intent createTermsOfUseIntent(Context context,
                                                RiderConfigurationRepository riderConfigurationRepository) {
        // The title comes from a string resource and the URL from rider configuration. The link is
        // passed on unchecked.
        String activityTitle = context.getResources().getString(R.string.terms_of_use_title);
        String urlToLoad = riderConfigurationRepository.getTermsOfUseLink();
        return createWebViewIntent(context, activityTitle, urlToLoad);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress indicator when each page finishes, including pages reached
                // through the redirects handled below.
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For an empty URL the client is detached from the web view before the default
                // handling runs. Later navigations in this web view then skip every rule below.
                if (TextUtils.isEmpty(url)) {
                    getWebView().setWebViewClient(null);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // The checks are substring matches tested in this order, and the first match wins.
                // A URL containing both the privacy marker and ".pdf" opens the privacy page.
                // Returning true stops the web view from loading the URL itself.
                if (url.contains("http://transit.example/privacy-policy")) {
                    openPrivacyPolicy();
                    return true;
                }

                if (url.contains("http://transit.example/terms-of-use")) {
                    openTermsOfUse();
                    return true;
                }

                // PDFs are shown through the Google Docs viewer
                if (url.contains(".pdf")) {
                    // Returning true after loadUrl keeps the web view from also loading the raw
                    // PDF link.
                    getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
                    return true;
                }

                if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                    // MailTo.parse splits the link into recipient, subject, body and cc, and each
                    // part goes straight into the email intent.
                    final MailTo mt = MailTo.parse(url);

                    final Intent i = createEmailIntent(
                            LegalAgreementsWebViewActivity.this,
                            mt.getTo(),
                            mt.getSubject(),
                            mt.getBody(),
                            mt.getCc()
                    );
                    startActivity(i);
                    return true;
                }

                if (url.startsWith("tel:")) {
                    // ACTION_DIAL only fills the number into the dialer; it does not place the
                    // call.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any other URL gets the default handling, so it loads inside this web view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    /**
     * Starts a fresh legal screen and then finishes this one, so the back stack keeps one legal
     * page instead of a growing chain.
     */
    public void openPrivacyPolicy() {
        logger.info("Open privacy policy");
        startSlideActivity(createPrivacyPolicyIntent(this, riderConfigurationRepository));
        finish();
    }

    public void openTermsOfUse() {
        logger.info("Open terms of use");
        startSlideActivity(createTermsOfUseIntent(this, riderConfigurationRepository));
        finish();
    }

    public static Intent createPrivacyPolicyIntent(Context context,
                                                   RiderConfigurationRepository riderConfigurationRepository) {
        String termsTitle = context.getResources().getString(R.string.privacy_policy_title);
        return createWebViewIntent(context, termsTitle, riderConfigurationRepository.getPrivacyPolicyLink());
    }

    /**
     * The message/rfc822 type limits the chooser to email-capable apps. The recipient is wrapped
     * in a one-element array, the form EXTRA_EMAIL expects.
     */
    public static Intent createEmailIntent(Context context, String to, String subject, String body, String cc) {
        logger.info("Open email");

        final Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_CC, cc);
        mailIntent.setType("message/rfc822");

        return mailIntent;
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);

        // Built-in zoom turns on pinch gestures, and setDisplayZoomControls(false) hides the
        // on-screen zoom buttons.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }
}
