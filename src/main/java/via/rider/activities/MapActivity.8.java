package via.rider.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.bus.HeartBeatManager;
import via.rider.bus.TimeslotLoader;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsView;
import via.rider.components.route.RouteModel;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.GoogleMapController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.controllers.map.WalkingRouteMap;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.PromptDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.eventbus.event.ActiveStateEvent;
import via.rider.eventbus.event.BookingDetailsEvent;
import via.rider.eventbus.event.ControllerHolder;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.EventMarker;
import via.rider.eventbus.event.GpsFixEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MenuClosedEvent;
import via.rider.eventbus.event.MenuOpenedEvent;
import via.rider.eventbus.event.OpenSchedulerEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.RefreshEmailVerificationEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SuggestionEvent;
import via.rider.eventbus.event.TripSupportRequestedEvent;
import via.rider.eventbus.event.ZoomRangeEvent;
import via.rider.fragments.MenuFragment;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.SupportActionsRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.support.zendesk.ZendeskAction;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapStateListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.ProposalDeeplink;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.address.format.AddressFormatter;

public class MapActivity extends AddressSearchActivity
        implements DrawerItemSelectedListener ,
        MenuFragment.Listener,
        MapStateListener,
        BoundsCallback , ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ViaDrawerToggle drawerToggle;
    protected ToolbarController rideController;
    protected SuggestedProposalPresenter proposalController;
    protected AcceptedProposalController acceptedProposalController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    protected RideProposalRepository rideProposalRepository;
    private ResizableViewController proposalEventSender;
    private RideRouteMap cameraPaddingController;
    private RideCounterRepository rideCounterRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RateRepository rateRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private ZendeskSupportActionsController zendeskSupportActions;
    private PublicTransportDialog errorDialog2;
    private AnimationDrawable loaderAnimation;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(ZoomRangeEvent event) {
        showProgressLayout2();

        // A missing ride id is passed as null. Which branch runs depends on both the success flag
        // and whether a non-empty announcement came back.
        new PassengerCountChangeEstimateRequest(event.getPassengerCount(), currentRideSession.getRideId().orElse(null),
                getCredentials(), cityRepository.getCity().getCityId(), createRequestHeaders(),
                response -> {
                    LOGGER.debug("PassengerCountChangeEstimateRequest, SUCCESS");
                    hideProgressLayout2();

                    if (response.isSuccess() && response.getAnnouncement() != null
                            && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this,
                                AnnouncementDialog2.AnnouncementListener.PASSENGERS_ESTIMATE,
                                response.getAnnouncement(),
                                new PassengerCountChangeCallback(this, event, response));

                        announcementDialog3.show();
                    } else if (response.getAnnouncement() != null
                            && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this,
                                AnnouncementDialog2.AnnouncementListener.PASSENGERS_UPDATE_POSSIBLE,
                                response.getAnnouncement(),
                                new PassengerCountUpdateCallback(this, event));

                        announcementDialog3.show();
                    } else {
                        getAcceptedProposalController().updatePassengerCount(event.getPassengerSelection());
                    }
                },
                error -> {
                    LOGGER.debug("PassengerCountChangeEstimateRequest, FAIL");
                    hideProgressLayout2();
                    // The dialog listener receives the original event, so the user's choice can
                    // act on the same passenger count.
                    DialogUtils.showAlert(this, error.getMessage(), new MapDialogClickListener(this, event));
                }).send();
    }

    /**
     * Priority 1 makes EventBus deliver AccountResponse here before any priority-0 main-thread
     * subscribers of the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(AccountResponse event) {

        showAccountMessage(event.getMessage());

        ExceptionHandlerWrapper exceptionHandlerWrapper = ViaRiderApplication.getInstance().getExceptionHandlerWrapper();

        exceptionHandlerWrapper.setUserData("rider_id",
                getCredentials().getId());

        final String riderEmail = event.getRiderAccount().getRiderProfile().getContact().getEmail();
        exceptionHandlerWrapper.setUserData("email", riderEmail);

        // The pass is available if purchase options exist (null or empty counts as none) or the
        // rider already holds an active subscription.
        boolean viaPassAvailable = (event.getSubscriptionPurchaseOptions() != null
                && !event.getSubscriptionPurchaseOptions().isEmpty())
                || event.getRiderAccount().getActiveSubscription() != null;

        subscriptionRepository.setViaPassAvailable(viaPassAvailable);

        exceptionHandlerWrapper.setUserEmail(riderEmail);

        if (getCredentials() != null) {
            exceptionHandlerWrapper.setUserId(String.valueOf(getCredentials().getId()));
        }

        ViaRiderApplication.getInstance().getDataComponent().setRiderAccount(event.getRiderAccount());

        updateSupportProfile(event.getRiderAccount().getRiderProfile());

        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            updateLeanplumProfile(event.getRiderAccount().getRiderProfile());
        }

        updateMenuProfile(event.getRiderAccount().getRiderProfile());

        updateRiderProfile(event.getRiderAccount().getRiderProfile());

        setRiderId(getCredentials().getId());

        LOGGER.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        LOGGER.debug("Balance = " + event.getRiderAccount().getAccountBalance().getBalanceRideCredit());

        showBalance(event.getRiderAccount().getAccountBalance().getBalanceAsString());

        getRideAnalytics().onAccountReceived(event);

        rideController.setAccount(event);
        rideController.updateRideState(hasPendingRideRequest(), false, false);

        // Riders with a business persona get the listener that checks connectivity and fetches
        // personas. Everyone else gets the primary listener.
        if (ProfilePaymentUtils.hasBusinessPersona()) {
            rideController.setPersonaClickListener(connectionClickListener);
        } else {
            rideController.setPersonaClickListener(primaryClickListener);
        }

        // Both the controller and the verification state may be null. In that case no warning is
        // set.
        if (getPickupDropoffAddressController() != null && event.getRiderAccount().getEmailVerificationState() != null) {
            getPickupDropoffAddressController().setEmailWarning(event.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }

        updateEmailVerificationState();

        ViaRiderApplication.getInstance().getServiceComponent().post(new EmailVerifiedEvent());

        expandBottomSheet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(OpenSchedulerEvent event) {
        // Every path below ends with setProposalViewVisible(false), either after the picker closes
        // or when the error dialog is dismissed.
        setProposalViewVisible(true);

        loadPreschedulingTimeslots(new TimeslotLoader.LoadCallback() {
            @Override
            public void onTimeslotsLoaded() {
                LOGGER.debug("Prescheduling: got timeslots");

                // Without a controller or available scheduling, the timeslots are treated as a
                // server error.
                if (proposalController != null && proposalController.isSchedulingAvailable()) {
                    proposalController.showTimeslotPicker(locationHelper, prescheduled -> {
                        // A confirmed preschedule refreshes the proposal. Otherwise the views
                        // disabled for pickup and dropoff entry are enabled again.
                        if (prescheduled) {
                            updateProposalView(true);
                        } else {
                            enableViewsAfterPickupDropoffSet();
                        }
                        setProposalViewVisible(false);
                    });
                } else {
                    MapActivity.this.setActiveDialog(DialogUtils.showAlert(MapActivity.this,
                            getString(via.rider.infra.R.string.error_server),
                            (dialog, which) -> setProposalViewVisible(false)));
                }
            }

            @Override
            public void onTimeslotsFailed(APIError exception) {
                LOGGER.error("Prescheduling: error when getting timeslots", exception);
                MapActivity.this.setActiveDialog(showErrorDialog(exception,
                        (dialog, which) -> setProposalViewVisible(false)));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GpsFixEvent event) {
        // Favorites open after a 300 ms delay on this thread's looper rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openFavorites();
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(TripSupportRequestedEvent event) {
        LOGGER.debug("SupportCenter: Requesting support actions");

        SupportActionsView supportView = new SupportActionsView(this)
                .setProgressVisible(true);

        SupportActionsRequest request = new SupportActionsRequest(
                getCredentials(), getCityId2(),
                createRequestHeaders(),
                "1",
                getCredentials().getId(),
                rideStatus == null ? -1 : rideStatus.ordinal(),
                response -> ActivityUtil.scheduleOnMainThread(() -> {
                    LOGGER.debug("SupportCenter: support actions received");
                    saveSupportActions(response);
                    showSupportActions(supportView, response);
                }, 1000L),
                error -> ActivityUtil.scheduleOnMainThread(() -> {
                    LOGGER.error("SupportCenter: support actions error", error);
                    showSupportActions(supportView, null);
                }, 1000L));

        // The listener is attached before the request is sent. Collapsing or hiding the sheet then
        // cancels a request that is still in flight.
        bottomSheetView.setStateListener(new BottomSheetStateListener() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
                        && request != null) {
                    LOGGER.debug("SupportCenter: cancel support actions request");
                    request.cancel();
                }
            }
        });

        bottomSheetView.setContent(supportView)
                .setCancelable(true)
                .setExpanded(false)
                .setDraggable(true)
                .setVisible(true);

        // The request is sent only after the sheet shows the progress view, so the response always
        // has a view to fill.
        request.send();

        logAnalyticsEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(ActiveStateEvent event) {
        if (event.isActive()) {
            tripSupportButton.setVisibility(View.GONE);

            // When the in-ride view is active, the support button is hidden and the map padding is
            // reset.
            updateMapPadding(0);
        } else {
            HeartBeatResponse response = HeartBeatManager.getInstance().getCurrentRideDetails();

            // A missing heartbeat response passes null trip-support config. Padding is reset only
            // if the button ends up visible.
            tripSupportButton.updateConfig(
                    response != null ? response.getTripSupport() : null,
                    visible -> {
                        if (visible) {
                            updateMapPadding(0);
                        }
                    }
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        rideController.setBadgeVisibility(shouldShowInboxBadge() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        LOGGER.debug("onLogoutEvent");

        DialogUtils.showAlert(this,
                getString(dc.micro_transit.R.string.logout_message),
                getString(dc.micro_transit.R.string.logout_yes), (dialog, which) -> {
                    KioskTimeoutManager.getInstance().stopUserInactivityMonitoring();
                    logout();
                },
                getString(dc.micro_transit.R.string.logout_no), null, false);
    }

    @Override
    public void onMapLoaded() {
        if (bookingController != null) {
            bookingController.onMapLoaded();
        }

        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Created after super.onMapReady, so this.googleMap is already set when the route map
        // receives it.
        cameraPaddingController = new RideRouteMap(this, this.googleMap);

        if (getGoogleMapController2() != null) {
            getGoogleMapController2().setResizableViewController(proposalEventSender);
            getGoogleMapController2().setPickupDropoffButtonsController(getPickupDropoffButtonsController());
            getGoogleMapController2().setBoundsCallback((BoundsCallback) this);
            getGoogleMapController2().setRideRouteMap(cameraPaddingController);
            // The walking path provider reads destinationLatLng each time it is asked, so it may
            // return null until a destination is known.
            getGoogleMapController2().setWalkingPathCallback(bookingStatusCallback, new GoogleMapController.LatLngProvider() {
                @Override
                public LatLng getLatLng() {
                    return destinationLatLng;
                }
            });
        }

        // The camera must be ready before drawing. Only an ACCEPTED ride status shows the walking
        // route.
        getMapCameraController().runWhenReady(() -> {
            if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
                switch (HeartBeatManager.getInstance().getCurrentRideStatus()) {
                    case ACCEPTED:
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(MenuClosedEvent event) {
        // Address editing is paused while the drawer is open and resumed when it closes, but only
        // if editing was in progress.
        if (getPickupDropoffAddressController().isEditing()) {
            getPickupDropoffAddressController().resumeEditing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(MenuOpenedEvent event) {
        if (getPickupDropoffAddressController().isEditing()) {
            getPickupDropoffAddressController().pauseEditing();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LOGGER.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");

        String page = intent.getStringExtra("page");

        // The "zopim_chat_page" extra opens support chat and takes precedence over any proposal
        // deeplink in the same intent.
        if (!TextUtils.isEmpty(page) && page.equals("zopim_chat_page")) {
            zendeskSupportActions.openChat((ZendeskAction) null);
        } else {
            ProposalDeeplink deeplink = extractDeeplink(intent);

            if (deeplink != null) {
                handleProposalDeeplink(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent event) {
        LOGGER.debug("Prescheduled rides count change. New value = " + event.getIndex());
        // The badge shows for unread inbox items, or for prescheduled rides when prescheduling is
        // allowed and the count is above zero.
        rideController.setBadgeVisibility(
                (shouldShowInboxBadge() || (scheduleConfig.allowPreschedulingRides()
                        && event.getIndex() > 0))
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(ControllerHolder event) {
        switch (event.getController()) {
            // Unconfirming and clearing the pickup before the search opens makes the search start
            // with no pickup set.
            case PICKUP_NOT_SET:
                setPickupConfirmed(false);
                getPickupDropoffButtonsController().clearPickup();
                openPickupSearch();
                break;
            case PICKUP_SET:
                resetPickup(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(SuggestionEvent event) {
        // A proposal that can't switch zoom is drawn directly by the map controller with no camera
        // type change. Spinner suggestions never trigger a zoom.
        if (!proposalController.isZoomSwitchable()) {
            proposalController.hideZoomButton();

            if (getGoogleMapController2() != null) {
                initMapFragment();
                getGoogleMapController2().showProposal(false, proposalType, getBottomInset(), proposalController, getExpenseCodeController());
            }
        } else if (!SuggestedProposalView.ProposalViewType.SPINNER.equals(event.getSuggestion())) {
            proposalController.showZoomButton();

            zoomToProposal(proposalController.getZoomType(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(BookingDetailsEvent event) {
        enableProposalClicks(true);
        updateInfoWindowTouchListener();

        boolean typeChanged = false;

        // switching to or from a shared taxi proposal repositions the camera
        if (proposalType != event.getRideType()) {
            // Only a change that involves SHARED_TAXI on either side counts. Other supplier
            // changes reuse the current camera.
            if (proposalType == RideSupplier.SHARED_TAXI || event.getRideType() == RideSupplier.SHARED_TAXI) {
                typeChanged = true;
            }
        }

        // The type must be compared before this line overwrites proposalType.
        setProposalType(event.getRideType());

        // The schedule shows only while the proposal timer is paused.
        if (proposalController.isProposalTimerPaused()) {
            getPickupDropoffButtonsController().showSchedule(proposalController.getRideSchedule2());
        } else {
            getPickupDropoffButtonsController().hideSchedule();
        }

        if (!proposalController.isZoomSwitchable()) {
            proposalController.hideZoomButton();

            if (getGoogleMapController2() != null) {
                initMapFragment();
                getGoogleMapController2().showProposal(typeChanged, proposalType, getBottomInset(), proposalController, getExpenseCodeController());
            }
        } else {
            proposalController.showZoomButton();

            zoomToProposal(proposalController.getZoomType(), typeChanged);
        }

        // Auto zoom is turned on only after the camera has been positioned for this proposal.
        autoZoomEnabled = true;

        refreshMapState();

        proposalId = event.getBookingId();
        errorShown = event.isConfirmed();
        event.isCancellable();
        currentRide = event.getVehicleType();

        pendingAddressText = event.getPickupAddress();
        dropoffPlaceName = event.getDropoffAddress();
        lastRequestId = event.getNote();

        bookingPickupHeader = event.getFareText();
        bookingEtaHeader = event.getEtaText();
        bookingCostHeader = event.getDriverName();

        String token = event.getToken();

        // Without a token, the public transport proposal title is used for both the update and the
        // analytics log.
        if (TextUtils.isEmpty(token)) {
            token = getString(RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getTitleResId());
        }

        onProposalUpdated(event, token);

        logProposalShown(proposalType, token);
    }

    /**
     * Sticky, so a ProposalExpiredEvent posted while this activity was not registered is still
     * delivered once it registers. The sticky copy is removed only when the scheduler is not
     * expanded. While the scheduler is open, the event stays sticky and the driver search does not
     * start here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalExpiredEvent event) {
        LOGGER.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");

        getPickupDropoffButtonsController().hideSchedule();

        EventsLogger.logCustomEvent("cancel proposal by allowing time to lapse");

        if (proposalController == null || !proposalController.isSchedulerExpanded()) {
            ViaRiderApplication.getInstance().getServiceComponent().removeStickyEvent((Object) ProposalExpiredEvent.class);
            startSearchingForDriver();
        }

        // The dialog is dismissed only while the activity is not finishing. The reference is
        // cleared in every case, so a later expiry never touches a stale dialog.
        if (!isFinishing() && errorDialog2 != null && errorDialog2.isShowing()) {
            errorDialog2.dismissDialog();
        }

        errorDialog2 = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailVerificationEvent event) {
        LOGGER.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");

        showProgressLayout2();

        fetchRideStatusThen(new RequestFailureInvestigation(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout2());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestProposalsAgainClick(EventMarker event) {
        requestProposalsAgain();
    }


    protected class RideStatusErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError exception) {
            // UI state is restored before the error is handled, so the buttons are usable again
            // even when a dialog is shown.
            stopLoadingAnimation();
            hideProgressLayout2();
            enableProposalClicks(true);

            getRideAnalytics().onRideStatusError(exception);

            getPickupDropoffButtonsController().setButtonsEnabled(true);

            // rethrown to handle each error type separately
            try {
                throw exception;
            } catch (AuthError ex) {
                AuthErrorHandler.handleAuthError(MapActivity.this, ex);
            } catch (RideStatusError ex) {
                DialogUtils.showAlert(MapActivity.this, ex.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
            } catch (APIError ex) {
                // Dismissing the generic error dialog resumes the heartbeat.
                showErrorDialog(ex, (dialog, which) -> {
                    LOGGER.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    resumeHeartbeat();
                });
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError exception) {
            if (getRideAnalytics() != null) {
                getRideAnalytics().onHeartBeatError(exception);
            }

            if (getGoogleMapController2() != null) {
                getGoogleMapController2().onHeartBeatError(exception);
            }

            // Only an AuthError stops the heartbeat. Every other error type is logged, and the
            // heartbeat keeps running.
            try { throw exception; }

            catch (AuthError e) {
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (UnsupportedAppVersion e) {
                LOGGER.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (TException e) {
                LOGGER.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (APIError e) {
                LOGGER.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            }

        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError exception) {
            getRideAnalytics().onCancelRideError(exception);

            hideProgressLayout2();

            // An error is surfaced to the user only while there is an active ride. The passenger
            // reset and the marker mode change below run either way.
            if (getGoogleMapController2().getActiveRide() != null) {
                try {
                    throw exception;
                } catch (AuthError ex) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, ex);
                } catch (APIError ex) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog((Throwable) ex, (DialogInterface.OnClickListener) null);
                }
            }

            // Passengers are cleared and markers go back to mode 1 after every cancel failure,
            // whether or not a dialog was shown.
            passengerCountRepository.setPassengers((List) null);
            bookingController.setMarkerMode(1);
        }
    }

    private PromptDialog promptDialog;

    @Nullable
    protected LatLng destinationLatLng;
    private GenericBottomSheetView bottomSheetView;
    private TripSupportButton tripSupportButton;

    private Optional<String> pendingMessage = Optional.empty();
    protected String originAddressLine2;

    protected String dropoffLabel;
    protected String destinationAddress;
    protected String destinationAddress2;
    private ProposalRequest proposalRequest;
    protected Long proposalId;
    private boolean awaitingResult;
    private String pendingAddressText;

    protected LatLng dropoffLatLng;
    private Optional<String> dropoffNameOptional = Optional.empty();
    private String dropoffPlaceName;

    private DefaultAnnouncementDialog announcementDialog3;
    private String lastRequestId;
    private String bookingPickupHeader;
    private String bookingEtaHeader;
    protected Integer originPolygonId;
    private String bookingCostHeader;

    protected BookingMode currentRide;

    protected ServicePolygon activeRequest;

    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    private TripPointType addressType = TripPointType.PICKUP;
    private String cancelReason = "Other";
    private String destinationFavoriteLabel = "N/A";
    private boolean autoRefresh = true;
    /**
     * Volatile so that a change made on one thread is visible to reads on other threads.
     */
    private volatile boolean heartBeatRunning = false;
    protected boolean autoZoomEnabled = false;

    private boolean bookingRequested = false;
    protected boolean errorShown = false;
    private RideStatus rideStatus = null;
    private LocationCallback locationCallback2;
    private LatLng lastDropoffLatLng;

    protected boolean canShowExpiredPopup = false;

    /**
     * Only PICKUP and DROPOFF resolve to text. Any other stop type yields null.
     */
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String getAddressText(StopType stopType) {
            switch (stopType) {
                case PICKUP:
                    return (getPickupDropoffAddressController().getPickupAddress());
                case DROPOFF:
                    return (getPickupDropoffAddressController().getDropoffAddress());
                default:
                    return null;
            }
        }
    };


    private WalkingRouteMap.Callbacks.WalkingPathCallback bookingStatusCallback = this::initMapFragment;
    private TimeslotLoader locationHelper = new TimeslotLoader();

    private View.OnClickListener connectionClickListener = view -> {
        // Without a connection only the dialog is shown and nothing is fetched.
        if (!ConnectivityUtils.isConnected(MapActivity.this)) {
            DialogUtils.showConnectionDialog(MapActivity.this);
            return;
        }

        if (rideController.isPersonaSelectionEnabled()) {
            fetchPersonas();
        } else if (!proposalController.isProposalListLoading()) {
            fetchProfilePaymentAccountData();
        }
    };

}
