package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import via.rider.ViaRiderApplication;
import via.rider.activities.booking.ui.BookingSummary;
import via.rider.analytics.events.user.LogoutEvent;
import via.rider.components.ErrorDialog;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookingController;
import via.rider.controllers.InRideController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.RideController;
import via.rider.dialog.MessageDialog;
import via.rider.dialog.PricingDialog;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.AskDriverToCallEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.ChangeMapPaddingsInRideEvent;
import via.rider.eventbus.event.GetMaskedPhoneNumberEvent;
import via.rider.eventbus.event.GetTippingInfoEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.fragments.MenuFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.booking.BookingDetails;
import via.rider.frontend.entity.geocoding.GeocodedAddress;
import via.rider.frontend.entity.ride.RideType;
import via.rider.frontend.request.AskDriverToCallRequest;
import via.rider.frontend.request.GetMaskedPhoneRequest;
import via.rider.frontend.request.GetTippingInfoRequest;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.AddressTypeProvider;
import via.rider.interfaces.MapScreen;
import via.rider.interfaces.RideScreen;
import via.rider.interfaces.map.LocationButtonHost;
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionAnalytics;
import via.rider.model.RecentExpenseCode;
import via.rider.model.UserHelpInfo;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.storage.PassengerCountRepository;
import via.rider.bus.KioskConfig;
import via.rider.util.MessageUtils;
import via.rider.util.UiStateManager;

/**
 * Map screen that drives booking, proposal, accepted-proposal and in-ride states. Event-bus
 * handlers here run on the main thread because each one is annotated with ThreadMode.MAIN.
 */
public class MapActivity extends BaseMapActivity implements MapScreen, MenuFragment.Listener, RideScreen, LocationButtonHost, AddressTypeProvider {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected RideController rideController;

    private ImageView loaderImage;
    private AnimationDrawable loaderAnimation;

    protected ProposalController proposalController;
    protected AcceptedProposalController acceptedProposalController;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    private ErrorDialog errorDialog;
    private MessageDialog alertDialog2;
    private PricingDialog pricingDialog;

    private Optional<String> pendingMessage = Optional.empty();

    protected List<View> overlayViews;

    private Optional<String> dropoffNameOptional = Optional.empty();

    private boolean isBookingInProgress = false;
    protected BookingDetails activeRequest;
    protected BookingController bookingController;
    protected InRideController inRideController;

    protected UserHelpInfoRepository userHelpInfoRepository5;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RideCounterRepository rideCounterRepository;
    TravelReasonRepository travelReasonRepository;
    private BookingSummary bookingSummary;
    private PassengerCountRepository passengerCountRepository;
    private TripSupportButton tripSupportButton;

    protected TextView infoTextView;
    protected View dropoffEtaBubble;
    protected ViaDrawerLayout drawerLayout;

    protected boolean addressFlowActive = false;

    protected boolean isResumed = false;

    public boolean dropoffSuggestionsVisible = true;
    private boolean isAutocompleteZoomMode = false;
    protected InRideLocationButton inRideLocationButton;

    private String cancelReason = "Other";
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    protected boolean acceptingProposal = false;
    private boolean autoRefresh = true;
    private volatile boolean heartBeatRunning = false;

    private LocationCallback locationCallback2;

    protected boolean dropoffInfoShown = false;
    private boolean autocompleteZoomSuppressed = false;
    protected boolean autoZoomEnabled = false;

    protected LocationSelectionAnalytics locationAnalytics = new LocationSelectionAnalytics();

    private boolean pendingRefresh = false;

    // Set when a logout was requested while the activity was not resumed.
    private boolean rideStatusChanged = false;

    private boolean isAddressSyncing;

    protected Long proposalId;
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;

    @Nullable
    protected LatLng originLatLng;
    protected LatLng pickupLatLng;
    private LatLng lastDropoffLatLng;
    private LatLng lastHeartbeatLatLng;
    private boolean dropoffSelected;

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }


    protected void resetProgressLayout() {
        hideProgressLayout2();
    }

    protected void hideProgressLayout2() {
        LOGGER.debug("hideProgressLayout()");

        progressLayout.setVisibility(View.GONE);
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
        if (loaderImage != null) {
            // The background is reset to 0 before it is set again, so the loader drawable is
            // reloaded and does not reuse the stopped animation frame.
            loaderImage.setBackgroundResource(0);
            loaderImage.setBackgroundResource(R.drawable.marker_loader);
        }
    }

    public void cancelBooking() {
        if (getGoogleMapController2() != null) {
            getGoogleMapController2().clearMap();
        }
        if (proposalController != null) {
            proposalController.reset();
        }
    }

    protected boolean isDuringRide2() {
        Optional rideId = currentRideRepository.getRideId();
        LOGGER.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
        // A ride counts as in progress exactly when the current ride repository holds a ride id.
        return (rideId.isPresent()) ? true : false;
    }

    public boolean canSetPickupDropoff() {
        // True only when the map controller and both pins exist, and the address controller is
        // shown with both the pickup and the drop-off set.
        return getGoogleMapController2() != null && getGoogleMapController2().getPickupPin() != null
                && getGoogleMapController2().getDropoffPin() != null && getPickupDropoffAddressController() != null
                && getPickupDropoffAddressController().isShown() && getPickupDropoffAddressController().isPickupSet()
                && getPickupDropoffAddressController().isDropoffSet();
    }

    /**
     * Before a marker is handled, autocomplete zoom mode is cancelled unless it is suppressed, and
     * the views and buttons are disabled. onCameraChangeFinished re-enables them.
     */
    @Override
    protected void onBeforeMarkerClick() {
        if (canSetPickupDropoff()) {
            if (!autocompleteZoomSuppressed) {
                onAutocompleteZoomModeCancelEvent(new AutocompleteZoomModeCancelEvent(true));
            }
        }

        hideMapInfoWindow();

        hideMapOverlays();
        hideAllLayoutsExceptRideInfo();

        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 1");
        disableViewsWhilePickupDropoff();
        getPickupDropoffButtonsController().setButtonsEnabled(false);
    }

    @Override
    protected void onCameraChangeFinished() {
        super.onCameraChangeFinished();
        LOGGER.debug("onCameraChangeFinished");

        LOGGER.debug("BOOK_FLOW, Enable top view clicks 25 (should solve the issue that happened when clicking on the marker but then doing something that cancels the map movement before the action is finished)");
        enableViewsAfterPickupDropoffSet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptProposalEvent(AcceptProposalEvent event) {
        LOGGER.debug("EXPENSE_CODE, acceptProposalEvent");

        KeyboardUtils.hideKeyboard(this);
        showProgressLayout2();

        // The booking starts before the expense code is saved or cleared.
        bookRide();

        // The recent expense code is saved only when an expense code, a selected profile, a
        // payment method and a booking controller are all present. In every other case the stored
        // code is cleared by saving null.
        if (event.getExpenseCode() != null && proposalController != null && proposalController.getSelectedProfile() != null && proposalController.getSelectedPaymentMethod() != null && bookingController != null) {
            LOGGER.debug("EXPENSE_CODE, save recent expense code");
            recentExpenseCodeRepository.save(new RecentExpenseCode(proposalController.getSelectedProfile(), proposalController.getSelectedPaymentMethod(), event.getExpenseCode(), event.getExpenseCodeComment()));
        }
        else {
            LOGGER.debug("EXPENSE_CODE, clear recent expense code");
            recentExpenseCodeRepository.save(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void askDriverToCall(final AskDriverToCallEvent event) {
        withAuthCredentials(new ActionCallback<Credentials>() {
            @Override
            public void call(Credentials credentials) {
                showProgressLayout2();
                new AskDriverToCallRequest(credentials, getCityId(), getClientDetails(), new ResponseListener<DriverCallResponse>() {
                    @Override
                    public void onResponse(DriverCallResponse response) {
                        hideProgressLayout2();
                        if (response != null) {
                            showDriverCall(response.getDriverCallInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        hideProgressLayout2();
                        showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
                }).send();
            }
        });
    }

    @Override
    public void setupMapListeners() {
        updateMapPadding(0);
    }

    /**
     * Recomputes map padding so that the vehicle and the drop-off both fit on screen during a
     * ride. Outside a ride it only refocuses the map, and only while an accepted proposal is
     * active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(ChangeMapPaddingsInRideEvent event) {
        if (inRideController.isActive()) {

            int leftPadding = getGoogleMapController2().getLeftTopPadding();
            int rightPadding = getGoogleMapController2().getRightTopPadding();
            int doPadding = getGoogleMapController2().getDropoffPadding();
            int doPaddingInRight = getGoogleMapController2().getDropoffPaddingRight();

            int bottom = inRideController.getBottomHeight();
            // The top padding is the in-ride top view plus the larger of the two top paddings,
            // plus the toolbar height when a ride controller exists, minus the fixed top map
            // offset. For example, 200 + max(40, 60) + 56 - 16 = 300.
            int top = inRideController.getTopHeight() + Math.max(leftPadding, rightPadding);
            top += (rideController != null) ? rideController.getToolbarHeight() : 0;
            top -= getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            int offset;
            // Padding and zoom are applied only when both the vehicle marker and the drop-off
            // marker exist. Otherwise this handler leaves the map unchanged.
            if (getGoogleMapController2().getVehicleMarker() != null && getGoogleMapController2().getDropoffMarker() != null) {
                // The heading is in degrees, from -180 to 180, measured from the vehicle to the
                // drop-off. Its absolute value is compared below, so left and right are treated
                // alike.
                double heading = SphericalUtil.computeHeading(getGoogleMapController2().getVehicleMarker().getPosition(), getGoogleMapController2().getDropoffMarker().getPosition());
                // the drop-off lies behind the vehicle's heading
                boolean shouldStack = Math.abs(heading) > 90.0;

                // calculate proper padding
                int pickupDoPadding = Math.max(doPadding, doPaddingInRight);
                // The ETA bubble only affects layout while the drop-off info window is actually
                // shown. Without it, the offset falls back to half the drop-off padding.
                if (dropoffEtaBubble != null && getGoogleMapController2().getDropoffMarker() != null && getGoogleMapController2().getDropoffMarker().isInfoWindowShown()) {
                    if (shouldStack) {
                        // When the drop-off is behind the vehicle, a heading of 90 to 145 degrees
                        // shifts the map by half the bubble width. Steeper headings use half the
                        // drop-off padding.
                        if (Math.abs(heading) <= 145.0) {
                            offset = dropoffEtaBubble.getWidth() / 2;
                        } else {
                            offset = pickupDoPadding / 2;
                        }
                    } else {
                        // When the drop-off is ahead of the vehicle, the bubble's height is added
                        // to the top padding. The offset is half the bubble width from 45 degrees
                        // on, and half the drop-off padding below 45 degrees.
                        top += dropoffEtaBubble.getHeight();
                        if (Math.abs(heading) >= 45.0) {
                            offset = dropoffEtaBubble.getWidth() / 2;
                        } else {
                            offset = pickupDoPadding / 2;
                        }
                    }
                } else {
                    offset = pickupDoPadding / 2;
                    LOGGER.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + dropoffEtaBubble + ", doMarker = " + getGoogleMapController2().getDropoffMarker());
                }

                LOGGER.debug("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottom +", top = " + top + ", offset = " + offset + ", heading = " + heading);
                // The bottom padding also reserves room for the trip support button, so the zoomed
                // bounds are not hidden behind it.
                getGoogleMapController2().setMapPadding(top, bottom + getTripSupportButtonHeight());
                getGoogleMapController2().setHorizontalOffset(offset);

                getGoogleMapController2().zoomToBounds(getGoogleMapController2().getVehicleMarker().getPosition(), getGoogleMapController2().getDropoffMarker().getPosition());
            }
        }
        else {
            if (acceptedProposalController.isActive()) {
                getGoogleMapController2().refocusMap();
            }
        }
    }

    @Override
    protected void onServiceAreaLoaded() {
        getPickupDropoffButtonsController().refreshButtons();
    }

    @Override
    protected void initMapFragment() {
        super.initMapFragment();
        if (googleMap != null) {
            getGoogleMapController2().setGoogleMap(googleMap);

            // A map tap dismisses each layer only when its state allows it: the info window under
            // auto-zoom, the overlays when drop-off info is shown, and the other layouts when both
            // pins are set.
            googleMap.setOnMapClickListener(latLng -> {
                if (autoZoomEnabled) {
                    hideMapInfoWindow();
                }
                if (dropoffInfoShown) {
                    hideMapOverlays();
                }
                if (canSetPickupDropoff()) {
                    hideAllLayoutsExceptRideInfo();
                }
            });

            updateInfoWindowTouchListener();

            googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
                @Override
                public void onInfoWindowClose(Marker marker) {
                    LOGGER.debug("InfoWindow: onClose");
                    // Only the closing of the tracked info-window marker triggers a hide. The hide
                    // is delayed by 20 ms on the main thread, not run inside the close callback.
                    if (autoZoomEnabled && (getGoogleMapController2().getInfoWindowMarker() != null) && marker.getId().equals(getGoogleMapController2().getInfoWindowMarker().getId())) {
                        ActivityUtil.scheduleOnMainThread(MapActivity.this::hideMapInfoWindow, 20L);
                    }
                }
            });

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker arg0) {
                    // This returns a fully custom window. Returning null from getInfoContents
                    // means the default frame is never used for contents.
                    return getMarkerView(arg0);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(final GetMaskedPhoneNumberEvent event) {
        // Shared-taxi rides call the driver without asking for a masked number. All other ride
        // types request a masked number first.
        if (event.getRideType() == RideType.SHARED_TAXI) {
            callDriverWithNumber(null, event.getRideType());
        } else {
            withAuthCredentials(new ActionCallback<Credentials>() {
                @Override
                public void call(Credentials credentials) {
                    new GetMaskedPhoneRequest(credentials, getCityId(), getClientDetails(), new ResponseListener<MaskedPhoneResponse>() {
                        @Override
                        public void onResponse(MaskedPhoneResponse response) {
                            // A null response or an empty masked number is treated the same as a
                            // failed request.
                            if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
                                callDriverWithNumber(response.getMaskedPhone(), event.getRideType());
                            } else {
                                MessageUtils.showMessage(MapActivity.this, getString(R.string.call_driver_impossible));
                            }

                            // The accepted-proposal controller is told that the call attempt
                            // finished on both the success path and the error path.
                            if (getAcceptedProposalController() != null) {
                                getAcceptedProposalController().onCallDriverFinished();
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(APIError error) {
                            MessageUtils.showMessage(MapActivity.this, getString(R.string.call_driver_impossible));

                            if (getAcceptedProposalController() != null) {
                                getAcceptedProposalController().onCallDriverFinished();
                            }
                        }
                    }).send();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(final GetTippingInfoEvent event) {
        LOGGER.debug("TIPPING_DEBUG, getTippingInfo: " + event);
        withAuthCredentials(new ActionCallback<Credentials>() {
            @Override
            public void call(Credentials credentials) {
                BaseRequest<TippingInfoResponse, TippingInfoRequestBody> request;
                // The proposal id is sent only when there is no ride id. A ride id takes
                // precedence, so at most one of them is non-null in the request.
                request = new GetTippingInfoRequest(credentials, getCityId(), getClientDetails(), event.getRideId() != null ? null : event.getProposalId(), event.getRideId(), new ResponseListener<TippingInfoResponse>() {
                    @Override
                    public void onResponse(TippingInfoResponse response) {
                        getTippingController().onTippingInfoReceived(response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        getTippingController().onTippingInfoFailed(error);
                        LOGGER.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString() + ": " + error.getMessage());

                        // At most one error dialog is shown at a time. Its click handler clears
                        // the field, which lets a later failure show a new dialog, and reposts the
                        // error as an ApiErrorEvent.
                        if(errorDialog == null || !errorDialog.isShowing()) {
                            try {
                                // The error is rethrown and caught at once, which binds it to a
                                // final variable that the dialog listener can capture.
                                throw error;
                            } catch (final APIError e) {
                                errorDialog = showErrorDialog(e, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialog.close();
                                        errorDialog = null;
                                        ViaRiderApplication.getInstance().getEventBus().post(new ApiErrorEvent(e));
                                    }
                                });
                            }
                        }
                    }
                });

                request.send();
            }
        });
    }

    @Override
    public AddressType getCurrentAddressType() {
        return getPickupDropoffAddressController().getCurrentAddressType();
    }

    @Override
    public AddressType getPreviousAddressType() {
        return getPickupDropoffAddressController().getPreviousAddressType();
    }

    /**
     * Logout runs only while the activity is resumed. Otherwise it just sets a flag, and the work
     * is deferred until a later call.
     */
    public void logout() {

        if (isResumed) {
            rideStatusChanged = false;
            RiderAnalytics.trackEvent(new LogoutEvent());

            // A value of -1 marks that there is no current ride. Any other id is recorded in the
            // user's help info before the credentials are dropped, because the user id is read
            // from those credentials.
            long rideId = currentRideRepository.getRideId().isPresent() ? (Long) currentRideRepository.getRideId().orElse(null) : -1L;
            if (rideId != -1L) {
                Optional<Credentials> credentials = credentialsRepository.getCredentials();
                if (credentials.isPresent()) {
                    long userId = credentials.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository5.getUserHelpInfoById(userId);
                    // Help info is stored per user id. It is updated if it already exists and
                    // created with this ride id if it does not.
                    if (userHelpInfo != null) {
                        userHelpInfo.addRideId(rideId);
                        userHelpInfoRepository5.updateUserHelpInfo(userId, userHelpInfo);
                    } else {
                        userHelpInfo = new UserHelpInfo(userId);
                        userHelpInfo.addRideId(rideId);
                        userHelpInfoRepository5.add(userHelpInfo);
                    }
                }
            }
            AddressHistoryRepository addressHistoryRepository = new AddressHistoryRepository(this);
            addressHistoryRepository.clearDB();

            // The logout flag is set before the credentials and ride repositories are cleared.
            loginStateRepository.setLogout(true);

            credentialsRepository.drop();
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 5");
            clearRideRepositories2();
            rideCounterRepository.drop();
            cachedRideRepository.drop();

            //Clear cached expense codes
            new ExpenseCodesRepository().clear();

            //Clear email verification
            emailVerificationRepository.setEmailResent(false);

            LOGGER.debug("BOOK_FLOW, cancel timer 7");
            // This cancels the proposal timer. Like the other steps in this branch, it assumes the
            // proposal controller and the repositories are already set.
            proposalController.cancelTimer();
            LOGGER.debug("Calling sendExtraHeartbeat() 5");
            resumeHeartbeat();

            // restart the app from its launch activity
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            Leanplum.forceContentUpdate();
        } else {
            rideStatusChanged = true;
        }
    }

    @Override
    public ImageView getToolbarMenuIcon() {
        return (rideController != null) ? rideController.getToolbarMenuIcon() : null;
    }

    /**
     * Builds the analytics event for setting the pickup. The location fields are added only when
     * the map controller and the pickup position exist. The source, support icon state, origin and
     * polygon id are always considered.
     */
    public void sendPickupAnalytics() {
        Map<String, String> event = new HashMap<>();

        if (getGoogleMapController2() != null && pickupLatLng != null) {
            event = new HashMap<String, String>() {{
                put("suggestion_type", locationAnalytics.getSelectionParams().get("suggestion_type"));
                String selectionOption = (String) locationAnalytics.getSelectionParams().get("pickup_selection_option");
                put("selection_option", selectionOption);
                // The type-in type is reported only when the pickup was selected by typing.
                if ("type in".equals(selectionOption)) {
                    put("type_in_type", locationAnalytics.getTypeInType());
                }
                put("is_taxi_only", getGoogleMapController2().isTaxiOnly(pickupLatLng) ? "True" : "False");
                GeocodedAddress.LocationType googleLocationType = getAddressType().getLocationType(AddressType.PICKUP);
                if (googleLocationType != null) {
                    put("google_location_type", googleLocationType.name());
                }
            }};
        }

        // The literal string "NULL" is sent as the source outside kiosk mode.
        event.put("source", KioskConfig.isKioskMode() ? "kiosk" : "NULL");
        event.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        if (originLatLng != null) {
            event.put("origin_lat", String.valueOf(originLatLng.latitude));
            event.put("origin_long", String.valueOf(originLatLng.longitude));
        }

        if (originPolygonId != null) {
            event.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        EventsLogger.logCustomProperty("requested ride - set pickup", MParticle.EventType.Other, event);
    }

    public boolean hasPendingRideRequest() {
        // This returns false unless both the address controller and the buttons controller exist.
        return (getPickupDropoffAddressController() != null) && (getPickupDropoffButtonsController() != null) ? getPickupDropoffAddressController().isRideRequestPending() : false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent event) {
        LOGGER.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomViewHeight());

        if (getAcceptedProposalController().isActive()) {
            LOGGER.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // While an accepted proposal is active, the map padding includes the top inset and the
            // support button height.
            getGoogleMapController2().setMapPadding(event.getTopViewHeight() + getTopInset(), event.getBottomViewHeight() + getTripSupportButtonHeight());
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)statusText.getLayoutParams();

        int bottom = event.getBottomViewHeight();

        LOGGER.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);

        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottom);
        statusText.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsSupportButton = (RelativeLayout.LayoutParams)tripSupportButton.getLayoutParams();
        // The support button reuses the status text's top margin and the same bottom margin, so
        // the two stay aligned above the bottom view.
        layoutParamsSupportButton.setMargins(0, layoutParams.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(layoutParamsSupportButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        // In kiosk mode, the proposal view and the toolbar menu are toggled opposite to the
        // accepted-proposal view. When it is hidden, the UI state views are hidden and reset.
        // Outside kiosk mode the proposal view is always visible.
        if (KioskConfig.isKioskMode()) {
            setProposalViewVisible(!event.isVisible());
            rideController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));

            if (!event.isVisible()) {
                UiStateManager.getInstance().hideViews();
                UiStateManager.getInstance().resetViews();
            }
        }
        else {
            setProposalViewVisible(true);
        }

        // A wait-for-ride impression is logged each time the accepted-proposal view becomes
        // visible.
        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }
}
