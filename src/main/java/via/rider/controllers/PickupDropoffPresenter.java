/*
 * Presenter for the pickup and dropoff address bar. It keeps the booking stage (pickup state,
 * dropoff state and the stop being edited) and turns clicks on the bar's rows into event-bus posts
 * whose payload depends on that stage. It also runs the email-verification banner: a refresh click
 * posts a refresh event, disables the button and starts a five-second timer that checks the cached
 * account for a verified email each second. Heartbeat responses can reset the views after a
 * no-show or clear the searched-address history. Many public methods are aliases that forward to
 * the same view calls or setters.
 */
package via.rider.controllers;

import android.animation.AnimatorListenerAdapter;
import android.location.Address;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.transition.TransitionListenerAdapter;

import com.google.android.gms.common.api.GoogleApiClient;

import dc.micro_transit.R;

import java.util.ArrayList;

import via.rider.ViaRiderApplication;
import via.rider.components.ClickListener;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.eventbus.event.BooleanEvent;
import via.rider.eventbus.event.ControllerHolder;
import via.rider.eventbus.event.EnabledFlag;
import via.rider.eventbus.event.LocationLabelEvent;
import via.rider.eventbus.event.PickupEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.model.StopType;
import via.rider.listeners.AddressViewContract;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.callbacks.SuccessFailureCallbackD;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.SearchedAddressRepository;

public class PickupDropoffPresenter extends BaseViewController<PickupDropoffAddressView> implements PickupDropoffAddressView.AddressListener,
        BooleanResultCallback, SuccessFailureCallbackD {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(PickupDropoffPresenter.class);

    public enum DropoffState {DROPOFF_NOT_SET, DROPOFF_RESET, DROPOFF_SET}

    public enum PickupState {PICKUP_SET, PICKUP_NOT_SET}

    /**
     * Pickup and dropoff both start unset; other components change them through the setters.
     */
    private PickupState pickupState = PickupState.PICKUP_NOT_SET;
    private DropoffState dropoffState = DropoffState.DROPOFF_NOT_SET;

    /**
     * The stop being edited. getCurrentAddressType instead derives the stop from pickupState, so
     * the two can differ.
     */
    private StopType addressType = StopType.PICKUP;
    /**
     * Set only by setAddressType, from the addressType value it replaces.
     */
    private AddressType previousAddressType = AddressType.PICKUP;
    /**
     * When true, clicks on the pickup row in the PICKUP_SET state are ignored.
     */
    private boolean pickupEnabled = false;
    private boolean proposalShown;
    private boolean rideRequestPending;
    private boolean autoUpdate;
    private boolean autocompleteZoomMode;
    private boolean inServiceArea;
    private int selectedPosition;
    private int step;

    private SearchedAddressRepository searchedAddressRepository;
    private FavoritesAddressRepository favoritesAddressRepository;

    /**
     * Consumes Enter key-down events by returning true, so Android does not pass them on to the
     * address fields. Key-up events and other keys return false and are handled as usual.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                return true;
            }
            return false;
        }
    };

    public PickupDropoffPresenter(PickupDropoffAddressView view, GoogleApiClient mGoogleApiClient) {
        // super(view) must run first, since everything below uses getView and getContext.
        super(view);
        new FeatureToggleRepository(getContext());
        searchedAddressRepository = new SearchedAddressRepository();
        favoritesAddressRepository = FavoritesAddressRepository.getInstance();
        setupViewListeners();
        // The default texts go through the setters, so a LocationLabelEvent for each stop is
        // posted during construction, after the click listeners are set up.
        setPickupAddress2(getView().getResources().getString(R.string.pickup_default_address));
        setDropoffAddressText(getView().getResources().getString(R.string.dropoff_default_address));
    }

    /**
     * Stays null until the first refresh-email click; each click creates and starts a new timer.
     */
    private CountDownTimer refreshEmailTimer;
    /**
     * Only read and written through isEmailRefreshAllowed and setCanRefresh.
     */
    private boolean canRefresh;

    public AddressViewContract getAddressView2() {
        return getView();
    }

    public void handleEmailVerified() {
        getView().hideEmailWarning();
    }

    public boolean isAddressBarBusy() {
        return getView().isAddressBarBusy();
    }

    public boolean isDropoffSet() {
        // DROPOFF_RESET counts as set, so only DROPOFF_NOT_SET makes this false.
        return (dropoffState == DropoffState.DROPOFF_RESET || dropoffState == DropoffState.DROPOFF_SET);
    }

    public boolean isPickupBusy() {
        return getView().isPickupBusy();
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public boolean isEmailRefreshAllowed() {
        return canRefresh;
    }

    public boolean isAddressEditing() {
        return getView().isAddressViewVisible();
    }

    public void postSearchResetEvent() {
        postEvent(new PickupEvent());
    }

    /**
     * Resets views, hides the dropoff row, switches both icons to edit, posts a PickupEvent, and
     * only then marks pickup as unset. dropoffState is left unchanged.
     */
    public void resetPickupDropoff() {
        resetViews();
        setDescribeDropoffVisibility2(View.GONE);
        setPickupImageEditable(true);
        setDropoffImageEditable(true);
        postSearchResetEvent();
        setPickupState(PickupState.PICKUP_NOT_SET);
    }

    public void showAddressTypeSelector() {
        getView().focusInput(addressType);
    }
    public void hideAddressTypeSelector() {
        getView().animateClose(addressType, new AnimatorListenerAdapter() {
        });
    }

    private void startRefreshEmailTimer() {
        // Runs for 5000 ms with a tick each 1000 ms. Once the email is verified it cancels itself,
        // so onFinish does not run and the refresh button is left disabled. If the email is never
        // verified, onFinish re-enables the button after about five seconds.
        refreshEmailTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Reads the account already held by the data component; no request is made here.
                AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccount();
                if (accountResponse != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
                    if (VerificationState.VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                        cancelRefreshEmailTimer();
                        handleEmailVerified();
                    }
                }
            }

            @Override
            public void onFinish() {
                LOGGER.debug("BOOK_FLOW, countdown timer finished");
                getView().setRefreshEmailVerificationButtonEnabled(true);
            }
        }.start();
    }

    protected void setupViewListeners() {
        // Clicking the dropoff row posts the current DropoffState value itself as the event. The
        // click is ignored while the bar is busy.
        getView().setOnDescribeDropoffClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!getView().isAddressBarBusy()) {
                    EventsLogger.logCustomEvent("do_address_bar_click");
                    postEvent(dropoffState);
                }
            }
        });

        getView().setOnDescribePickupClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The BooleanEvent(false) is posted before the busy check, so it goes out even
                // when the click is otherwise ignored.
                ViaRiderApplication.getInstance().getServiceComponent().post(new BooleanEvent(false));
                if (!getView().isAddressBarBusy()) {
                    switch (pickupState) {
                        // With pickup unset, the click asks listeners to handle the pickup stage.
                        // With pickup set, it posts the PICKUP_SET holder, unless pickupEnabled is
                        // true, in which case it returns without posting.
                        case PICKUP_NOT_SET: {
                            EventsLogger.logCustomProperty("pu_address_bar_click", "ride_phase", "set_pu");
                            postEvent(new ControllerHolder(PickupState.PICKUP_NOT_SET));
                            break;
                        }
                        case PICKUP_SET: {
                            if (isPickupEnabled()) {
                                return;
                            }
                            EventsLogger.logCustomProperty("pu_address_bar_click", "ride_phase", "set_do");
                            postEvent(new ControllerHolder(PickupState.PICKUP_SET));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });

        getView().setPickupEtKeyListener(enterKeyListener);
        getView().setDropoffEtKeyListener(enterKeyListener);
        // Disabling the button before starting the timer keeps further refresh clicks out until
        // the timer finishes.
        getView().setRefreshEmailClickListener(view -> {
            postEvent(new RefreshEmailEvent());
            getView().setRefreshEmailVerificationButtonEnabled(false);
            startRefreshEmailTimer();
        });
    }

    public void clearAddressFields() {
        getView().clearAddressFields();
    }

    public void setPickupAddress2(@Nullable String address) {
        // A null or empty address is ignored, with no view change and no event.
        if (!TextUtils.isEmpty(address)) {
            getView().setPickupAddress(address);
            postEvent(new LocationLabelEvent(StopType.PICKUP, address));
        }
    }

    public void setCanRefresh(boolean flag) {
        canRefresh = flag;
    }

    public void setCategoryIconEnabled2(boolean must) {
        getView().setCategoryIconEnabled(must);
    }

    public void setDropoffImageEditable(boolean editable) {
        // Editable shows the edit icon and non-editable shows the search icon; the pickup setter
        // below follows the same rule.
        getView().setDropoffLeftImage(editable ? R.drawable.ic_do_edit : R.drawable.ic_do_search);
    }

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public void setPickupImageEditable(boolean editable) {
        getView().setPickupLeftImage(editable ? R.drawable.ic_pu_edit : R.drawable.ic_pu_search);
    }

    public void setAddressEditable(boolean enable)
    {
        getView().setAddressEditable(enable, addressType);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    public void cancelRefreshEmailTimer() {
        // Does nothing before the first refresh click, because the timer is still null.
        if (refreshEmailTimer != null) {
            LOGGER.debug("BOOK_FLOW, cancelRefreshEmailVerificationTimer");
            refreshEmailTimer.cancel();
        }
    }

    public void disableViewClicks2() {
        LOGGER.debug("DISABLED PICKUP BUTTON: disableViewClicks()");
        getView().disableDescribeClicks();
    }

    public void enableViewClicks2() {
        LOGGER.debug("DISABLED PICKUP BUTTON: enableViewClicks()");
        getView().enableDescribeClicks();
    }

    public StopType getCurrentAddressType(){
        // Derived from pickupState: unset pickup means the pickup stage, and anything else means
        // the dropoff stage.
        return pickupState.equals(PickupState.PICKUP_NOT_SET)?StopType.PICKUP:StopType.DROPOFF;
    }

    public StopType getAddressType() {
        return addressType;
    }

    public String getDropoffAddress2() {
        return getView().getDropoffAddress();
    }

    public int getDropoffViewHeight2() {
        return getView().getDropoffViewHeight();
    }

    public String getPickupAddress2() {
        return getView().getPickupAddress();
    }

    public int getPickupViewHeight2() {
        return getView().getPickupViewHeight();
    }

    public PickupState getPickupState() {
        return pickupState;
    }

    public void setPickupAddressTitle2(@StringRes int title) {
        getView().setPickupAddressTitle(title);
    }

    public void setEmailVerificationWarning(String text) {
        getView().setEmailVerificationWarningText(text);
    }

    public void setDropoffAddressText(@Nullable String address)
    {
        if (!TextUtils.isEmpty(address)) {
            getView().setDropoffAddress(address);
            postEvent(new LocationLabelEvent(StopType.DROPOFF, address));
        }
    }

    public void setDescribeDropoffVisibility2(int visibility) {
        getView().setDescribeDropoffVisibility(visibility);
    }


    public void setPickupState(@NonNull PickupState s) {
        pickupState = s;
    }

    /**
     * Only DROPOFF_NOT_SET posts EnabledFlag(false); DROPOFF_RESET and DROPOFF_SET both post true.
     */
    public void setDropoffState(@NonNull DropoffState dropoffState) {
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to " + dropoffState.name());
        this.dropoffState = dropoffState;

        if (this.dropoffState == DropoffState.DROPOFF_NOT_SET) {
            postEvent(new EnabledFlag(false));
        } else {
            postEvent(new EnabledFlag(true));
        }
    }

    @Override
    public void onFailure3(APIError apiError) {

    }

    @Override
    public void onCancellationFeedbackFailure(APIError apiError) {

    }

    @Override
    public void onLoaded(CancellationFeedbackResponse response) {

    }

    @Override
    public void onLoaded(HeartBeatResponse response, boolean isLastResponse) {
        // While the pending ride is searching for a driver or has none available, the response is
        // ignored completely.
        if ((response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER))
                || (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
            return; // nothing to reset while a driver is still being searched for
        }

        // The ride status is acted on only for the last response of a batch; a NO_SHOW status
        // resets the views and any other status does nothing.
        if (response != null && response.getCurrentRideDetails() != null &&
                response.getCurrentRideDetails().getRideStatus() != null && isLastResponse) {
            RideStatus rideStatus = response.getCurrentRideDetails().getRideStatus();

            switch (rideStatus) {
                case NO_SHOW: {
                    resetViews();
                    break;
                }
                default:
                    break;
            }
        } else if (response.getFeedbackRide() != null) {
            searchedAddressRepository.clear();
        }
    }

    public void setAddressType(@NonNull StopType addressType) {
        // Records the replaced type, with anything other than PICKUP recorded as DROPOFF. For
        // example, going from PICKUP to DROPOFF leaves previous as PICKUP; calling DROPOFF again
        // sets previous to DROPOFF.
        previousAddressType = this.addressType == StopType.PICKUP ? AddressType.PICKUP : AddressType.DROPOFF;
        this.addressType = addressType;
    }

    public void onAddressTextChanged(Editable s)
    {
        // The clear button shows only while the edited field has text, for whichever stop is being
        // edited.
        if (addressType == StopType.PICKUP) {
            getView().setClearPickupVisibility(s.length()!=0? View.VISIBLE: View.GONE);
        } else {
            getView().setClearDropoffVisibility(s.length()!=0? View.VISIBLE: View.GONE);
        }
    }

    public void saveRecentAddresses(ArrayList<Address> selectedAddress) {
        // The stop is chosen from pickupState, not from addressType. The view's current address
        // for that stop is stored along with the selected addresses.
        if (getCurrentAddressType().equals(StopType.PICKUP))
            searchedAddressRepository.updatePickupAddress(getAddressView2().getAddress(StopType.PICKUP), selectedAddress);
        else
            searchedAddressRepository.updateDropoffAddress(getAddressView2().getAddress(StopType.DROPOFF), selectedAddress);
    }

    public void addTransitionListener(TransitionListenerAdapter listener) {
        getView().setWarningTransitionListener(listener);
    }

    public void setStopType(@NonNull StopType stopType) {
        // Same as setActiveStopType: both also update previousAddressType.
        setAddressType(stopType);
    }

    public void setActiveStopType(@NonNull StopType stopType) {
        setAddressType(stopType);
    }

    /**
     * The type the rider edited before the last setAddressType call.
     */
    public AddressType getPreviousAddressType() {
        return previousAddressType;
    }

    public String getPickupAddress() {
        return getPickupAddress2();
    }

    public String getDropoffAddress() {
        return getDropoffAddress2();
    }

    public void setPickupAddress(@Nullable String address) {
        setPickupAddress2(address);
    }

    public void setDropoffAddress(@Nullable String address) {
        setDropoffAddressText(address);
    }

    public void setDestinationText(@Nullable String address) {
        setDropoffAddressText(address);
    }

    /**
     * Sets the text of whichever stop is being edited.
     */
    public void setAddress(@Nullable String address) {
        // Any type other than PICKUP writes the dropoff text and posts the dropoff label event.
        if (addressType == StopType.PICKUP) {
            setPickupAddress2(address);
        } else {
            setDropoffAddressText(address);
        }
    }

    public boolean isAddressSet() {
        // Reflects only the dropoff state; pickup is not checked.
        return isDropoffSet();
    }

    public boolean isActive() {
        return isAddressEditing();
    }

    public boolean isEditing() {
        return isAddressEditing();
    }

    public boolean isSearchOpen() {
        return isAddressEditing();
    }

    public boolean isShown() {
        return getView().isShown();
    }

    public boolean isDropoffSelected() {
        return addressType == StopType.DROPOFF;
    }

    public boolean isPickupStage() {
        return getCurrentAddressType() == StopType.PICKUP;
    }

    /**
     * Dropoff suggestions are due once pickup is set and no dropoff is chosen yet.
     */
    public boolean shouldShowDropoffSuggestions() {
        // For example, pickup set with dropoff DROPOFF_NOT_SET gives true, while DROPOFF_RESET
        // gives false because it counts as set.
        return pickupState == PickupState.PICKUP_SET && !isDropoffSet();
    }

    public boolean isExpanded() {
        return getView().isDropoffDescribeVisible();
    }

    /**
     * Enabling dropoff shows the dropoff row under the pickup row.
     */
    public void setDropoffEnabled(boolean enabled) {
        // Visibility is either VISIBLE or GONE, so a hidden dropoff row takes no layout space.
        setDescribeDropoffVisibility2(enabled ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        getView().setSearchAddressProgressVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isEmailBannerShown() {
        return getView().isEmailWarningVisible();
    }

    public void showEmailVerificationBanner() {
        getView().refreshEmailVerification();
    }

    public void showTopView() {
        getView().setVisibility(View.VISIBLE);
    }

    public void showToast(@StringRes int text) {
        // Uses the short duration and the presenter's context, so it appears only while that
        // context is alive.
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public boolean isProposalShown() {
        return proposalShown;
    }

    public void setProposalShown(boolean proposalShown) {
        this.proposalShown = proposalShown;
    }

    public boolean isRideRequestPending() {
        return rideRequestPending;
    }

    public void setRequestInProgress(boolean inProgress) {
        // Backs isRideRequestPending; callers must clear it themselves when the request ends.
        rideRequestPending = inProgress;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setAutocompleteZoomMode(boolean autocompleteZoomMode) {
        this.autocompleteZoomMode = autocompleteZoomMode;
    }

    public void setInServiceArea(boolean inServiceArea) {
        this.inServiceArea = inServiceArea;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
