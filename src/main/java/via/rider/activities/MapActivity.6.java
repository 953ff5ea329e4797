package via.rider.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.mparticle.MParticle;

import dc.micro_transit.R;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.transit.events.TransportShowRouteClickEvent;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.passenger.ChangePassengersView;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.BaseSelectionDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ItemListEvent;
import via.rider.fragments.ActivityFragment;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.entity.persona.Personas;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapScreenListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.PlusOneManager;
import via.rider.model.ExpenseCode;
import via.rider.model.ZoomType;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;

public class MapActivity extends AddressSearchActivity
        implements DrawerItemSelectedListener, ActivityFragment.Callbacks, MapScreenListener, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);
    protected ToolbarController rideController;
    protected SuggestedProposalPresenter proposalController;
    protected TextView statusText;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    protected RideProposalRepository rideProposalRepository;
    private ExpenseCodeController expenseController;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private PlusOneManager passengerCountRepository;
    TravelReasonRepository travelReasonRepository;
    private GenericBottomSheetView bottomSheetView;
    double mapZoomLevel;
    private boolean awaitingResult;
    protected ViaDrawerLayout drawerLayout;
    protected ViaDrawerToggle drawerToggle;
    private PublicTransportDialog errorDialog2;
    protected boolean bookingInProgress2 = false;
    private boolean rideStatusChanged = false;
    /**
     * Routes API errors by type. An AuthError goes to the shared auth handler; any other APIError
     * shows a dialog whose click dismisses alertDialog2 if it is on screen.
     */
    private class AuthErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                // Rethrowing the error lets the catch clauses pick the handler by type. AuthError
                // is caught first, so it never reaches the generic branch.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError defaultError) {
                showErrorDialog(defaultError, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int aI) {
                        // no matter what the user clicked, if there is a dialog on the screen, remove it
                        if (alertDialog2 != null && alertDialog2.isShowing()) {
                            alertDialog2.dismissDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Error handler for the booking request. The top views are re-enabled and activeRequest is
     * cleared before the error type is checked, so every failure leaves the screen usable and free
     * for a new request.
     */
    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            activeRequest = null;
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (TException tException) {
                // A TException with an empty message is dropped with no dialog and no reset of the
                // booking state.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(tException, null);
                }
            } catch (APIError defaultException) {
                // Any other APIError clears both addresses instead of showing a dialog.
                updateAddresses(null, null);
            }

        }
    }

    /**
     * Opens the change-passengers sheet. The flow starts at once from cached or saved passenger
     * types, then the sheet is built from the fetched configuration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent aEvent) {
        List<PlusOneType> passengerTypes = passengerCountRepository.getCachedPassengerTypes();
        // Saved types are read from storage only when the cache is empty, so the passenger count
        // passed on is never built from an empty cache when saved types exist.
        if (ListUtils.isEmpty(passengerTypes)) {
            passengerTypes = passengerCountRepository.loadSavedPlusOneTypes(this);
        }
        onChangePassengersStart(new ItemListEvent(PlusOneManager.countPassengers(passengerTypes), passengerTypes));
        ChangePassengersView changePassengersView = new ChangePassengersView(this);
        // The last callback shows the progress indicator. Both the response and the error path
        // hide it again, the error path only once the dialog is clicked.
        passengerCountRepository.fetchPlusOneTypes(this, response -> {
            LOGGER.debug("ChangePassengers: OnResponse");
            bookingController.hideProgress();
            // The fetched response and the cached types are both passed in, so the cache must be
            // read here, after the fetch, not reused from the start of the method.
            changePassengersView.setPassengersConfig(response, passengerCountRepository.getCachedPassengerTypes())
                    .setArrowClickListener(
                            view -> {
                                // bottomSheetView may not exist yet when the arrow is tapped. The
                                // error path below calls it without this check.
                                if (bottomSheetView != null) {
                                    bottomSheetView.collapse();
                                }
                            })
                    .setFooterClickListener(
                            items -> filterHistory(items, response.getPlusOneType()));

            showChangePassengersSheet(changePassengersView, response);

            EventsLogger.logCustomProperty("change_pax_drawer_impression", MParticle.EventType.Other,
                    new ChangePassengersImpressionProperties(this));
        }, error -> {
            LOGGER.error("ChangePassengers: onErrorResponse", error);
            showErrorDialog(error, (dialog, which) -> {
                bookingController.hideProgress();
                // State 5 is passed straight to the bottom sheet here.
                bottomSheetView.setState(5);
            });
        }, result -> bookingController.showProgress());
    }

    /**
     * A persona change restarts the heartbeat so the next heartbeat carries the new persona.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull Personas e) {
        LOGGER.debug("Persona changed, sending HB");
        resumeHeartbeat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent event) {
        rideController.updateProfilePaymentView(false, true, false);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        LOGGER.debug("LocaleChange: onConfigurationChanged");
        // drawerToggle is null until the drawer is set up, so configuration changes before that
        // are ignored here.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(aNewConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent aEvent) {
        RideProposal proposal = proposalController.getSelectedProposal();

        // resolveOrNull keeps a missing proposal or proposal type from throwing; the flag is then
        // false.
        boolean isMultiLeg = "multi_leg_public_transportation"
                .equals(ObjectUtils.resolveOrNull(() -> proposal.getProposal().getProposalType()));
        // There are three ways to confirm. Multi-leg or public transport with no WFR step gets a
        // route screen or a dialog. With no pre-booking step and no required expense code, the
        // ride is booked at once. A required expense code gets the code picker.
        if ((RideSupplier.PUBLIC_TRANSPORT.equals(selectedRideSupplier) && !proposalController.isPublicTransportWfrNeeded())
                || isMultiLeg) {
            if (isMultiLeg) {
                RiderAnalytics
                        .trackEvent(
                                new TransportShowRouteClickEvent(proposal.getRideCategoryLabel()));
                // Opens the route screen with request code 16, so the result must be matched
                // against 16.
                startSlideActivityForResult(MultilegRouteActivity.createIntent(this, proposal
                        .getProposal()
                        .getProposalUUID()), 16);
            } else {
                // The dialog is skipped while the activity is finishing or when no proposal is
                // selected.
                if (!isFinishing() && proposal != null) {
                    logBookingEvent("BookRide", new HashMap<String, String>() {{
                        Optional<Double> optionalOriginalPriceInDouble = ObjectUtils.resolve(
                                () -> proposal.getProposal().getRideInfo().getOriginalPrice().intValue() / 100.0);
                        if (optionalOriginalPriceInDouble.isPresent()) {
                            put("original_ride_cost", String.valueOf(optionalOriginalPriceInDouble.get()));
                        }
                        put("ride_cost", String.valueOf(proposal.getProposal().getRideInfo().getRideCost()));
                        put("ride_cost_currency", proposal.getCurrency());
                    }});
                    errorDialog2 =
                            new PublicTransportDialog(MapActivity.this,
                                    proposal.getProposal().getRideInfo().getPublicTransportInfo(),
                                    proposal.getProposal()
                                            .getRideInfo().getPickup().getLocation().getDescription(),
                                    new BaseSelectionDialog.PoiSelectionListener() {

                                        @Override
                                        public void onPoiSelected() {
                                            // Selecting and clearing a POI have the same effect:
                                            // the buttons are enabled again and the booking UI is
                                            // reset.
                                            getPickupDropoffButtonsController().enableButtons();
                                            resetBookingUi();

                                        }

                                        @Override
                                        public void onPoiCleared() {
                                            getPickupDropoffButtonsController().enableButtons();
                                            resetBookingUi();
                                        }
                                    });
                    errorDialog2.show();
                }

            }
        } else if (!proposalController.requiresPreBookingStep() && !getExpenseCodeController().isExpenseCodeRequired()) {
            // The buttons and proposal clicks are disabled before bookRide so the booking cannot
            // be sent twice. BookFlowErrorListener turns the top views back on after a failure.
            getPickupDropoffButtonsController().disableButtons();
            bookingInProgress2 = true;
            LOGGER.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
            showProgressLayout2();
            enableProposalClicks(false);

            bookRide();
        } else if (expenseController.isExpenseCodeRequired()) {
            // The expense code list is excluded from the animation while the proposals collapse.
            TransitionSet set = new AutoTransition();
            set.excludeTarget(R.id.rvExpenseCodes, true);

            TransitionManager.beginDelayedTransition(findViewById(R.id.rideFlowLayout), set);
            proposalController.collapseProposals();
            // Any booking in progress is cancelled before the expense code step is shown.
            cancelBooking();
            final ExpenseCode recentExpenseCode = recentExpenseCodeRepository.getRecentExpenseCode();
            // the recent expense code is reused only for the same origin and destination
            boolean isRequestTheSame = proposalController != null
                    && recentExpenseCode != null
                    && bookingController != null
                    && proposalController.getOriginLatLng() != null
                    && proposalController.getOriginLatLng().latitude == recentExpenseCode.getOrigin().latitude
                    && proposalController.getOriginLatLng().longitude == recentExpenseCode.getOrigin().longitude
                    && proposalController.getDestinationLatLng() != null
                    && proposalController.getDestinationLatLng().latitude == recentExpenseCode.getDestination().latitude
                    && proposalController.getDestinationLatLng().longitude == recentExpenseCode.getDestination().longitude;
            LOGGER.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);
            // null clears any earlier preselection, so an old code never carries over to a
            // different route.
            getExpenseCodeController().setPreselectedExpenseCode(isRequestTheSame ? recentExpenseCode : null);
            handleAddressSelection(ZoomType.ORIGIN_DESTINATION, false);
            // The map controller may be absent, in which case the camera is not refreshed.
            if (getGoogleMapController2() != null) {
                getGoogleMapController2().refreshCamera();
            }
        }
    }

}
