/*
 * Base activity that gives subclasses their repositories, lifecycle hooks and shared request
 * helpers. onCreate builds the repositories that later methods read. onResume and onPause register
 * and unregister the connectivity and location-provider receivers, and onStart/onStop toggle
 * activityStarted, which gates activity launches. A city lookup runs from a location through
 * fetchCityOrFail and fetchCity into ConfigurationLoader with CityCallbacks, which feeds results
 * back into the repositories and onConfigurationReceived. Profile changes reach the analytics
 * identities only when the user info repository reports a change.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.ViaRiderApplication;
import via.rider.bus.AccountManager;
import via.rider.bus.AppConfig;
import via.rider.bus.AppPreferences;
import via.rider.components.PermissionDialog;
import via.rider.eventbus.event.DeepLinkFailureEvent;
import via.rider.eventbus.event.NetworkConnectedEvent;
import via.rider.frontend.error.AccountInactiveError;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.City;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.model.subscription.ActiveSubscription;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.GetRiderConfigurationRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.analytics.events.deeplinking.DeepLinkingFailureAnalyticsEvent;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityConnectionListener;
import via.rider.listeners.ApiClientCallback;
import via.rider.listeners.ConfigurationListener;
import via.rider.listeners.LocationFallbackListener;
import via.rider.model.RideState;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.ConfigurationLoader;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.MParticleIdentity;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.ToolbarTitleUtils;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public abstract class ViaRiderActivity extends AppCompatActivity
        implements ActivityConnectionListener, ConfigurationListener
{
    /** Static members. ******************************************************************************/
    private static final ViaLogger logger = ViaLogger.getLogger(ViaRiderActivity.class);

    /**
     * Intent extra key prefixed with the class name to keep it distinct from other extras;
     * isStartedInRide reads it, defaulting to false.
     */
    private static final String EXTRA_STARTED_IN_RIDE = ViaRiderActivity.class.getName() + ".EXTRA_STARTED_IN_RIDE";

    /**
     * Static, so a single bitmap is shared by every instance and outlives any one activity; it is
     * reached through the protected static getter and setter.
     */
    private static Bitmap sharedBitmap;

    /**
     * Per-instance, unbounded, thread-safe queue handed out as-is by getPendingCallbacks, so
     * callers add and remove dialogs directly.
     */
    private final Queue<PermissionDialog> pendingCallbacks = new LinkedBlockingQueue<>();


    /** Members. *************************************************************************************/
    protected AppPreferences appSettings;
    /**
     * Repositories are assigned in onCreate and stay null until then, so subclasses must not touch
     * them before calling super.onCreate.
     */
    protected CityRepository cityRepository;
    protected CredentialsRepository credentialsRepository;
    protected LoginEmailRepository loginEmailRepository;
    protected NewViaPassRepository newViaPassRepository;
    protected FeatureToggleRepository featureToggleRepository;
    protected RideRepository rideRepository;

    /**
     * Private: subclasses reach it only through saveMParticleUser, saveUserAnalytics and
     * saveUserInfo, each of which uses it to skip work when the profile has not changed.
     */
    private UserInfoRepository userInfoRepository;
    protected RideDetailsRepository rideDetailsRepository;
    protected RiderConfigurationRepository riderConfigurationRepository;

    protected MainActionsRepository mainActionsRepository;
    protected ShareConfigurationRepository shareConfigurationRepository;
    protected UserPhotoRepository userPhotoRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;

    /**
     * Read by saveCityIfNotOnRide. It is never assigned in this class, so it stays null, which is
     * not REQUESTED_RIDE, unless a subclass sets it.
     */
    protected RideState rideState;
    /**
     * Cache for getAppsFlyerId; while null or empty, the next call fetches it again.
     */
    private String appsFlyerId;

    /**
     * True between onStart and onStop. startActivity and the animation helpers drop launches while
     * it is false, and startActivityWithAnimation can force it to true.
     */
    protected boolean activityStarted = false;

    /**
     * While false, startActivityForResult may start an activity even if this activity is not started.
     * Set back to true after each successful start.
     */
    protected boolean canStartActivity = true;

    protected static Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    /**
     * Registered in onResume for CONNECTIVITY_ACTION and unregistered in onPause, so it fires only
     * while this activity is resumed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isInitialStickyBroadcast())
            {
                // When a sticky broadcast is registered it is also delivered to receiver.
                // the receiver gets the current state of the broadcast. we don't care about that
                return;
            }

            // Broadcasts where neither network is connected are ignored, so a loss of connectivity
            // triggers nothing here.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

            // check for the active network
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // check for Mobile data
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Either the active network or the mobile network counts as connected only when that
            // network is actually up.
            if ((networkInfo != null && networkInfo.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected()))
            {
                logger.debug("connected to internet");
                // Runs on every broadcast that reports a connection, not only on a change from
                // offline to online.
                onInternetConnected();
            }
        }
    };

    /**
     * Registered in onResume for PROVIDERS_CHANGED_ACTION. On each change it re-reads
     * isLocationEnabled and calls the matching hook, both of which are empty here.
     */
    private BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null or empty action is ignored before it is matched against the provider-change
            // action.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION))
            {
                if (isLocationEnabled())
                {
                    onLocationProvidersEnabled();
                }
                else
                {
                    onLocationProvidersDisabled();
                }
            }
        }
    };


    /** Private methods. *****************************************************************************/
    private String getAppsFlyerId()
    {
        // Fetched lazily, and only while AppsFlyer is enabled; when it is disabled this returns
        // whatever is cached, which is null if nothing was fetched earlier.
        if (TextUtils.isEmpty(appsFlyerId) && AppConfig.FrameworksConfig.isAppsFlyerEnabled())
        {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }

        return appsFlyerId;
    }

    /**
     * Asks the server for the city at location. Credentials come straight from the repository with
     * orElse(null), so a missing session sends null instead of logging out as getCredentials
     * would. On success the city is saved unless a ride is active, onFinish gets true, and
     * configuration is loaded for the old and new city ids; on failure the message is logged and
     * onFinish gets false. onFinish may be null.
     */
    private void fetchCity(LatLng location, ApiClientCallback onFinish, @Nullable RequestFailureInvestigation failureInvestigation)
    {
        // Read before the request so the loader gets the city id as it was beforehand, even after
        // saveCityIfNotOnRide has replaced the stored city.
        final Long currentCityId = getCityId();

        // update city
        GetCityRequest getCityRequest = new GetCityRequest(
                location,
                currentCityId,
                createRequestHeaders(),
                credentialsRepository.getCredentials().orElse(null),
                response ->
                {
                    City cityInfo = response.getCityInfo();

                    saveCityIfNotOnRide(cityInfo);

                    // onFinish hears of success before configuration loading starts, so its caller
                    // does not wait for the configuration.
                    if (onFinish != null)
                    {
                        onFinish.onResult(true);
                    }

                    ConfigurationLoader.loadConfigurations(this, currentCityId, cityInfo.getCityId(), new CityCallbacks(this), riderConfigurationRepository.isMenuExists());
                },
                error ->
                {
                    logger.error("ViaRiderActivity.getCity.onErrorResponse: " + error.getMessage());
                    if (onFinish != null)
                    {
                        onFinish.onResult(false);
                    }
                }
        );

        // The failure investigation may be null; it is attached to the request before it is sent.
        getCityRequest.setFailureInvestigation(failureInvestigation).send();
    }

    /**
     * Empty hooks called by locationProvidersReceiver; subclasses override them to react to
     * location being switched off or on.
     */
    public void onLocationProvidersDisabled()
    {
    }

    public void onLocationProvidersEnabled()
    {
    }

    /** Protected methods. ***************************************************************************/
    protected void onInternetConnected()
    {
        // Reconnects the application's API client and posts a NetworkConnectedEvent on the service
        // component; an override that skips super loses both.
        ViaRiderApplication.getInstance().connectApiClient();
        ViaRiderApplication.getInstance().getServiceComponent().post(new NetworkConnectedEvent());
    } // onInternetConnected

    protected void openSpreadTheLove()
    {
        // The promo code stays null when free rides are disabled. When they are enabled but the
        // sharing response or its promo code cannot be resolved, it becomes an empty string.
        boolean isFreeRidesEnabled = riderConfigurationRepository.isFreeRidesEnabled();

        String promoCode = null;

        if (isFreeRidesEnabled)
        {
            promoCode = ObjectUtils.resolve(() -> shareConfigurationRepository.getSharingResponse().getPromoCode()).orElse("");
        }

        Intent intent = SpreadTheLoveActivity.createIntent(this, promoCode, isFreeRidesEnabled);
        // Goes through startSlideActivity, so nothing opens while this activity is stopped.
        startSlideActivity(intent);
    }

    protected void openReferFriends() { openSpreadTheLove(); }

    public void saveCityIfNotOnRide(City city){
        // The city is saved only when no ride id is stored and rideState is not REQUESTED_RIDE, so
        // a city lookup during a ride leaves the stored city unchanged.
        if (!rideRepository.getRideId().isPresent() && (rideState != RideState.REQUESTED_RIDE)){
            logger.debug("Saving city id (assume ride id is not exists - user is not on the ride");
            cityRepository.saveCity(city);
        }
    }

    protected void saveMParticleUser(@Nullable ProfileForm user)
    {
        // Pushes profile fields to the current mParticle user, but only for a non-null profile
        // that userInfoRepository reports as changed for this city id and AppsFlyer id. The
        // repository is not updated here; saveUserInfo does that.
        Long cityId = getCityId();
        String appsFlyerId = getAppsFlyerId();

        // User attributes are refreshed on every call, before the change check.
        MParticleIdentity.updateUserAttributes();

        // May be null; that case is logged and reported in the else branch instead of setting
        // attributes.
        MParticleUser currentUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());

        if (user != null && userInfoRepository.isUserInfoChanged(user, cityId, appsFlyerId))
        {
            if (currentUser != null)
            {
                // update mParticle email change

                if (currentUser.getUserAttributes().get("email") == null || !currentUser.getUserAttributes().get("email").equals(user.getContact().getEmail()))
                {
                    // The identity is modified only when the stored email attribute is missing or
                    // differs from the profile's email. The attribute is then set, so a later call
                    // with the same email skips this block.
                    IdentityApiRequest request =
                            IdentityApiRequest.withUser(currentUser)
                                    .email(user.getContact().getEmail())
                                    .customerId(String.valueOf(currentUser.getUserIdentities().get(MParticle.IdentityType.CustomerId))).build();

                    MParticle.getInstance().Identity().modify(request);

                    currentUser.setUserAttribute("email",user.getContact().getEmail());
                }

                currentUser.setUserAttribute("first_name", user.getName().getFirstName());
                currentUser.setUserAttribute("last_name", user.getName().getLastName());
                currentUser.setUserAttribute("phone", user.getContact().getPhone());
                currentUser.setUserAttribute("city_id", cityId);
                currentUser.setUserAttribute("appsflyer_uid", appsFlyerId);

                // A new AccountManager is created only to read the stored account response;
                // active_viapass_name is set only when the rider account has an active
                // subscription.
                AccountManager acm = new AccountManager();
                AccountResponse accountResponse = acm.getAccountRepository().getAccountResponse();
                Optional<ActiveSubscription> activeVP = ObjectUtils.resolve(() -> accountResponse.getRiderAccount().getActiveSubscription());
                if (activeVP.isPresent())
                {
                    currentUser.setUserAttribute("active_viapass_name", activeVP.get().getTitle());
                }
                // send user location to mParticle
                Location location = new Location(LocationManager.GPS_PROVIDER);
                // The coordinates come from getCurrentLocation, so they may be the last known fix,
                // the city centre or the configured default location.
                location.setLatitude(getCurrentLocation().getLat());
                location.setLongitude(getCurrentLocation().getLng());

                // set location in mParticle
                MParticle.getInstance().setLocation(location);
                currentUser.setUserAttribute("location", location);

                // getCredentials logs out when no credentials are stored, so this check can end
                // the session.
                if (getCredentials() != null)
                {
                    currentUser.setUserAttribute("rider_id", getCredentials().getId());
                }
            }
            else
            {
                ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage("MParticleUser is null while saving user info");
                logger.error("MParticleUser is null");
            }
        }
    }

    /**
     * Sets an anonymous Zendesk identity carrying the profile's full name and email; profile must
     * not be null.
     */
    protected void setZendeskIdentity(ProfileForm profile)
    {
        Identity identity =  new AnonymousIdentity.Builder()
                .withNameIdentifier(profile.getName().getFullName())
                .withEmailIdentifier(profile.getContact().getEmail())
                .build();

        Zendesk.INSTANCE.setIdentity(identity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Repositories are built right after super.onCreate, so they are ready by the time a
        // subclass's onCreate continues after its own super call.
        super.onCreate(savedInstanceState);
        // instantiate all repositories
        rideRepository = new RideRepository(this);
        appSettings = AppPreferences.getInstance(this);
        cityRepository = new CityRepository(this);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        newViaPassRepository = new NewViaPassRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        userInfoRepository = new UserInfoRepository(this);
        rideDetailsRepository = new RideDetailsRepository(this);
        // The configuration and main-actions repositories come from getInstance; the others are
        // created new for each activity.
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);
        mainActionsRepository = MainActionsRepository.getInstance(this);
        shareConfigurationRepository = new ShareConfigurationRepository(this);
        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);

        // When enabled, AppsFlyer tracking is started on every activity creation, using the dev
        // key from resources.
        if (AppConfig.FrameworksConfig.isAppsFlyerEnabled())
        {
            AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_dev_key));
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
        }

    } // onCreate

    @Override
    protected void onDestroy()
    {
        // The kiosk timeout manager is told of each activity's destroy, pause and resume, and of
        // every user interaction.
        KioskTimeoutManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    } // onDestroy

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        logger.error("onLowMemory()");
    } // onLowMemory

    @Override
    protected void onPause()
    {
        // The keep-screen-on flag is added in onResume and cleared here under the same preference,
        // so it lasts only while the activity is resumed.
        if (AppPreferences.getInstance(this).isLocalFeatureEnabled())
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        KioskTimeoutManager.getInstance().onActivityPaused(this);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that is logged and the pause goes on.
        try
        {
            unregisterReceiver(this.connectivityReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // receiver already unregistered
            logger.error("receiver already unregistered");
        }
        try {
            // Unregistered in its own try block, so a failure with the first receiver does not
            // keep this one registered.
            unregisterReceiver(this.locationProvidersReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("receiver already unregistered");
        }
        super.onPause();
    } // onPause

    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppPreferences.getInstance(this).isLocalFeatureEnabled())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        KioskTimeoutManager.getInstance().onActivityResumed(this);

        // Registered on every resume and removed on every pause, so the registrations never stack.
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(this.locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // The sticky event is read without being removed, so it is tracked again on each resume
        // for as long as it stays sticky.
        DeepLinkFailureEvent failureEvent = ViaRiderApplication.getInstance().getServiceComponent().getStickyEvent(DeepLinkFailureEvent.class);
        if (failureEvent != null)
        {
            logger.debug("Deeplink: log service failure");
            RiderAnalytics.trackEvent(new DeepLinkingFailureAnalyticsEvent(failureEvent.getDeepLink(), failureEvent.getFailureReason(), failureEvent.getErrorMessage()));
        }
    } // onResume

    @Override
    protected void onStart()
    {
        super.onStart();
        // Set after super.onStart and cleared before super.onStop, so launches are allowed only
        // inside that window.
        activityStarted = true;
    } // onStart

    @Override
    protected void onStop()
    {
        DialogUtils.ignore(this);
        activityStarted = false;
        super.onStop();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        KioskTimeoutManager.getInstance().notifyUserActivity();
    }


    /** Public methods. ******************************************************************************/
    public static void ignoreInteger(Integer ignored) {}

    /**
     * Used by finish for the closing transition; subclasses override these to change it.
     */
    protected int getEnterAnimation()
    {
        return R.anim.finish_activity_slide_enter;
    }

    protected int getExitAnimation()
    {
        return R.anim.finish_activity_slide_exit;
    }

    protected boolean isLocationEnabled()
    {
        return LocationUtils.isLocationServicesEnabled(this);
    } // isLocationEnabled

    @Override
    public void finish()
    {
        // Every finish plays the exit transition; finishActivity calls the platform finish without
        // it.
        super.finish();

        overridePendingTransition(getEnterAnimation(), getExitAnimation());
    }

    public void finishActivity()
    {
        super.finish();
    } // finishActivity

    /**
     * Reads the city from cityRepository on each call; getCity must return a city, or this throws
     * a NullPointerException.
     */
    public @Nullable Long getCityId()
    {
        City city = getCity();

        return city.getCityId();
    } // getCityId

    /**
     * These aliases delegate directly, so getRequestIdentity, like getCredentials, logs out when
     * no credentials are stored.
     */
    public @Nullable Long getCityId2() { return getCityId(); }

    public ClientDetails getClientDetails() { return createRequestHeaders(); }

    public Credentials getRequestIdentity() { return getCredentials(); }

    public City getCity()
    {
        return cityRepository.getCity();
    } // getCity

    /**
     * Builds new ClientDetails from the base context on each call, so the headers reflect the
     * device state at request time.
     */
    public ClientDetails createRequestHeaders()
    {
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(getBaseContext());

        return deviceInfoProvider.buildRequest();
    } // createRequestHeader

    /**
     * Returns the stored credentials, or logs out and returns null when there are none.
     */
    public Credentials getCredentials()
    {
        Optional<Credentials> optCredentials = credentialsRepository.getCredentials();

        if ( !optCredentials.isPresent())
        {
            // The logout happens as a side effect of this getter, so callers that only read the id
            // can end the session; each caller must handle null.
            SessionLogoutUtils.logout(this);
            return null;
        }

        return optCredentials.get();
    }

    /**
     * Used for firing dialogs
     */
    public Queue<PermissionDialog> getPendingCallbacks()
    {
        return pendingCallbacks;
    } // getPendingCallbacks

    /**
     * add Toolbar Title Centralisation support
     */
    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        ToolbarTitleUtils.adjustToolbarTitle(this);
    } // setContentView


    /**
     * Starts the activity only while this activity is started.
     */
    @Override
    public void startActivity(Intent intent)
    {
        // Otherwise the intent is dropped without any error or queueing.
        if (activityStarted)
        {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Runs when started, or when canStartActivity is false. A successful launch resets the
        // flag to true, so the bypass works once: started false and flag false launches and sets
        // the flag; the next call while stopped is dropped. An ActivityNotFoundException is logged
        // and leaves the flag as it was.
        if (activityStarted || !canStartActivity)
        {
            try
            {
                super.startActivityForResult(intent, requestCode);
                canStartActivity = true;
            }
            catch(ActivityNotFoundException e)
            {
                logger.error("Can find activity to start", e);
            }
        }
    }

    public FeatureToggleRepository getFeatureToggleRepository()
    {
        return featureToggleRepository;
    } // getFeatureToggleRepository

    /**
     * Prefers the last fix from BackgroundExecutor, then the stored city's centre, then the
     * configured default location. A centre with either coordinate exactly 0.0 counts as unset, so
     * a centre of (51.5, 0.0) falls through to the default. Any exception repeats the
     * centre-or-default fallback.
     */
    public LatLng getCurrentLocation()
    {
        try
        {

            Location lastLocation = BackgroundExecutor.getInstance().getLastLocation();

            if (lastLocation != null)
            {
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();

                logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + latitude + ", " + longitude);

                return new LatLng( latitude ,longitude );

            }
            else if (getCity().getCityCenter().getLat() != 0.0 && getCity().getCityCenter().getLng() != 0.0)
            {
                logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + getCity().getCityName());
                return getCity().getCityCenter();
            }
            logger.debug("CHECK_CURRENT_LOCATION, Last known location: NYC");
            return new LatLng(
                    AppConfig.LocationConfig.getDefaultLocation().getLatitude(),
                    AppConfig.LocationConfig.getDefaultLocation().getLongitude()
            );
        }
        catch (Exception e)
        {
            if (getCity().getCityCenter().getLat() != 0.0 && getCity().getCityCenter().getLng() != 0.0)
            {
                logger.debug("CHECK_CURRENT_LOCATION, Exception, " + getCity().getCityCenter());
                return getCity().getCityCenter();
            }
            logger.debug("CHECK_CURRENT_LOCATION, Exception, NYC");
            return new LatLng(
                    AppConfig.LocationConfig.getDefaultLocation().getLatitude(),
                    AppConfig.LocationConfig.getDefaultLocation().getLongitude()
            );
        }
    } // getCurrentLocation

    protected Long getLastKnownRideId()
    {
       return rideDetailsRepository.getLastKnownRideId();
    }

    /**
     * Refreshes configuration with no extra listener and isRefreshRide true, so results reach only
     * this activity's own handlers.
     */
    public void refreshRiderAccount()
    {
        refreshConfiguration((ConfigurationListener)null, true);
    }

    public RiderConfigurationRepository getRiderConfigurationRepository()
    {
        return riderConfigurationRepository;
    } // getRiderConfigurationRepository

    public boolean isStartedInRide()
    {
        return getIntent().getBooleanExtra(EXTRA_STARTED_IN_RIDE, false);
    } // isStartedInRide

    /**
     * Requests a location; the listener gets null if no location arrives before the timeout.
     */
    protected void requestAsyncLocation(@NonNull LocationFallbackListener listener, long timeout)
    {
        // The timer and the location callback share this flag. Each checks it before notifying the
        // listener and then marks it (cancel or complete), so its state decides whether a late
        // result is still delivered.
        BackgroundExecutor.CancelableFlag flag = new BackgroundExecutor.CancelableFlag();

        // The 500 ms interval only drives the debug tick log; timeout, in milliseconds, sets when
        // onFinish runs.
        CountDownTimer timer = new CountDownTimer(timeout, 500)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                logger.debug("Async location: timer tick. until finished: " + millisUntilFinished);
            }

            @Override
            public void onFinish()
            {
                logger.debug("Async location: timer finished");
                if (!flag.isExpired())
                {
                    listener.onLocationResult(null);
                    flag.cancel();
                }

            }
        };

        timer.start();

        // The location request starts after the timer and is not cancelled when it runs out; only
        // the listener call is gated by the flag.
        BackgroundExecutor.getInstance().requestLocation(new BackgroundExecutor.LatLngCallback()
        {
            @Override
            public void onLocationReceived(com.google.android.gms.maps.model.LatLng newLocation)
            {
                if (!flag.isDone())
                {
                    listener.onLocationResult(newLocation);
                    flag.complete();
                }
            }
        });
    }


    /**
     * Sends the profile fields, city id, AppsFlyer id and, when credentials exist, the rider id to
     * Leanplum as user attributes, only for a non-null profile that userInfoRepository reports as
     * changed.
     */
    protected void saveUserAnalytics(ProfileForm profile)
    {
        Long cityId = getCityId();
        String appsFlyerId = getAppsFlyerId();

        if (profile != null && userInfoRepository.isUserInfoChanged(profile, cityId, appsFlyerId))
        {
            HashMap<String, Object> userAttributes = new HashMap<>();
            userAttributes.put("email", profile.getContact().getEmail());
            userAttributes.put("first_name", profile.getName().getFirstName());
            userAttributes.put("last_name", profile.getName().getLastName());
            userAttributes.put("phone", profile.getContact().getPhone());
            userAttributes.put("city_id".toLowerCase(), cityId);
            userAttributes.put("appsflyer_uid", appsFlyerId);

            Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
            // The repository is checked first so that getCredentials below cannot reach its logout
            // path.
            if (credentialsOptional.isPresent())
            {
                userAttributes.put("rider_id", getCredentials().getId());
            }

            Leanplum.setUserAttributes(userAttributes);
        }
    }


    /**
     * Enables for client to fetch current city and process response
     */
    protected void requestLocationCity(ApiClientCallback onFinish, @Nullable RequestFailureInvestigation failureInvestigation) {
        // The current location from BackgroundExecutor goes through fetchCityOrFail, which does
        // the connectivity check and reports to onFinish.
        BackgroundExecutor.getInstance().requestCurrentLocation(new BackgroundExecutor.CredentialCallback()
        {
            @Override
            public void onLocationReceived(LatLng newLocation)
            {
                fetchCityOrFail(newLocation, onFinish, failureInvestigation);
            }
        } );
    } // requestLocationCity


    /**
     * Same lookup without a completion callback, so success and failure are observable only
     * through the saved city and the configuration handlers.
     */
    protected void fetchCityForLocation(LatLng location, @Nullable RequestFailureInvestigation failureInvestigation)
    {
        fetchCityOrFail(location, null, failureInvestigation);
    } // fetchCityForLocation


    /**
     * When offline, no request is sent and onFinish, if set, gets false at once.
     */
    protected void fetchCityOrFail(LatLng location, ApiClientCallback onFinish, @Nullable RequestFailureInvestigation failureInvestigation)
    {
        // request city only if there is internet connection
        if (ConnectivityUtils.isConnected(this))
        {
            fetchCity(location, onFinish, failureInvestigation);
        }
        else
        {
            logger.error("ViaRiderActivity.getCity.onErrorResponse: no internet");

            if (onFinish != null)
            {
                onFinish.onResult(false);
            }
        }
    }

    /**
     * Saves the config, notifies the repository, then pushes it to the data component. It runs
     * both from refreshConfiguration and through CityCallbacks.
     */
    @Override
    public void onConfigurationReceived(AppConfigResponse config)
    {
        riderConfigurationRepository.save(config);
        riderConfigurationRepository.onConfigurationReceived();

        ViaRiderApplication.getInstance().getDataComponent().updateConfiguration(config);
    }

    @Override
    public void onConfigurationError(APIError error)
    {
        logger.error("getRiderConfiguration onErrorResponse: " + error.getMessage());

        // Every error is logged, but the repository hears of failure only once the error reports
        // that its retries are finished.
        if (error.isFinishedRetries())
        {
            riderConfigurationRepository.onAllRetriesFailed();
        }
    }

    public void refreshConfiguration(@Nullable ConfigurationListener listener, boolean isRefreshRide)
    {
        // Unlike getCredentials, missing credentials here just send null and do not log out.
        Optional<Credentials> optCredentials = credentialsRepository.getCredentials();
        BaseRequest request;

            request = new GetRiderConfigurationRequest(
                    optCredentials.isPresent() ? optCredentials.get() : null,
                    getCityId(),
                    createRequestHeaders(),
                    config ->
                    {
                        // On success the activity's own handler runs before the caller's listener.
                        onConfigurationReceived(config);

                        if (listener != null)
                        {
                            listener.onConfigurationReceived(config);
                        }
                    },
            error ->
            {
                // On error the order is reversed: the caller's listener hears first, then the
                // activity's handler.
                if (listener != null)
                {
                    listener.onConfigurationError(error);
                }

                onConfigurationError(error);

                if (error.isFinishedRetries())
                {
                    riderConfigurationRepository.onAllRetriesFailed();
                }
            },
                isRefreshRide);

        request.send();
    }

    protected void setMerchantAccountId(Long merchantAccountId)
    {
        // When Forter is enabled, a null id is sent as an empty string and any other id as its
        // decimal text, so 42 becomes "42".
        if (AppConfig.FrameworksConfig.isForterEnabled())
        {
            com.forter.mobile.fortersdk.ForterSDK.getInstance().setAccountUID(com.forter.mobile.fortersdk.models.ForterAccountIDType.MERCHANT_ACCOUNT_ID, merchantAccountId != null ? String.valueOf(merchantAccountId) : "");
        }
    }

    protected void saveUserInfo(ProfileForm profile)
    {
        // The profile is stored with the current city id and AppsFlyer id only when it differs
        // from what the repository holds.
        if (profile != null && userInfoRepository.isUserInfoChanged(profile, getCityId(), getAppsFlyerId()))
        {
            userInfoRepository.saveUserInfo(profile, getCityId(), getAppsFlyerId());
        }
    }

    /**
     * Starts the activity with a slide animation.
     */
    public void startSlideActivity(Intent intent)
    {
        // Uses evaluate false, so nothing opens while this activity is stopped.
        startSlideActivityIf(intent, false);
    } // startSlideActivity

    /**
     * Slide-in variant; evaluate is passed through unchanged.
     */
    public void startSlideActivityIf(Intent intent, boolean evaluate)
    {
        startActivityWithAnimation(intent, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit, evaluate);
    } // startSlideActivityIf

    public void startSlideActivityForResult(Intent intent, int requestCode)
    {
        startActivityForResultWithAnimation(intent, requestCode, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit);
    } // startSlideActivityForResult

    public void launchActivity(Intent intent) { startSlideActivity(intent); }

    public void launchActivityForResult(Intent intent, int requestCode) { startSlideActivityForResult(intent, requestCode); }

    protected void startActivityWithAnimation(Intent intent, int enterAnim, int exitAnim, boolean evaluate)
    {
        // With evaluate true, activityStarted is forced to true before launching, so the launch
        // happens even while stopped, and the flag stays true until the next onStop.
        if (evaluate)
        {
            activityStarted = true;
        }

        if (activityStarted)
        {
            startActivity(intent);

            // The transition is overridden right after startActivity, and only when a launch was
            // attempted.
            overridePendingTransition(enterAnim, exitAnim);
        }
    } // startActivityWithAnimation

    protected void startActivityForResultWithAnimation(Intent intent, int requestCode, int enterAnim, int exitAnim)
    {
        // There is no evaluate override here, so while stopped nothing launches even if
        // canStartActivity is false, because this outer check fails first.
        if (activityStarted)
        {
            startActivityForResult(intent, requestCode);

            overridePendingTransition(enterAnim, exitAnim);
        }
    } // startActivityForResultWithAnimation

    /**
     * Both API client callbacks only log here; subclasses override them to act on the connection.
     */
    @Override
    public void onApiClientConnected(Bundle bundle)
    {
        logger.debug("GoogleApiClient: onApiClientConnected(" + bundle + ")");
    } // onApiClientConnected

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult)
    {
        logger.debug("GoogleApiClient: onApiClientConnectionFailed(" + connectionResult + ")");
    } // onApiClientConnectionFailed

    /**
     * The dialog returned by showErrorDialog is discarded.
     */
    public void showApiError(Throwable error, @Nullable OnClickListener clickListener) { showErrorDialog(error, clickListener); }

    public PermissionDialog showErrorDialog(Throwable error, final OnClickListener clickListener) {
        // An empty message is replaced with the generic server error string.
        String message = TextUtils.isEmpty(error.getMessage()) ? getString(via.rider.infra.R.string.error_server) : error.getMessage();

        logger.error("showErrorDialog: message = " + message);

        // An inactive account gets a two-button alert: one button to contact support, and cancel,
        // which calls the caller's listener. Every other error gets a single-button alert with the
        // caller's listener.
        if (error instanceof AccountInactiveError)
        {
            return DialogUtils.showAlert(this,
                    message,
                    getString(R.string.contact_via),
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (clickListener != null)
                            {
                                clickListener.onClick(dialog, which);
                            }
                            // This goes through this class's startActivity override, so the
                            // support screen opens only if the activity is still started.
                            startActivity(SupportCenterActivity.createIntent(ViaRiderActivity.this, "inactive_account_error"));
                        }
                    },
                    getString(R.string.cancel),
                    clickListener,
                    false);
        }
        return DialogUtils.showAlert(
                    this,
                    message,
                    clickListener);
    }

    /**
     * Static, so the bitmap replaces the one shared by every instance.
     */
    protected static void setSharedBitmap(Bitmap bitmap)
    {
        ViaRiderActivity.sharedBitmap = bitmap;
    }

    protected void setLastKnownRideId(long id)
    {
        rideDetailsRepository.setLastKnownRideId(id);
    }


/**
     * Call this method to start to fetch account information
     */
    public void fetchAccount(ResponseListener<AccountResponse> onResponseListener, ErrorListener onErrorListener, RequestFailureInvestigation requestFailureInvestigation)
    {
        // getCredentials may log out and return null when no credentials are stored; that null is
        // then passed into the request.
        GetProfileRequest getProfileRequest = new GetProfileRequest(getCredentials(), getCityId(), createRequestHeaders(), false, onResponseListener, onErrorListener);
        getProfileRequest.setFailureInvestigation(requestFailureInvestigation).send();
    } // fetchAccount
}
