/*
 * Starts logging, networking, analytics, chat, crash reporting and several third-party SDKs in
 * onCreate, hands out lazily created app-wide objects through getters, and manages one shared
 * Google API client for location. Activities that implement ActivityConnectionListener are put in
 * a map keyed by simple class name when resumed and removed when stopped. The client connects when
 * the map has an entry and location is not usable, and it disconnects if the map is still empty
 * five seconds after a stop. Connection callbacks set locationClientConnected and pass the result
 * to every registered listener. A trim-memory hook sets inboxCheckPending when the UI is hidden,
 * and the next resumed activity uses it up.
 */
package via.rider;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.forter.mobile.fortersdk.interfaces.IForterSDK;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.InboxChangedCallback;
import com.leanplum.callbacks.StartCallback;
import com.mparticle.AttributionError;
import com.mparticle.AttributionListener;
import com.mparticle.AttributionResult;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.IdentityHttpResponse;
import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.widget.ChatWidgetService;

import dc.micro_transit.R;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.eventbus.EventBusBridge;
import via.rider.eventbus.EventBusFacade;
import via.rider.components.ViaUncaughtExceptionHandler;
import via.rider.bus.AccountManager;
import via.rider.bus.AppConfig;
import via.rider.bus.AppPreferences;
import via.rider.listeners.ActivityConnectionListener;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.RiderErrorEvent;
import via.rider.exception.CrashlyticsExceptionHandler;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.RiderApiConstants;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.interceptor.LoggingInterceptorConfig;
import via.rider.frontend.interceptor.RequestInterceptor;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.response.NetworkResponseMiddleware;
import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.analytics.AnalyticsModule;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.logging.ViaLoggingModule;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.MParticleDeeplink;
import via.rider.model.RecentRequestTracker;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RepositoryManager;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.ConfigurationLoader;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.EmptyComponentCallbacks;
import via.rider.util.EmptyHelper;
import via.rider.util.GooglePlacesManager;
import via.rider.util.InboxCounter;
import via.rider.util.LocationAvailabilityChecker;
import via.rider.util.NotificationCustomizer;
import via.rider.util.push.PushHelper;

public class ViaRiderApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static ViaRiderApplication instance = null;

    static {
       // Runs once at class load, before onCreate and before any activity exists, so AppCompat
       // vector support applies everywhere.
       AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
     }
    /**
     * Created on the first call to getDataComponent.
     */
    private AccountManager dataComponent;
    /**
     * Created on the first call to getServiceComponent; the event bus getters all return it.
     */
    private EventBusFacade serviceComponent;
    private RecentRequestTracker deeplinkStore;
    private FeatureToggleRepository featureToggleRepository;
    private RepositoryManager repositoryManager;
    private GoogleApiClient apiClient;
    /**
     * True only from onConnected until a suspension, failure, disconnect or new connect request;
     * canUseLocation reads it.
     */
    private boolean locationClientConnected = false;
    /**
     * Set by the trim-memory hook when the UI is hidden. It is cleared by the next resumed
     * activity or when a MapActivity is destroyed.
     */
    private boolean inboxCheckPending = false;
    private ViaLogger logger;
    /**
     * Keyed by simple class name, so two instances of one activity class share an entry and the
     * later put replaces the earlier. It stays null until onCreate.
     */
    private Map<String, ActivityConnectionListener> connectedActivities;
    private boolean isAppVisible;
    /**
     * Counts activities that have started and not yet stopped; onActivityStarted and
     * onActivityStopped keep it.
     */
    private int startedActivityCount;


    /**
     * Attached to the mParticle identify task built in onCreate; it logs the HTTP code, errors and
     * MP id.
     */
    private class MpTaskFailureListener implements TaskFailureListener {



        @Override
        public void onFailure(IdentityHttpResponse result) {

            logger.error("MPTaskFailureListener.onFailure httpCode: " + result.getHttpCode() + " errors:" + result.getErrors() + " MpId: " + result.getMpId());
        }

    }

    private class MpTaskSuccessListener implements TaskSuccessListener {

        @Override
        public void onSuccess(IdentityApiResult result) {

            logger.debug("MPTaskSuccessListener.onSuccess: " + result);
        }

    }

    /**
     * Receives mParticle attribution callbacks. Only results and errors whose service provider id
     * is 80 become bus events; all others are only logged.
     */
    private class MpAttributionListener implements AttributionListener {


        @Override
        public void onResult(AttributionResult result) {

            logger.debug("MPAttributionListener.onResult: " + result);
            // With provider 80 and no parameters, a sticky error event with code 1 is posted
            // first, and the deeplink event follows with clicked false.
            if (null != result && result.getServiceProviderId() == 80) {
                if (result.getParameters() == null) {
                    getServiceComponent().postSticky(new RiderErrorEvent(ViaRiderApplication.class.getName(), "1", "No data"));
                }
                // clicked is true only when parameters exist and +clicked_branch_link is true in
                // them; optBoolean returns false for a missing key.
                getServiceComponent().post(new MParticleDeeplink(result, null != result.getParameters() && result.getParameters().optBoolean("+clicked_branch_link")));
            }
        }

        @Override
        public void onError(AttributionError error) {

            logger.error("MPAttributionListener.onError: " + error.getMessage());
            // On an error for provider 80, a sticky error event with code 2 carries the message. A
            // deeplink event with a null result and clicked false is then posted, so subscribers
            // get a deeplink event on the error path as well as on success.
            if (error.getServiceProviderId() == 80) {
                getServiceComponent().postSticky(new RiderErrorEvent(ViaRiderApplication.class.getName(), "2", error.getMessage()));
                getServiceComponent().post(new MParticleDeeplink(null, false));
            }
        }
    }

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    /**
     * Lazily creates the app-wide event bus.
     *
     * @return The event bus used to post app events.
     */
    public EventBusFacade getServiceComponent() {
        // Built on the first call; every later call returns the same bus.
        if (serviceComponent == null) {
            serviceComponent = new EventBusBridge();
        }
        return serviceComponent;
    }

    /**
     * Same bus as getServiceComponent.
     */
    public EventBusFacade getEventBus() {
        return getServiceComponent();
    }

    /**
     * Returns the process-wide singleton, not a field of this class.
     */
    public ExceptionHandlerWrapper getExceptionHandlerWrapper() {
        return ExceptionHandlerWrapper.getInstance();
    }

    /**
     * Same as getExceptionHandlerWrapper: messages go to the crash reporter's log.
     */
    public ExceptionHandlerWrapper getRemoteLogger() {
        return getExceptionHandlerWrapper();
    }

    /**
     * Same as getDataComponent.
     */
    public AccountManager getAccountManager() {
        return getDataComponent();
    }

    /**
     * Same as getDataComponent, which keeps the account in memory and saves it.
     */
    public AccountManager getAccountRepository() {
        return getDataComponent();
    }

    /**
     * Null until onCreate assigns it.
     */
    public RepositoryManager getRepositoryManager(){
        return repositoryManager;
    }


    /**
     * Gets the app-wide data component.
     *
     * @return The data component to use for storing app-wide data.
     */
    public AccountManager getDataComponent() {
        // Built on the first call; later calls return the same instance.
        if (dataComponent == null) {
            dataComponent = new AccountManager();
        }
        return dataComponent;
    }

    public RecentRequestTracker getDeeplinkStore() {
        // Built on the first call; later calls return the same instance.
        if (deeplinkStore == null) {
            deeplinkStore = new RecentRequestTracker();
        }
        return deeplinkStore;
    }

    public boolean isInboxCheckPending() {
        return inboxCheckPending;
    }

    public boolean isAppVisible() {
        return isAppVisible;
    }

    public boolean canUseLocation() {
        logger.debug("double dropoff pin investigation: isLocationClientConnected: " +
                "mIsLocationClientConnected=" + locationClientConnected + " (mGoogleApiClient != null)=" + (apiClient != null) +
                " GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) = " + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));
       // Location counts as usable only when the client has reported onConnected since its last
       // suspension, failure or connect request, the client exists, and the device location check
       // passes. The Play Services availability that is logged does not affect the result.
       return locationClientConnected &&
               (apiClient != null) &&
               LocationAvailabilityChecker.isLocationServiceAvailable(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying a MapActivity drops a pending inbox check, so the next resume does not force
        // a content update.
        if (activity instanceof MapActivity) {
            inboxCheckPending = false;
        }
        logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

        logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());

        // The first resume after the UI was hidden logs back_from_background and clears the flag,
        // so this runs once per trip to the background, then forces a Leanplum content update.
        if (inboxCheckPending) {
            EventsLogger.logCustomEvent("back_from_background", MParticle.EventType.Other);
            inboxCheckPending = false;
            logger.debug("INBOX_CHECK, from background");
            Leanplum.forceContentUpdate();
        }
        // A resumed listener activity is added to the map here, which may start a connect.
        registerActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());
        ++startedActivityCount;
        // When the client is already connected, a listener activity is told at once with a null
        // bundle, because onConnected will not fire again for it.
        if (canUseLocation() &&
                activity instanceof ActivityConnectionListener) {
            ((ActivityConnectionListener) activity).onApiClientConnected(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
        --startedActivityCount;
        // The stopped activity leaves the map; the client disconnects later only if the map is
        // still empty by then.
        unregisterActivity(activity);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.debug("GoogleApiClient: onConnected()");
        // Set before listeners are told, so a listener that calls canUseLocation sees true.
        locationClientConnected = true;
        // Each registered listener gets the same bundle. The map is null only before onCreate
        // creates it.
        if (connectedActivities != null && !connectedActivities.isEmpty()) {
            for (ActivityConnectionListener l : connectedActivities.values()) {
                l.onApiClientConnected(bundle);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.error("GoogleApiClient: onConnectionFailed()");
        locationClientConnected = false;
        if (connectedActivities != null && !connectedActivities.isEmpty()) {
            for (ActivityConnectionListener l : connectedActivities.values()) {
                l.onApiClientConnectionFailed(connectionResult);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.debug("GoogleApiClient: onConnectionSuspended()");
        // Listeners are not told about a suspension; canUseLocation simply returns false until
        // onConnected fires again.
        locationClientConnected = false;
    }

    @Override
    public void onCreate() {

        // Assigned first, so getInstance works for code run later in this method, such as the
        // CredentialsRepository built from instance.
        instance = this;
        // With false, the defaults are written only if they were never written before, so values
        // the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Logging starts before any other step that uses the logger; the logger field is taken
        // right after.
        ViaInfra.start(this, new ViaLoggingModule(ViaLogger.FileLogger.class, "RiderLogger "));
        logger = ViaLogger.getLogger(ViaRiderApplication.class);
        repositoryManager = new RepositoryManager(this);
        AppConfig.getConfig();
        // The network module gets the server base URL from AppPreferences at this point, together
        // with the infra default timeout, response middleware, request interceptor and logging
        // config.
        ViaInfra.start(this, new NetworkModule.Builder(AppPreferences.getInstance(this).getServerBaseUrl(), ViaApi.class, GoogleApi.class)
                .withDefaultTimeoutInMillis(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS)
                .withNetworkResponseMiddleware(new NetworkResponseMiddleware(this.getBaseContext()))
                .withInterceptor(new RequestInterceptor(this))
                .withLoggingInterceptorConfig(new LoggingInterceptorConfig()).build(),
                new AnalyticsModule(new AnalyticsTracker()));

        CredentialsRepository credentialsRepository = new CredentialsRepository(instance);
        String zopimKey = credentialsRepository.getZopimChatAccountKey();
        // Chat is set up only when a non-empty account key is stored.
        if(!TextUtils.isEmpty(zopimKey)) {
            ZopimChat.init(zopimKey)
                    .emailTranscript(EmailTranscript.PROMPT)
                    .fileSending(true);
        }

        ChatWidgetService.disable();
        EmojiCompat.init(new BundledEmojiCompatConfig(this).setReplaceAll(true).setEmojiSpanIndicatorEnabled(false));

        AppConfig.getConfig();
        registerComponentCallbacks(new EmptyComponentCallbacks() {
            @Override
            public void onTrimMemory(int level) {

                // TRIM_MEMORY_UI_HIDDEN comes when all of the app's UI is hidden;
                // onActivityResumed uses the flag later.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    inboxCheckPending = true;
                }
            }
        });
        GooglePlacesManager.getInstance().clearOldPlaces();
        // No activity is created before Application.onCreate returns, so connectedActivities is in
        // place by the first callback even though it is assigned further down.
        registerActivityLifecycleCallbacks(this);
        // Leanplum is set up in two parts. Context, variables, lifecycle hooks and deferred
        // activities come here; push, credentials and start come after the client is built.
        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            Leanplum.setApplicationContext(this);
            Parser.parseVariables(this);
            LeanplumActivityHelper.enableLifecycleCallbacks(this);
            // In-app messages are held back while these four activity classes are in front.
            LeanplumActivityHelper.deferMessagesForActivities(HomeActivity.class, DeeplinkingActivity.class, CardIOActivity.class, DataEntryActivity.class);
        }

        super.onCreate();
        net.danlew.android.joda.JodaTimeAndroid.init(this);

        // Created before the client is built, so connection callbacks always find a map.
        connectedActivities = new HashMap<>();
        // Create an instance of GoogleAPIClient.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        featureToggleRepository = new FeatureToggleRepository(this);
        // The Forter SDK starts only when the stored feature toggle enables it. It is initialised
        // with the live site id and the Android id, then adds its own lifecycle callbacks and
        // tracks APP_ACTIVE.
        if (featureToggleRepository.isFortedSdkEnabled()) {
            IForterSDK fortSdk = com.forter.mobile.fortersdk.ForterSDK.getInstance();
            fortSdk.init(this, getString(R.string.string_forter_site_id_live), DeviceInfoProvider.getAndroidId(this));
            registerActivityLifecycleCallbacks(fortSdk.getActivityLifecycleCallbacks());
            fortSdk.trackAction(com.forter.mobile.fortersdk.models.TrackType.APP_ACTIVE);
        }

        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            LeanplumPushService.setCustomizer(new NotificationCustomizer());

            PushHelper.getInstance().initialize();

            // Setup logging in the sandbox environment mode.
            Leanplum.enableVerboseLoggingInDevelopmentMode();
            // The handler is added before Leanplum.start, so it receives the result of that start.
            Leanplum.addStartResponseHandler(new StartCallback() {
                @Override
                public void onResponse(boolean success) {
                    logger.debug("Leanplum Started: "+success);
                }
            });
            // The app id, key and API host come from resources and are set before Leanplum.start.
            Leanplum.setAppIdForProductionMode(getString(R.string.leanplum_app_id), getString(R.string.leanplum_key));
            Leanplum.setApiConnectionSettings(getString(R.string.leanplum_api_host), "api", getResources().getBoolean(R.bool.leanplum_api_ssl));
            Leanplum.start(this);
        }

        // Without stored credentials the launcher badge count is set to 0.
        if (!credentialsRepository.getCredentials().isPresent()) {
            logger.debug("INBOX_CHECK, APPLICATION unread remove");
            ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        }

        Parser.parseVariablesForClasses(ViaRiderApplication.class);

        LoginEmailRepository lastLoginEmailRepository = new LoginEmailRepository(this);
        String email = lastLoginEmailRepository.getLastLoginEmail();
        Long riderId = credentialsRepository.getRiderId();

        IdentityApiRequest mpIdentityApiRequest = null;
        // mParticle identifies the user only when both the last login email and a rider id exist.
        // Otherwise it starts without an identify request.
        if (!TextUtils.isEmpty(email) && null != riderId) {
            mpIdentityApiRequest = IdentityApiRequest.withEmptyUser().email(email).customerId(String.valueOf(riderId)).build();
        }


        // mParticle's own logging is off. The session timeout is 120 seconds, the same value as
        // AppConstants.sessionTimeoutSeconds.
        MParticleOptions.Builder mParticleOptionsBuilder = MParticleOptions.builder(this)
                .credentials(getString(R.string.string_mp_key), getString(R.string.string_mp_secret))
                .logLevel(MParticle.LogLevel.NONE)
                .attributionListener(new MpAttributionListener())
                .identifyTask(new BaseIdentityTask().addFailureListener(new MpTaskFailureListener()).addSuccessListener(new MpTaskSuccessListener()))
                .sessionTimeout(120);
        if (null != mpIdentityApiRequest) {
            mParticleOptionsBuilder.identify(mpIdentityApiRequest);
        }
        MParticleOptions mParticleOptions = mParticleOptionsBuilder.build();
        MParticle.start(mParticleOptions);

        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            // On each inbox change the unread count is read, set to 0 when the rider configuration
            // disables the inbox, stored, and then announced on the bus.
            Leanplum.getInbox().addChangedHandler(new InboxChangedCallback() {
                @Override
                public void inboxChanged() {
                    int unreadCount;

                    unreadCount = InboxCounter.getUnreadCount();

                    if (!RiderConfigurationRepository.getInstance(getBaseContext()).isInboxEnabled()) {
                        unreadCount = 0;
                    }
                    logger.debug("INBOX_CHECK, unread APPLICATION = " + unreadCount);
                    // The new count is stored before the event is posted, so a subscriber reading
                    // InboxCounter sees it.
                    InboxCounter.setUnreadCount(unreadCount);
                    getInstance().getServiceComponent().post(new InboxCountChangeEvent());
                }
            });
        }

        if (AppConfig.FrameworksConfig.isAppsFlyerEnabled()) {
            // The AppsFlyer callbacks only log; conversion and attribution data are not kept.
            AppsFlyerLib.getInstance().registerConversionListener(instance, new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    logger.info("onInstallConversionDataLoaded: " + conversionData.toString());

                }
                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    logger.error("onInstallConversionFailure: " + errorMessage);
                }
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    logger.info("onAppOpenAttribution: " + attributionData.toString());
                }
                @Override
                public void onAttributionFailure(String errorMessage) {
                    logger.error("onAttributionFailure: " + errorMessage);
                }
            });
        }

        ExceptionHandlerWrapper exceptionHandlerWrapper = ExceptionHandlerWrapper.getInstance();
        // The crash-reporting listener is added before initHandler, and then the default uncaught
        // handler for all threads is replaced.
        exceptionHandlerWrapper.addListener(new CrashlyticsExceptionHandler());
        exceptionHandlerWrapper.initHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(new ViaUncaughtExceptionHandler());

        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // On each system locale change, the city configuration is loaded again with the receiver's
        // context.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String country = Locale.getDefault().getCountry();
                logger.info("Locale changed to: " + country);

                ConfigurationLoader.loadForCity(context);
            }
        }, localeFilter);

        EmptyHelper.doNothing();
    }

    /**
     * Requests connection for the client, if not already connected.
     */
    public void connectApiClient() {
        logger.debug("GoogleApiClient: connectApiClient()");
        // connect is called only when the client is neither connected nor connecting, so repeated
        // calls do nothing while a connection is up or pending. The flag then stays false until
        // onConnected.
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
            locationClientConnected = false;
        }
    }

    /**
     * Unregisters a stopped activity and disconnects the client shortly after if no registered activity is left.
     *
     * @param activity the activity
     */
    public void unregisterActivity(ContextWrapper activity) {
        if (activity instanceof ActivityConnectionListener) {
            if (connectedActivities != null) {
                connectedActivities.remove(activity.getClass().getSimpleName());
            }
        }

        // The check runs on the main thread after 5000 ms. An activity that resumes within that
        // window registers again, so the map is not empty and the client stays connected.
        ActivityUtil.scheduleOnMainThread(() -> {
            if (connectedActivities != null && connectedActivities.isEmpty()) {
                disconnectApiClient();
            }
        }, 5000L);
    }

    private void disconnectApiClient() {
        logger.debug("GoogleApiClient: disconnectApiClient()");
        // disconnect is skipped when the client is not connected, but the flag is cleared either
        // way.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        locationClientConnected = false;
    }

    /**
     * by registering an activity that it's implementing the google connection API as an active connection that will be tracked and keep
     * the connection open meanwhile there are other active apis that are connected.
     *
     * @param activity the implementing activity
     */
    public void registerActivity(ContextWrapper activity) {
        if (activity instanceof ActivityConnectionListener) {
            if (connectedActivities != null) {
                // put by simple class name replaces an earlier instance of the same class.
                connectedActivities.put(activity.getClass().getSimpleName(), (ActivityConnectionListener) activity);
            }
        }
        // Connects only when location is not usable yet and at least one listener is registered.
        if (!canUseLocation() && connectedActivities != null && !connectedActivities.isEmpty()) {
            connectApiClient();
        }
    }

    public void requestFeatureToggles(@Nullable Credentials credentials, @Nullable Long shadowRiderId) {
        // When offline it only logs. Otherwise it sends the request asynchronously and saves a
        // successful response into featureToggleRepository.
        if(ConnectivityUtils.isConnected(this)) {
            logger.debug("AsyncFT: request FTs asynchronously");
            // credentials and shadowRiderId may each be null and are passed on as given, together
            // with the device info request and the supported payment methods.
            new FeatureToggleRequest(credentials, shadowRiderId, new DeviceInfoProvider(getBaseContext()).buildRequest(), RiderApiConstants.SUPPORTED_PAYMENT_METHODS,
                    response -> {
                        logger.debug("AsyncFT: request FTs asynchronously");
                        featureToggleRepository.save(response);
                    }, error -> logger.error("AsyncFT: failed FTs request", error)).send();
        }
        else{
            logger.debug("AsyncFT: can not request FTs asynchronously, no connection");
        }
    }


    public void setAppVisible(boolean visible) {
        // Only this setter writes the flag; the lifecycle callbacks here do not change it.
        this.isAppVisible = visible;
    }
}
