/*
 * Decides how a rider reaches the login screen. With no connection it shows the connection dialog.
 * Otherwise it reads one flag: when automatic custom login is on, it picks an account integration
 * from the app config, fetching the config from the server if none is cached, and opens a web
 * login page for it. When the flag is off, it opens the native LoginActivity instead. SAML
 * integrations first ask the server for a login URL and store it on the integration before the web
 * page opens. A caller-supplied progress view is shown while a request is pending and hidden when
 * its result arrives.
 */
package via.rider.util.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.LoginActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.analytics.signup.LoginScreenImpressionEvent;
import via.rider.bus.AppConfig;
import via.rider.frontend.account.AccountIntegrationConfig;
import via.rider.frontend.request.SsoUrlRequest;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.listeners.ConfigurationListener;
import via.rider.listeners.SsoUrlListener;
import via.rider.model.ProposalDeeplink;
import via.rider.util.DialogUtils;

public final class LoginNavigator {

    private static final ViaLogger LOG = ViaLogger.getLogger(LoginNavigator.class);

    /**
     * Snapshot of the app config and the integration chosen from it. Each field stays null if the
     * config, its integrations map or the sign-up integration type list is missing or empty.
     */
    public static class LoginSession{
        private AccountIntegrationConfig integration;
        private String integrationName;
        private AppConfigResponse config;

        public AccountIntegrationConfig getIntegration() {
            return integration;
        }

        public String getIntegrationName() {
            return integrationName;
        }

        public AppConfigResponse getConfig() {
            return config;
        }

        /**
         * Uses whatever config the data component has cached, which may still be null.
         */
        LoginSession init(){
            return loadConfig(null);
        }

        /**
         * A null argument falls back to the cached config. For example, with types ["A","B"] and
         * only "B" in the map, integrationName becomes "A" and integration stays null, because "B"
         * is never looked at.
         */
        LoginSession loadConfig(AppConfigResponse _config){
            config = _config==null? ViaRiderApplication.getInstance().getDataComponent().getAppConfigResponse() : _config;
            if (config != null){
                Map<String, AccountIntegrationConfig> integrations = config.getIntegrations();
                if (integrations != null && integrations.size() > 0){
                    List<String> integrationTypes = AppConfig.SignUpConfig.getIntegrationTypes2();
                    if (!ListUtils.isEmpty(integrationTypes)){
                        // Only the first configured integration type is used
                        integrationName = integrationTypes.get(0);
                        if (integrations.containsKey(integrationName)) {
                            integration = integrations.get(integrationName);
                        }
                    }
                }
            }
            return this;
        }
    }

    /**
     * Each call builds a fresh session from the cached config; nothing is kept between calls.
     */
    public static LoginSession newSession(){
        LoginSession loginSession = new LoginSession();
        return loginSession.init();
    }

    /**
     * Ends in one of these: the connection dialog, SSO login, an asynchronous config fetch that
     * then tries SSO once, a server error alert, or native login. The source is passed only to the
     * native login path.
     */
    public static void openLoginPage(final ViaRiderActivity activity, final View progress, LoginScreenImpressionEvent.LoginSource source){
        LOG.debug("openLoginPage");
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionDialog(activity, null);
        } else {
            LoginSession loginSession = newSession();
            AccountIntegrationConfig integration = loginSession.getIntegration();
            String integrationName = loginSession.getIntegrationName();

            // When this flag is on, the native form is never reached; a missing integration leads
            // to an error instead.
            if (AppConfig.SignUpConfig.isAutomaticCustomLogin2()) {
                if (integration != null) {
                    openSsoLogin(integration, activity, progress, integrationName);
                } else {
                    // A null config means nothing is cached yet, so it is worth fetching. A cached
                    // config that lacks the integration goes straight to the error below.
                    if (loginSession.getConfig() == null) {
                        // Fetch config on demand and try to log in again
                        setViewVisible(progress, true);
                        // The callback builds its session from the received config, not from the
                        // cache. If that still yields no integration, it shows an error rather
                        // than fetching again, so there is no retry loop.
                        activity.refreshConfiguration(new ConfigurationListener() {
                            @Override
                            public void onConfigurationReceived(AppConfigResponse config) {
                                setViewVisible(progress, false);
                                LoginNavigator.LoginSession loginSession = new LoginSession().loadConfig(config);
                                AccountIntegrationConfig integration1 = loginSession.getIntegration();
                                if (integration1 != null) {
                                    openSsoLogin(integration1, activity, progress, loginSession.getIntegrationName());
                                } else {
                                    hideLoadingAndShowError(progress, activity);
                                }
                            }

                            @Override
                            public void onConfigurationError(APIError error) {
                                hideLoadingAndShowError(progress, activity);
                            }
                        }, false);
                    } else {
                        // Show error (SSO integration config is missing)
                        showServerError(activity);
                    }
                }
            } else {
                launchNativeLogin(activity, source);
            }
        }
    }

    /**
     * Package-visible wrapper around applyVisibility; a null view is ignored.
     */
    static void setViewVisible(View v, boolean isVisible) {
        applyVisibility(v, isVisible);
    }

    /**
     * A SAML integration needs a login URL issued by the server, fetched per integration name,
     * before the web page can open. Any other type uses the login URL already present in the
     * config.
     */
    private static void openSsoLogin(final AccountIntegrationConfig integration, final ViaRiderActivity activity, final View progress, final String integrationName) {
        LOG.debug("openSSOLogin");
        if ("SAML".equals(integration.getIntegrationType())) {
            applyVisibility(progress, true);
            fetchSsoUrl(activity, integrationName, new SsoUrlListener() {
                @Override
                public void onSsoUrlReceived(@NonNull final SsoLoginUrlResponse response) {
                    setViewVisible(progress, false);
                    String ssoLoginUrl = response.getUrl();
                    // A null or empty URL is treated as a failure, the same as a request error.
                    if (!TextUtils.isEmpty(ssoLoginUrl)) {
                        // Stores the URL on the passed integration object, because launchWebLogin
                        // reads it back through getLoginUrl.
                        integration.setLoginUrl(ssoLoginUrl);
                        loginWithIntegration(activity, integration, integrationName);
                    } else {
                        hideLoadingAndShowError(progress, activity);
                    }
                }

                @Override
                public void onSsoUrlError(APIError error) {
                    hideLoadingAndShowError(progress, activity);
                }
            });
        } else {
            applyVisibility(progress, false);
            loginWithIntegration(activity, integration, integrationName);
        }
    }

    /**
     * Shared failure path: hides the progress view first, then shows the generic server error
     * alert.
     */
    private static void hideLoadingAndShowError(final View progress, final ViaRiderActivity activity) {
        applyVisibility(progress, false);
        showServerError(activity);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space. A null view is a
     * no-op, so callers may pass no progress view.
     */
    private static void applyVisibility(View v, boolean _show) {
        if (v != null)
        {
            if (_show) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the login URL, the redirect URL, the integration name and type, and the screen title
     * to WebLoginActivity.
     */
    private static void launchWebLogin(final ViaRiderActivity activity, final AccountIntegrationConfig integration, final String integrationName) {
        LOG.debug("WebLogin: login with IDM click");
        Intent intent = new Intent(activity, WebLoginActivity.class);
        // Copies a pending proposal deeplink from the current activity's intent, so it survives
        // the jump to the login screen.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) activity.getIntent().getParcelableExtra(
                            "proposal_deeplink_extra"));
        }
        // The extra keys are literal strings, so renaming one here also needs the same change
        // wherever the web activity reads it.
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title));
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", integration.getLoginUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", integration.getRedirectUrl());
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", integration.getIntegrationType());
        activity.startSlideActivityIf(intent, true);
    }

    private static void launchNativeLogin(final ViaRiderActivity activity, LoginScreenImpressionEvent.LoginSource source) {
        // Copies the proposal deeplink the same way as the web login path does.
        Intent intent = LoginActivity.createIntent(activity, source);
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) activity.getIntent().getParcelableExtra(
                            "proposal_deeplink_extra"));
        }
        activity.startSlideActivity(intent);
    }

    /**
     * Builds a request from the activity's city id, its request headers and the integration name,
     * then sends it. Each result is passed to the listener only when the listener is non-null.
     */
    private static void fetchSsoUrl(final ViaRiderActivity activity, final String integrationName, final SsoUrlListener listener) {
        new SsoUrlRequest(
                activity.getCityId(),
                activity.createRequestHeaders(),
                integrationName,
                response -> {
                    if (listener != null){
                        listener.onSsoUrlReceived(response);
                    }
                },
                error -> {
                    if (listener != null){
                        listener.onSsoUrlError(error);
                    }
                }
        ).send();
    }

    private static void showServerError(final ViaRiderActivity activity) {
        // The button handler is empty, so dismissing the alert is all that happens.
        DialogUtils.showAlert(activity, activity.getString(via.rider.infra.R.string.error_server), (dialog, i) -> {});
    }

    /**
     * Checks connectivity again, because this can run after an asynchronous URL fetch or be called
     * directly. It logs the click only when the web login will actually launch.
     */
    public static void loginWithIntegration(ViaRiderActivity activity, AccountIntegrationConfig integration, String integrationName) {
        if (ConnectivityUtils.isConnected(activity)) {
            logLoginClick(integrationName);

            launchWebLogin(activity, integration, integrationName);
        } else {
            DialogUtils.showConnectionDialog(activity);
        }
    }

    /**
     * Records an mParticle Transaction event whose third-party name attribute holds the
     * integration name.
     */
    private static void logLoginClick(String integrationName){
        EventsLogger.logCustomProperty(
                "login_button_webpage_link",
                "3rd_party_name", integrationName,
                MParticle.EventType.Transaction
        );
    }
}
