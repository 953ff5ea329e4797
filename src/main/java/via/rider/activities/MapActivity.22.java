package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import via.rider.activities.common.model.ActivityState;
import via.rider.bus.PlusOneManager;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.AnnouncementDialog3;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.CancelFeeResponse;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.ViewStateListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.LocationAnalytics;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.model.TimestampedState;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.address.format.AddressFormatter;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, MapFragment.SearchCallback, ViewStateListener, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    public interface Action2 {
        void method();
    }
    private TextView nextIconText;

    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;
    protected MarkerController bookingController;
    private BoardingPassDialog boardingPassDialog;

    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected UserHelpInfoRepository userHelpInfoRepository5;

    Handler handler;

    private EmailVerificationRepository emailVerificationRepository;

    protected boolean itineraryDataUpdated = false;

    protected Integer etaMinutes;

    protected boolean feedbackSubmitted;
    protected String feedbackResponseText;

    private boolean isViewForAirport = false;

    private RateRepository rateRepository;

    RideFeedbackRepository rideFeedbackRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneManager passengerCountRepository;

    private SuggestionsDialog alertDialog2;
    private PermissionDialog activeDialog;

    private TripSupportButton tripSupportButton;

    protected boolean addressFlowActive = false;

    protected boolean isPaddingDropoff = false;

    private boolean expectingPandaHeartbeat = false;

    private String originFavoriteLabel = "N/A";

    protected boolean acceptingProposal = false;
    protected boolean bookingInProgress = false;

    protected String dropoffLabel;
    protected String destinationAddress;

    protected boolean autoZoomEnabled = false;

    protected LocationAnalytics locationAnalytics = new LocationAnalytics();

    protected String destinationForProposal;


    protected int passengerCount = 0;

    protected boolean errorShown = false;

    private String pendingAddressText;

    protected boolean bookingFlowActive = false;

    boolean hasFeedbackPending = false;
    public boolean heartbeatEnabled = false;

    private Runnable heartbeatRunnable2 = new Runnable()
    {

        public void run()
        {
            // The heartbeat is skipped once the activity is finishing, so no request is sent for a
            // screen that is closing.
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!MapActivity.this.isFinishing())
            {
                sendHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };

    private boolean rideStatusChanged = false;

    protected boolean canShowExpiredPopup = false;

    private boolean isAddressSyncing;

    private boolean hasAppliedDeeplink = false;

    private String lastRequestId;
    private String bookingCostHeader;
    protected ServicePolygon activeRequest;

    private LatLng lastDropoffLatLng;

    protected ViaDrawerLayout drawerLayout;

    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String getAddress(StopType stopType) {
            switch (stopType) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();

            }
            // Any stop type other than pickup or dropoff gives null, so callers must handle a null
            // address.
            return null;
        }
    };
    private PublicTransportDialog errorDialog2;

    double storedValue;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    private String lastAddressText;
    protected RideInfo rideInfo;
    private ActivityState activityState;

    protected class PreScheduleErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 5");
            enableViewsAfterPickupDropoffSet();
            mapController.resetSuggestions();

            getPickupDropoffAddressController().setLoading(false);
            if (mapFragmentHost != null) {
                mapFragmentHost.setTopViewClickable(true);
            }

            setSuggestionsEnabled(false);
            hideProgressLayout2();

            try {
                // Rethrowing the error lets the catch clauses below dispatch on its concrete
                // subtype. The clauses go from most specific to least, and APIError comes last as
                // the catch-all, so a new error type has to be added above it or it will never be
                // reached.
                throw error;

            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e) {

                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> hideMapOverlays());

            } catch (AirportServiceInactive e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> stopHeartbeatAndClear());

            } catch (OriginInvalid e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> resetBookingUi());

            } catch (CreditCardInvalid | PaymentError creditCardInvalid) {
                handlePaymentError(creditCardInvalid);

            } catch (APIError e) {

                showErrorDialog(e, (dialog, which) -> hideOverlayUnlessRideActive());
            }
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {

            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");


            if (response == null ||
                    getPickupDropoffAddressController() == null || proposalController.getSelectedProposal() == null) {
                // A null response, a missing address controller or no selected proposal are all
                // handled as a failed pre-schedule. The empty APIError goes to the final catch-all
                // branch, which shows the generic error dialog and resets the booking UI.
                new PreScheduleErrorListener().onErrorResponse(new APIError());
                return;
            }


            // The pre-schedule result is wrapped in a RideProposalResponse so that it goes through
            // the same handling as a live ride request. The currency code is always the US one,
            // for example "USD", and the unused fields are zero or null.
            new RequestRideResponseListener().onResponse(
                    new RideProposalResponse(
                            response.getUUID(),
                            response.getProposal(),
                            null,
                            null,
                            response.getPricingMessage(),
                            Currency.getInstance(Locale.US).getCurrencyCode(),
                            0,
                            null,
                            null,
                            null
                    ));
        }
    }


    private class ResponseListenerImpl implements ResponseListener<EnjoyTheRideStringsResponse> {
        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            getRequestTracker().onEnjoyRideStringsResponse(response);
            hideProgressLayout2();
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            //reset active request
            activeRequest = null;

            try {
                // The AuthError clause has to stay above TException, because that is the only way
                // auth failures reach the auth handler first. Whether AuthError is a TException
                // cannot be seen here.
                throw error;

            } catch (AuthError je) {
                AuthErrorHandler.handleAuthError(MapActivity.this, je);

            } catch (TException je) {

                // A TException with an empty message shows no dialog and leaves the request state
                // as it is. Only a TException with a non-empty message resets and shows its
                // message.
                if (!TextUtils.isEmpty(je.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog((Throwable) je, (DialogInterface.OnClickListener) null);
                }


            } catch (APIError e) {

                //show general error dialog
                MapActivity.this.showGeneralErrorDialog(null, null);
            }        }
    }

    /**
     * Handles the error response of the calls that change the ride status, such as confirming a cancellation.
     */
    protected class RideStatusErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Cleanup happens before the error is dispatched, so the progress layout, proposal
            // clicks and cancel button are restored whatever the error type is.
            stopFutureProposalRequest();
            hideProgressLayout2();
            enableProposalClicks(true);
            getRequestTracker().onRideStatusError(error);
            //re-enable cancel button
            getPickupDropoffButtonsController().setCancelEnabled(true);

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (RideStatusError rideStatusError) {
                // The click listener does nothing on purpose, so the dialog only dismisses. Unlike
                // the generic branch, a RideStatusError does not resume the heartbeat.
                DialogUtils.showAlert(MapActivity.this, rideStatusError.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }catch (APIError e) {
                showErrorDialog(e, (dialog, id) -> {
                    LOGGER.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    // After a generic error on a status change, the heartbeat is resumed when the
                    // dialog is dismissed, so the ride state is polled again.
                    resumeHeartbeat();
                });
            }
        }
    }

    /**
     * This class handle the response coming from the cancel call.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancellationFeedbackResponse> {

        private boolean isRebook;
        private int rebookRideId;

        CancelRideResponseListener(boolean isRebook, int rideId) {
            this.isRebook = isRebook;
            this.rebookRideId = rideId;
        }

        @Override
        public void onResponse(CancellationFeedbackResponse response) {
            stopFutureProposalRequest();
            getRequestTracker().onCancelRideResponse(response);

            hideProgressLayout2();

            // This flag is set on every cancel response, so it is true only after a cancellation
            // that led to a rebook.
            hasAppliedDeeplink = isRebook;
            if (isRebook) {
                // In the rebook path the order matters. The state is updated to the ride being
                // rebooked, local ride state is cleared, a heartbeat is sent, and only then is the
                // rebook requested with fresh credentials.
                bookingController.updateState(rebookRideId);
                resetRideState();
                sendImportantHeartbeat(false);
                onNoLocationSelected("OnCancelRideResponse + isRebook");
                withAuthCredentials(credentials -> requestRebook(credentials, isRebook, rebookRideId));
            } else {
                // Repositories and overlays are cleared only when a ride is still tracked as
                // active. Passenger types and the state reset below run in either case.
                if (getRideTracker().getActiveRide() != null) {
                    LOGGER.debug("BOOK_FLOW, clearRideRepositories() 2");

                    clearRideRepositories2();

                    hideMapOverlays();

                    LOGGER.debug("onCancelRideResponse sending important hearbeat");

                    setProposalType(RideSupplier.VIA);
                }

                passengerCountRepository.cachePassengerTypes(null);
                // State 1 is also used after a failed cancellation in CancelRideErrorListener, so
                // both outcomes leave the booking controller in the same state.
                bookingController.updateState(1);

            }
        }
    }

    /**
     * Handles the cancellation fee response and asks the user to confirm the cancellation.
     */
    protected class CancelFeeResponseListener implements ResponseListener<CancelFeeResponse> {

        @Override
        public void onResponse(CancelFeeResponse response) {
            hideProgressLayout2();
            getRequestTracker().onCancelFeeResponse(response);

            enableProposalClicks(true);
            // Every level of the response may be null. The text falls back to an empty string
            // rather than null.
            String cancelTxt = response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null
            ?response.getCancellation().getFeeExplanation() : "";

            // A title is shown only when the cancellation exists and its explanation is empty or
            // null. A title is not shown when the response or the cancellation is null, or when an
            // explanation is present.
            String cancelTitle = response != null && response.getCancellation() != null && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())?
            getResources().getString(dc.micro_transit.R.string.cancel_ride_dialog_title) : "";

            //display confirmation dialog
            activeDialog =  DialogUtils.showAlert(MapActivity.this, cancelTitle,
                    cancelTxt, getString(via.rider.infra.R.string.yes), (dialog, which) -> {
                        resetRideFlow();
                    }, getString(via.rider.infra.R.string.no), (dialog, which) -> {
                        getPickupDropoffButtonsController().setCancelEnabled(true);
                    }, false);
        }
    }

    /**
     * This class handle the response coming from the heartbeat calls.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeatResponse2(response);
            // The status is forwarded after the response has been processed, so listeners see the
            // rideStatusChanged value that processing has just set.
            forwardRideStatusToListeners(response, rideStatusChanged);
        }
    }

    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {
        @Override
        public void onResponse(FeedbackResponse response) {
            // The feedback dialog is closed before the result is shown. The isFinishing check
            // avoids dismissing a dialog on an activity that is being torn down.
            if (!isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // The response itself is assumed not to be null here. Either way the ride status is
            // fetched, at once or after the alert is dismissed.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchRideStatus(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Handles the error response of the ride feedback details call.
     */
    private class AuthErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (APIError e) {
                MapActivity.this.showErrorDialog(e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a non-auth error the submit state of the feedback dialog is reset,
                        // but only if it is still showing, so the user can try to submit again.
                        if (alertDialog2 != null && alertDialog2.isShowing()) {
                            alertDialog2.resetSubmitState();
                        }
                    }
                });
            }
        }
    }

    /**
     * This class handle the response coming from the book ride call.
     */
    protected class RequestRideResponseListener implements ResponseListener<RideProposalResponse> {
        @Override
        public void onResponse(RideProposalResponse response) {
            // The booking flag and the dialog are cleared first, so the UI is unlocked before the
            // proposal is handled.
            bookingFlowActive = false;
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 3");

            replaceDialog(null);

            Map<String, String> props = locationAnalytics.toMap();
            // The uuid is added only when it is non-empty, so the analytics map never carries a
            // blank uuid.
            if (!TextUtils.isEmpty(response.getUUID())) {
                props.put("uuid", response.getUUID());
            }
            addRideLogProperties(props, dropoffLatLng);
            handleProposalsResponse(response, "");

            hideProgressLayout2();

            if (mapFragmentHost != null) {
                mapFragmentHost.setTopViewClickable(true);
            }

            updateAddresses(dropoffLabel, destinationForProposal);
            canShowExpiredPopup = false;

            getRequestTracker().onRequestRideResponse(response);
            isPaddingDropoff = true;
            updateProposalView(false);

            // The ride state becomes REQUESTED_RIDE only after the proposal view has been updated,
            // and acceptingProposal is cleared last.
            rideState = RideState.REQUESTED_RIDE;
            acceptingProposal = false;
        }
    }

    /**
     * This class handle the error response coming from the book ride call.
     */
    protected class RequestRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            bookingFlowActive = false;
            replaceDialog(null);
            addRideLogProperties(locationAnalytics.toMap(), dropoffLatLng);
            getRequestTracker().onRequestRideError(error);
            // A refused request or an inactive service turns into a "try again" offer when
            // pre-scheduling is allowed. In that path none of the UI reset or pending-request
            // cleanup in the else branch runs.
            if (ObjectUtils.isInstanceOfAny(error,RideRequestRefused.class, ServiceInactiveError.class)
                    && featureToggleRepository.allowPreschedulingRides() && proposalController != null) {

                LOGGER.debug("Prescheduling: show try again btn");

                proposalController.showTryAgainButton(error);

            } else {

                LOGGER.debug("BOOK_FLOW, Enable top view clicks 4");
                enableViewsAfterPickupDropoffSet();
                mapController.resetSuggestions();

                getPickupDropoffAddressController().setLoading(false);
                if (mapFragmentHost != null) {
                    mapFragmentHost.setTopViewClickable(true);
                }

                setSuggestionsEnabled(false);
                hideProgressLayout2();

                // The pending request is cleared before the error dialogs are dispatched, so no
                // dialog callback sees a stale pending request.
                getRideTracker().clearPendingRequest();
                bookingInProgress = false;

                try {
                    throw error;
                } catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> hideMapOverlays());

                } catch (AirportServiceInactive e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> stopHeartbeatAndClear());

                } catch (OriginInvalid e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> resetBookingUi());

                } catch (RideRequestRefused rideError) {
                    LOGGER.debug("Got signposting (FTTG) error : " + rideError);
                    showRideRefusedDialog(rideError);
                } catch (EmailVerificationError emailVerificationError) {
                    LOGGER.debug("EmailVerificationError : " + emailVerificationError);

                    // When the error carries no announcement nothing is shown, and the UI has
                    // already been reset above.
                    if (emailVerificationError.getAnnouncement() != null) {

                        // The same params map is shared by both callbacks. Each one writes
                        // action_type before logging, so the value depends on which button was
                        // used.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("origin", "set_dropoff");

                        AnnouncementDialog3 dialog = new AnnouncementDialog3(
                                MapActivity.this,
                                emailVerificationError.getAnnouncement(),
                                null,
                                (view) -> {
                                    params.put("action_type", "close_popup");
                                    EventsLogger.logCustomProperty("email_validation_resend_email", MParticle.EventType.Transaction, params);
                                    hideMapOverlays();
                                },
                                (announcementButtonAction) -> {
                                    if (AnnouncementButtonAction.RESEND_EMAIL.equals(announcementButtonAction)) {
                                        params.put("action_type", "resend_mail");
                                        EventsLogger.logCustomProperty("email_validation_resend_email", MParticle.EventType.Transaction, params);

                                        hideMapOverlays();
                                        requestResendVerificationEmail();
                                    } else if (AnnouncementButtonAction.OPEN_MAIL.equals(announcementButtonAction)) {
                                        hideMapOverlays();
                                        EmailIntentBuilder.openEmailApp((Context) MapActivity.this);
                                    }
                                });
                        dialog.show();
                    }
                } catch (SubscriptionRequiredError subscriptionRequiredError) {
                    new AnnouncementDialog2(MapActivity.this,
                            error.getAnnouncement(), (announcementButtonAction) -> {

                        if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(announcementButtonAction)) {
                            startViaPassActivity(null);
                        }

                        hideOverlayUnlessRideActive();
                    }).show();

                } catch (CreditCardInvalid | PaymentError paymentError) {
                    handlePaymentError(paymentError);

                } catch (APIError e) {

                    showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
                }

            }
        }
    }

    /**
     * This class implements the listener for when the user rate the ride
     */
    protected class RideFeedbackResponseListener implements ResponseListener<AddRideFeedbackResponse> {

        private long rideId;

        public RideFeedbackResponseListener(long rideId) {
            this.rideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            // The feedback is marked as sent before anything else, so a later failure in this
            // method does not cause it to be sent again.
            rideFeedbackRepository.setFeedbackSent(rideId);
            feedbackResponseText = null;
            hideProgressLayout2();
            feedbackSubmitted = true;
            Optional<Credentials2> optCredentials = credentialsRepository.getCredentials();

            if (optCredentials.isPresent()) {
                Credentials2 credentials = optCredentials.get();
                long riderId = credentials.getId();
                TimestampedState existingUserHelpInfo = userHelpInfoRepository5.getUserHelpInfoById(riderId);

                // Reset the last shown time of the stored help info
                if (existingUserHelpInfo != null) {
                    // The value -1 resets the last-shown time of the stored help info, so it
                    // counts as never shown.
                    existingUserHelpInfo.setLastShownAt(-1);
                    userHelpInfoRepository5.updateUserHelpInfo(riderId, existingUserHelpInfo);
                }
            }

            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                feedbackResponseText = response.getFeedbackResponseText();
                // etaMinutes is an Integer. If it is null here, unboxing throws a
                // NullPointerException.
                if (etaMinutes > 0 && response.getRiderFeedbackDetailsOptions() != null && response.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    LOGGER.info("Ride feedback message = " + feedbackResponseText);
                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), false);
                } else {
                    // A rate request is made only when etaMinutes is exactly 5 and no rating has
                    // been selected yet. For example, with etaMinutes 5 and isSelected false, the
                    // thank-you alert is shown.
                    boolean shouldRequestRateRide = etaMinutes == 5 && !rateRepository.isSelected();
                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), shouldRequestRateRide);

                    if (shouldRequestRateRide) {
                        DialogUtils.showAlert(MapActivity.this, getString(dc.micro_transit.R.string.rate_thank_you), response.getFeedbackResponseText(), getString(dc.micro_transit.R.string.ok));
                    }
                }
            } else {
                onRideFeedbackResult(rideId,response.getRiderFeedbackDetailsOptions(), (etaMinutes == 5) );
            }
        }
    }

    /**
     * This class implements the listener for a failed ride cancellation
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getRequestTracker().onCancelRideError(error);
            hideProgressLayout2();

            // An error dialog is shown only while a ride is still active. The passenger reset and
            // state 1 below run in either case.
            if (getRideTracker().getActiveRide() != null) {

                try {
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (APIError e) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }

            passengerCountRepository.cachePassengerTypes(null);
            bookingController.updateState(1);
        }
    }


    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Both trackers are null-checked here, unlike in the other listeners, so a heartbeat
            // error arriving during teardown does not throw.
            if (getRequestTracker() != null) {
                getRequestTracker().onHeartbeatError(error);
            }
            if (getRideTracker() != null) {
                getRideTracker().onHeartbeatError(error);
            }
            try {
                throw error;
            } catch (AuthError e) {
                // Only an auth error stops the heartbeat. Every other error is just logged and the
                // heartbeat keeps running.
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

    private class EnjoyRideStringsErrorListener implements ErrorListener {
        /**
         * The activity argument is ignored. The listener uses the enclosing MapActivity instead.
         */
        private EnjoyRideStringsErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRequestTracker().onEnjoyRideStringsError(error);
            try {
                throw error;
            } catch (APIError e) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
            }
        }
    }

}
