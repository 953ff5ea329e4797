/*
 * Runs a web sign-in inside a WebView and turns its outcome into either a signed-in session or a
 * sign-up hand-off. The flow ends when a page reaches the redirect URL passed in the intent. In
 * the default flow the activity requests that URL itself with OkHttp and reads the account data
 * from the X-rider-account-data response header. In the SAML flow it injects JavaScript that sends
 * the first pre element's text back through the HtmlViewer bridge. Both flows parse the data into
 * a LoginResponse on a background thread, then open the home screen, open sign-up, or show an
 * error dialog that closes the activity.
 */
package via.rider.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import via.rider.bus.AppConfig;
import via.rider.frontend.ride.model.AnnouncementWrapper;
import via.rider.frontend.model.login.ExistingUserResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.model.login.NewUserResponse;
import via.rider.infra.R;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.TimestampedState;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

public class WebLoginActivity extends BaseWebViewActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(WebLoginActivity.class);

    /**
     * Holds the subscription for the single background account lookup so that onDestroy can cancel
     * it; each login attempt replaces it.
     */
    private Disposable loginDisposable;

    //region Web View

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    //endregion

    //region Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner starts hidden; onPageStarted shows it once the first page begins loading.
        setProgressVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the result callbacks from running after the activity is destroyed, since
        // they show dialogs, start activities and call finish.
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        // Reports back navigation as disabled for the whole login flow.
        return false;
    }

    @Override
    protected void configureWebView(WebView webView) {
        // The HtmlViewer bridge is registered only for SAML, before the base configuration runs,
        // so the script injected in onPageFinished can reach it; the default flow exposes no
        // bridge.
        if (isSamlIntegration()) {
            getWebView().addJavascriptInterface(new HtmlViewerJs(), "HtmlViewer");
        }

        super.configureWebView(webView);

        // set web view security
        WebSettings webSettings = getWebView().getSettings();
        // Blocks the page from reading content providers and local files, including from
        // file-scheme URLs.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Clears every stored cookie so each login starts without a session left over from an
        // earlier sign-in.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @NonNull
    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Non-redirect pages hide the spinner when they finish; on the redirect page the
                // spinner stays up because account processing follows.
                if (!isRedirectUrl(url)) {
                    setProgressVisible(false);
                } else if (isSamlIntegration()) {
                    // In SAML mode the redirect page carries the account JSON as text in its first
                    // pre element, and this script passes that text to HtmlViewerJs.getHTML.
                    view.loadUrl("javascript:window.HtmlViewer.getHTML(document.getElementsByTagName('pre')[0].innerHTML);");
                }
                LOGGER.info("Login page finished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressVisible(true);
                KeyboardUtils.hideKeyboard(view.getContext());
                LOGGER.info("Login page started: " + url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // In the default flow every resource request is checked, and loginWithRedirectUrl
                // ignores any that do not start with the redirect prefix; this callback runs off
                // the main thread.
                if (!isSamlIntegration()) {
                    loginWithRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the redirect URL, because the
                // activity fetches it itself in fetchRiderAccount.
                if (!isSamlIntegration() && request.getUrl() != null && isRedirectUrl(request.getUrl().toString())) {
                    LOGGER.info("Login page redirect: " + request.getUrl());
                    loginWithRequest(request);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // String-based overload of the same check, used by older WebView versions that do
                // not call the request-based one.
                if (!isSamlIntegration() && isRedirectUrl(url)) {
                    LOGGER.info("Login page redirect: " + url);
                    loginWithRedirectUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }

    //endregion

    //region Login

    private void loginWithRequest(final WebResourceRequest request) {
        // Null requests or URLs are ignored rather than treated as a login.
        if (request != null && request.getUrl() != null) {
            loginWithRedirectUrl(request.getUrl().toString());
        }
    }

    private void loginWithRedirectUrl(final String value) {
        // The prefix check is repeated here because shouldInterceptRequest forwards every request;
        // the WebView is hidden on the main thread since this may run on a WebView background
        // thread.
        if (isRedirectUrl(value)) {
            // hide web view in order to process the login
            ActivityUtil.runOnMainThread(() -> getWebView().setVisibility(View.INVISIBLE));

            // schedule fetching of rider account data
            loginDisposable = Single
                    .fromCallable(() -> Optional.ofNullable(fetchRiderAccount(value)))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((riderAccount) -> {
                        // The account is wrapped in Optional because an RxJava Single cannot emit
                        // null; a failed fetch becomes an empty Optional and leads to the generic
                        // error.
                        if (riderAccount.isPresent()) {
                            if (riderAccount.get().getExistingRiderAccount() != null) {
                                handleExistingUser(riderAccount.get().getExistingRiderAccount());
                                logLoginSuccess(false, "manual");
                            } else if (riderAccount.get().getNewRiderAccount() != null) {
                                saveCityIfNotOnRide(riderAccount.get().getNewRiderAccount());
                                logLoginSuccess(true,"signup");
                            } else {
                                // The response parsed but named neither an existing nor a new
                                // account, so any error announcement it carries is shown.
                                showLoginError(riderAccount.get().getError());
                            }
                        } else {
                            showLoginError((AnnouncementWrapper) null);
                        }
                    }, e -> showLoginError((AnnouncementWrapper) null));
        }
    }

    /**
     * SAML counterpart of loginWithRedirectUrl, called from the JavaScript bridge thread with the
     * pre element's text instead of a URL.
     */
    private void loginWithPageHtml(final String value) {
        // hide web view in order to process the login
        ActivityUtil.runOnMainThread(() -> getWebView().setVisibility(View.INVISIBLE));

        // schedule fetching of rider account data
        loginDisposable = Single
                .fromCallable(() -> Optional.ofNullable(extractAccountData(value)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((accountDataString) -> {
                    // A missing or empty extraction, for example when the text is not JSON, ends
                    // in the generic server error.
                    if (accountDataString.isPresent() && !TextUtils.isEmpty(accountDataString.get())) {
                        // Parsing happens here on the main thread, after the background
                        // extraction; a null result means the JSON did not map to LoginResponse.
                        LoginResponse accountData = parseRiderAccountData(accountDataString.get());
                        if (accountData != null) {
                            if (accountData.getExistingRiderAccount() != null) {
                                handleExistingUser(accountData.getExistingRiderAccount());
                                logLoginSuccess(false, "manual");
                            } else if (accountData.getNewRiderAccount() != null) {
                                saveCityIfNotOnRide(accountData.getNewRiderAccount());
                                logLoginSuccess(true, "signup");
                            } else {
                                showLoginError(accountData.getError());
                            }
                        } else {
                            showLoginError((AnnouncementWrapper) null);
                        }
                    } else {
                        showLoginError((AnnouncementWrapper) null);
                    }
                }, e -> showLoginError((AnnouncementWrapper) null));
    }

    private boolean isRedirectUrl(final String url){
        boolean isRedirectUrl = false;
        String redirectUrl =  getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");

        // Prefix match against the intent extra: with an extra R, the URL R followed by any query
        // string counts as the redirect. An empty URL or a missing extra always gives false.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl)) {
            isRedirectUrl = true;
        }

        if (isRedirectUrl) {
            LOGGER.debug("Found redirect url: " + url);
        }
        return isRedirectUrl;
    }

    private String extractAccountData(@NonNull final String url) {
        LOGGER.debug("WebLogin: requesting page html");

        try {
            if (!TextUtils.isEmpty(url)) {
                // The value is parsed as a JSON object whose "X-rider-account-data" member must
                // itself be an object; it is re-serialized as a string for parseRiderAccountData.
                // Any parse failure is logged and yields null.
                JSONObject obj = new JSONObject(url);
                return obj.getJSONObject("X-rider-account-data").toString();
            }
        } catch (Exception e) {
            LOGGER.error("WebLogin: error, " + Log.getStackTraceString(e), e);
        }
        return null;
    }

    private LoginResponse fetchRiderAccount(@NonNull final String url) {
        LOGGER.debug("WebLogin: requesting " + url);
        try {
            // A new client with 30-second connect, write and read timeouts is built for each
            // lookup. The call is blocking, which is why it only runs inside the background
            // Single.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request.Builder builder = new Request.Builder();
            builder.url(url);

            Response okHttpResponse = httpClient.newCall(builder.build()).execute();

            if (okHttpResponse != null && okHttpResponse.body() != null) {
                // headers and body carry the account data, so they are not logged
                LOGGER.debug("WebLogin: response: " + okHttpResponse.request().url().toString() + "\n" +
                        "code = " + okHttpResponse.code());

                // A missing header defaults to "", so it takes the same path as an empty one: null
                // is returned and the caller shows the generic error.
                String header = okHttpResponse.header("X-rider-account-data", "");
                if (!TextUtils.isEmpty(header)) {
                    return parseRiderAccountData(header);
                }
            }
        } catch (IOException e) {
            LOGGER.error("WebLogin: error, " + Log.getStackTraceString(e), e);
        }
        return null;
    }

    private static LoginResponse parseRiderAccountData(@NonNull final String data) throws IOException {
        LoginResponse result = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Enums are matched by their toString values, and unknown JSON fields are ignored so
            // that extra server fields do not break parsing. Any parse failure returns null
            // instead of throwing.
            mapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            result = mapper.readValue(data, LoginResponse.class);
        } catch (Exception e) {
            LOGGER.error("Failed to parse RiderAccountData", e);
        }
        return result;
    }

    private void stopWebLoading(){
        LOGGER.debug("WebLogin: stop loading web page");
        // stopLoading must run on the main thread, and callers may be on other threads.
        ActivityUtil.runOnMainThread(() -> getWebView().stopLoading());
    }

    /**
     * Handles a new account: starts SignUpActivity with the external login details and a
     * ProfileDeeplink prefilled from the response. The ProfileDeeplink also gets a random UUID and
     * an empty string. finish() then removes this activity so back does not return to the login
     * page.
     */
    private void saveCityIfNotOnRide(@NonNull final NewUserResponse newUserResponse) {
        LOGGER.debug("WebLogin: onNewUser");
        stopWebLoading();

        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", newUserResponse.getExternalLoginDetails());
        intent.putExtra("missing_details_message", newUserResponse.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("overrideBlockSignup", newUserResponse.getOverrideBlockSignup());
        intent.putExtra(
                "profile_deeplink_extra",
                new ProfileDeeplink(
                        newUserResponse.getFirstName(),
                        newUserResponse.getLastName(),
                        newUserResponse.getPhoneNumber(),
                        newUserResponse.getEmail(),
                        UUID.randomUUID().toString(),
                        "",
                        newUserResponse.getCountryCode()));
        startSlideActivity(intent);
        finish();
    }

    private void handleExistingUser(@NonNull final ExistingUserResponse existingUserResponse) {
        LOGGER.debug("WebLogin: onExistingUser");
        stopWebLoading();

        // The user id drives every later step: the AppsFlyer customer id, the help-info record and
        // the saved credentials.
        long userId = existingUserResponse.getWhosAsking().getId();

        // register userId for appsFlyer
        if(AppConfig.FrameworksConfig.isAppsFlyerEnabled()){
            com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        }

        UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(this);

        TimestampedState existingUser = userHelpInfoRepository.getUserHelpInfoById(userId);
        // A help-info record is created, not dismissed, only the first time this user id signs in
        // on the device; existing records are left as they are.
        if (existingUser == null) {
            TimestampedState userHelp = new TimestampedState(userId);
            userHelp.setDismissed(false);
            userHelpInfoRepository.add(userHelp);
        }

        // Credentials are saved before HomeActivity starts, so the home screen opens already
        // authenticated; the IDM flag marks the session as coming from this web login.
        credentialsRepository.saveCredentials(userId, existingUserResponse.getWhosAsking().getAuthToken());
        Leanplum.forceContentUpdate();
        loginEmailRepository.setIsIdmLogin(true);

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, this activity included, which is why
        // finish is not called here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A proposal deeplink that came into the login screen is passed on to the home screen so
        // it can still be handled after sign-in.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startSlideActivity(intent);
    }

    private void showLoginError(@Nullable final AnnouncementWrapper announcementWrapper) {
        String body;
        String errorMessage;
        // With a server announcement, the dialog uses its title, body and first button label, so
        // the announcement is expected to have at least one button. Without one, a generic server
        // error is shown. Either dialog closes the activity when dismissed.
        if (announcementWrapper != null && announcementWrapper.getAnnouncement() != null) {
            Announcement announcement = announcementWrapper.getAnnouncement();
            LOGGER.debug("WebLogin: onError = " + announcement.getBody());
            errorMessage = announcement.getTitle();
            body = announcement.getBody();
            String buttonLabel = announcement.getButtons()
                                             .get(0).getLabel();

            DialogUtils.showAlert(this, errorMessage, body, buttonLabel, (di, i) -> finish());
        } else {
            errorMessage = getString(R.string.error_server);
            DialogUtils.showAlert(this, errorMessage, (di, i) -> finish());
        }
    }

    private void logLoginSuccess(boolean isNewUser, String loginType) {
        // Logs two events. The first records the integration name from the intent and whether the
        // user is new ("1" or "0"). The second records the login type with source "sso".
        HashMap<String, String> attributes = new HashMap<String, String>() {{
            put("3rd_party_name", getIntegrationName());
            put("new_user", isNewUser ? "1" : "0");
        }};

        EventsLogger.logCustomProperty(
                "webpage_login_success",
                MParticle.EventType.Transaction,
                attributes);

        HashMap<String, String> info = new HashMap<String, String>() {{
            put("login_type", loginType);
            put("source", "sso");
        }};

        EventsLogger.logCustomProperty(
                "login_success",
                MParticle.EventType.Other,
                info);
    }

    private boolean isSamlIntegration() {
        // Exact, case-sensitive match; a missing extra means the default header-based flow.
        return "SAML".equals(getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE"));
    }

    /**
     * Exposed to page JavaScript as HtmlViewer; its methods run on the WebView's JavaScript bridge
     * thread, not the main thread.
     */
    class HtmlViewerJs {
        public HtmlViewerJs() {
        }

        @JavascriptInterface
        public void getHTML(String pageHtml) {
            // Receives the pre element's text from the script injected in onPageFinished and
            // starts the SAML login path.
            loginWithPageHtml(pageHtml);
        }
    }

    private String getIntegrationName() {
        // May be null when the extra is absent, and is then logged as the "3rd_party_name"
        // attribute.
        return getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME");
    }

    //endregion
}
