/*
 * Presents the in-ride screen and keeps it in step with heartbeat responses, tipping responses and
 * user taps. Each heartbeat enters through onLoaded, which stores the response and switches on the
 * ride status. For a boarded ride it refreshes markers, the fare meter, sharing options, the
 * dropoff header styling and the tip options. Tip taps are debounced through tippingHandler and
 * posted as IntegerPair events; the tipping response then comes back through onTippingResponse.
 * Fields such as rideDetailsResponse, rideZoomEnabled, driverId and customTipSelected carry state
 * between these callbacks, and onStop resets part of it.
 */
package via.rider.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import via.rider.ViaRiderApplication;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.ClickListener;
import via.rider.components.map.InRideView;
import via.rider.eventbus.event.ActiveStateEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.eventbus.event.ErrorEvent;
import via.rider.eventbus.event.InRideStartedEvent;
import via.rider.eventbus.event.IntegerPair;
import via.rider.eventbus.event.TripSupportRequestedEvent;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.ride.model.DropoffInfo;
import via.rider.frontend.ride.model.FareInfo;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.TipOption;
import via.rider.frontend.share.ShareContent2;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.listeners.BottomSheetCallback2;
import via.rider.listeners.InRideView2;
import via.rider.listeners.SharingConfigCallback;
import via.rider.listeners.TippingCallback;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.listeners.callbacks.TippingResponseCallback;
import via.rider.bus.HeartBeatManager;
import via.rider.bus.ShareConfigFetcher;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.DialogUtils;

public class InRidePresenter extends BasePresenter<InRideView> implements BooleanResultCallback, TippingResponseCallback, InRideView2 {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(InRidePresenter.class);
    /**
     * Restarted on every new meter value; when it runs out after 60 s without a change, the fare
     * animation starts.
     */
    private CountDownTimer fareTimer;
    /**
     * Last meter string shown; onFareUpdate compares against it so that an unchanged value does
     * not restart the timer.
     */
    private String fareMeter;
    private boolean fareTimerRunning = false;
    /**
     * Cleared by onLoaded while the ride is BOARDED and set again for any other status, including
     * when the response has no current ride details.
     */
    private boolean tippingAllowed = true;

    private Long rideId;
    private Long riderId;
    /**
     * Driver whose tips were last requested; onStop sets it to Long.MIN_VALUE so the next boarded
     * heartbeat always requests tips again.
     */
    private Long driverId;

    private TippingResponse tippingResponse;
    /**
     * Set when a debounced user choice is sent, so that the pre-selected response that follows
     * leaves the options open instead of collapsing them; onTippingResponse clears it.
     */
    private boolean customTipSelected = false;

    /**
     * Valid only during one onLoaded call, which resets it to false at the end, so
     * handleRideDetails shows the zoom button only for a heartbeat that asked for it.
     */
    private boolean rideZoomEnabled;
    /**
     * Last heartbeat, kept so refreshMarkers, onFailure and onTippingResponse can reapply its ride
     * details.
     */
    private HeartBeatResponse rideDetailsResponse;
    protected RideSupplier rideSupplier;
    private BottomSheetCallback2 inRideUi;
    /**
     * Built in a field initializer, so getContext() runs after the super constructor and before
     * the constructor body.
     */
    private final FeatureToggleRepository appConfig = new FeatureToggleRepository(getContext());

    public InRidePresenter(@NonNull InRideView view, @NonNull BottomSheetCallback2 inRideUi){
        super(view);

        this.inRideUi = inRideUi;

        // Lets the view report its bottom sheet state changes to the same callback that receives
        // the header styling.
        view.setBottomSheetStateLitener(inRideUi);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        setupButtonListeners();

        getView().setTippingListener(new TippingCallback() {
            @Override
            public void onTipChanged(@Nullable final Integer selectedIndex, final @Nullable Integer customCentsAmount, final @Nullable TipOption tip) {
                // Drops any selection still waiting out the debounce, so only the latest change
                // counts.
                tippingHandler.removeCallbacksAndMessages(null);
                // The subheader is updated at once, unlike the selection, which waits for the
                // debounce.
                getView().setTippingSubHeader(tip == null ? "" : tip.getSubtext());
                // A change with neither an index nor a custom amount only clears the pending
                // selection and the subheader.
                if (selectedIndex != null || customCentsAmount != null) {
                    tippingHandler.removeCallbacksAndMessages(null);
                    Bundle bundle = new Bundle();
                    if (selectedIndex != null) bundle.putInt("chosen_index", selectedIndex);
                    if (customCentsAmount != null) bundle.putInt("custom_cents_amount", customCentsAmount);
                    // The title travels with the message so the tap analytics can log the chosen
                    // option's text.
                    bundle.putString("text", tip.getTitle());
                    Message msg = Message.obtain();
                    // tippingHandler handles only messages whose what is 4 and ignores any other.
                    msg.what = 4;
                    msg.setData(bundle);

                    // debounce the selection before sending it
                    tippingHandler.sendMessageDelayed(msg, 500L);
                }
            }

            @Override
            public void onTippingExpanded(boolean hide) {
                // Tipping being expanded is announced as a visibility event with true;
                // handleRideDetails posts false.
                postEvent(new VisibilityEvent(true));
            }
        });
    }

   private boolean isTippingOptedOut(){
        // Reads the opt-out anew on each call, so a change takes effect on the next heartbeat or
        // tipping response.
        return new TippingOptOutRepository(getActivity()).isTippingOptedOut();
   }

    private void logTippingImpression(){
        // Logged each time a tipping response arrives while the tipping view is hidden, that is on
        // the first display.
        EventsLogger.logCustomProperty("tipping_view_impression", MParticle.EventType.Other, new HashMap<String, String>(){{
            // The status field always holds the BOARDED ordinal, not the live status, since
            // tipping is only offered on a boarded ride.
            put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
            put("expanded", getView().isTippingOpen() ? "True" : "False");
            put("ride_id", String.valueOf(rideId));
            put("ride_phase", "inride_screen");
            if (tippingResponse != null && tippingResponse.getTippingObjects() != null) {
                // The default index is logged whenever the options list exists; the titles are
                // added only when it has entries, e.g. "[10%, 15%, 20%]".
                put("default_tip_index", String.valueOf(tippingResponse.getChosenIndex()));
                if (!tippingResponse.getTippingObjects().isEmpty()) {
                    List<String> tipsList = new ArrayList<>();
                    for (TipOption tipOption : tippingResponse.getTippingObjects()) {
                        tipsList.add(tipOption.getTitle());
                    }
                    put("displayed_options", String.valueOf(tipsList));
                }
            }
        }});
    }

    /**
     * Built with the single-argument constructor, so it uses the looper of the thread that creates
     * the presenter; the debounced selection is handled there 500 ms after the last change.
     */
    private Handler tippingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 4 && msg.getData() != null) {
                // A missing key becomes null and a stored value falls back to Integer.MIN_VALUE,
                // which is then treated like a missing one.
                final Integer chosenIndex = (msg.getData().containsKey("chosen_index")) ? msg.getData().getInt("chosen_index", Integer.MIN_VALUE) : null;
                final Integer customCentsAmount = (msg.getData().containsKey("custom_cents_amount")) ? msg.getData().getInt("custom_cents_amount", Integer.MIN_VALUE) : null;
                // For example, index 2 with no custom amount passes; a bundle with neither value
                // is consumed and nothing is sent.
                if ((chosenIndex == null || chosenIndex == Integer.MIN_VALUE) && (customCentsAmount == null || customCentsAmount == Integer.MIN_VALUE)) {
                    return true;
                }
                customTipSelected = true;

                // The selection is posted before logging; chosenIndex may be null when only a
                // custom amount was entered, and the log then records "null".
                sendTippingSelection(chosenIndex, customCentsAmount);

                EventsLogger.logCustomProperty("tipping_view_option_tap", MParticle.EventType.Other, new HashMap<String, String>(){{
                    put("ride_id", String.valueOf(rideId));
                    put("selected_index", String.valueOf(chosenIndex));
                    put("value", msg.getData().getString("text", ""));
                    put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
                    // The drawer state reflects whether the view reports its newsfeed as enabled,
                    // not the bottom sheet state.
                    put("drawer_state", getView().isTaboolaEnabled() ? "opened" : "closed");
                }});
            }
            return true;
        }
    });

    private void setupButtonListeners(){
        getView().setFareInfoButtonClickListener(new ClickListener() {
            @Override
            public void onClicked(final View view) {
                // Disables the button for one second so a double tap posts only one duration
                // event.
                view.setClickable(false);
                ActivityUtil.scheduleOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);
                // The duration request carries the rider id from the last heartbeat, which is null
                // before any heartbeat has supplied ride info.
                postEvent(new DurationEvent(riderId));
            }
        });

        getView().setInRideSupportButtonClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Both support buttons check connectivity first and show the connection dialog
                // instead when offline.
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    getActivity().startActivity(SupportCenterActivity.createIntent(getActivity()));
                } else {
                    DialogUtils.showConnectionDialog((Activity) getView().getContext());
                }
            }
        });

        getView().setTripSupportButtonClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    postEvent(new TripSupportRequestedEvent());
                } else {
                    DialogUtils.showConnectionDialog((Activity) getView().getContext());
                }
            }
        });
    }

    private void startFareTimer(){
        // Cancels a running countdown so two timers never race to start the animation.
        if (fareTimerRunning) {
            if (fareTimer != null) {
                LOGGER.debug("FARE_TIMER, cancel");
                fareTimer.cancel();
            }
            fareTimerRunning = false;
        }

        fareTimer = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LOGGER.debug("FARE_TIMER, showFareProgress");
                // Cleared before the animation starts so the next startFareTimer does not try to
                // cancel a finished timer.
                fareTimerRunning = false;
                getView().startFareAnimation();
            }
        };

        fareTimerRunning = true;
        LOGGER.debug("FARE_TIMER, start");
        fareTimer.start();
    }

    private void loadSharingOptions(){
        // Without credentials no share configuration is requested and the sharing view is left as
        // it was.
        if(!getCredentials().isPresent()){
            return ;
        }

        ShareConfigFetcher fetcher = new ShareConfigFetcher();
        fetcher.fetchShareConfiguration((ViaRiderActivity) getView().getContext(), getCredentials().get(), false, new SharingConfigCallback() {
            @Override
            public void onConfigLoaded(SharingOptionsResponse response) {
                List<ShareContent2> inRideSharingOptions = response.getInRideSharingOptions();
                // The options are handed to the view even when empty, but the view is made visible
                // only when there is at least one.
                setSharingOptions2(inRideSharingOptions);
                if(!ListUtils.isEmpty(inRideSharingOptions)){
                    LOGGER.info("Sharing Manager is ready. Show spread the love view");
                    if(!getView().isSpreadLoveVisible()) {
                       getView().setSpreadLoveVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onConfigFailed(Throwable error) {
                // A failed fetch hides the sharing view.
                getView().setSpreadLoveVisibility(View.GONE);
                LOGGER.info("Error getting share config. Move BMR to bottom");
            }
        });
    }

    protected void setTippingVisible2(boolean visible){
        getView().setTippingVisible(visible);
    }

    @Override
    public boolean isTippingAllowed(){
        return tippingAllowed;
    }

    @Override
    public void onStop() {
        // Notifies the screen UI first, then hides the keyboard only while the screen is shown, so
        // the hide runs before super.onStop changes that state.
        inRideUi.onInRideClosed();
        if(isShown()) {
            KeyboardUtils.hideKeyboard(getView().getContext());
        }
        getView().setTripSupportButtonVisibility(View.GONE);
        super.onStop();
        // Reports the in-ride screen as inactive; onResume reports it active again.
        ViaRiderApplication.getInstance().getServiceComponent().post(new ActiveStateEvent(false));
        driverId = Long.MIN_VALUE;
        getView().resetToInitialState();
        // Removes any pending debounced tip so no selection is sent after the screen stops.
        tippingHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingError(@NonNull ErrorEvent event) {
        getView().showTippingError(event.getError());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViaRiderApplication.getInstance().getServiceComponent().post(new ActiveStateEvent(true));
        // Takes the trip support config from the current ride details held by HeartBeatManager
        // rather than from rideDetailsResponse.
        getView().setTripSupportButtonConfig(HeartBeatManager.getInstance().getCurrentRideDetails().getTripSupport());
    }

    /* ------------------------ UI API ------------------------ */

    public boolean isBottomSheetExpanded(){
        // 3 is the expanded bottom sheet state
        return isShown() && getView().getBottomSheetState() == 3;
    }

    public void collapseBottomSheet() {
        getView().expandTipping();
    }

    public int getBottomOverlayHeight(){
        // For example a bottom view of 200 px, a meter of 48 px and a support button of 56 px give
        // an overlay of 304 px.
        return getView().getBottomViewHeight() + getView().getPersonalMeterHeight() + getView().getSupportButtonHeight();
    }

    public int getTopPadding(){
        LOGGER.debug("IN_RIDE, topPadding = " + getView().getTopViewHeight());
        return getView().getTopViewHeight();
    }

    /**
     * Reapplies the last heartbeat's ride details, for example after the map left zoom mode.
     */
    public void refreshMarkers() {
        if (rideDetailsResponse != null) {
            // Goes through handleRideDetails, so sharing options are fetched again and fare state
            // is reapplied.
            handleRideDetails(rideDetailsResponse.getCurrentRideDetails());
        }
    }

    public void hideFareSection(){
        getView().hidePersonalMeter();
    }

    /* ------------------------ Callbacks ------------------------ */

    @Override
    public void onFailure(APIError error) {
        // On a tipping failure the tipping view is reset and the last ride details are reapplied
        // so the rest of the screen stays current.
        LOGGER.debug("Tipping error: " + error);
        if(!getView().isTippingViewVisible()){
            setTippingVisible2(false);
            getView().showTipping();
        }
        if(rideDetailsResponse != null) {
            handleRideDetails(rideDetailsResponse.getCurrentRideDetails());
        }
    }

    public void setTippingAllowed(boolean allowed){
        this.tippingAllowed = allowed;
    }

    @Override
    public void onLoaded(EnjoyTheRideStringsResponse response) {
        getView().setSpreadLoveText(response.getSpreadTheLoveBoxHeader(), response.getSpreadTheLoveBoxSubHeader());
    }

    @Override
    public void onLoaded(HeartBeatResponse rideDetailsResponse, boolean rideZoomEnabled) {
        this.rideDetailsResponse = rideDetailsResponse;
        this.rideZoomEnabled = rideZoomEnabled;

        // May be null; every later use of it is guarded.
        RideStatusInfo rideStatusInfo = this.rideDetailsResponse.getCurrentRideDetails();

        if (rideStatusInfo != null && rideStatusInfo.getRideStatus() == RideStatus.BOARDED) {
            tippingAllowed = false;
        } else {
            tippingAllowed = true;
        }

        // Stored before handleRideDetails runs, since that method and the fare logic read it.
        rideSupplier = this.rideDetailsResponse.getRideSupplier();

        RideInfo rideInfo = null;
        if(rideStatusInfo != null){
            // rideId is taken from the status info, while riderId needs the nested ride info and
            // keeps its old value when that is absent.
            rideId = rideStatusInfo.getRideId();
            if(rideStatusInfo.getRideInfo() != null){
                rideInfo = rideStatusInfo.getRideInfo();
                riderId = rideInfo.getRiderId();
            }
        }

        getView().setTripSupportButtonConfig(rideDetailsResponse.getTripSupport());

        // While a pending ride is still searching for a driver or has none, the current ride is
        // left unchanged and only the zoom flag is cleared below.
        if (this.rideDetailsResponse.getPendingRideStatus() != null
                && (this.rideDetailsResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)
                || (this.rideDetailsResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)))) {

        } else if (this.rideDetailsResponse != null
                && rideStatusInfo != null
                && rideStatusInfo.getRideStatus() != null) {

            switch (rideStatusInfo.getRideStatus()) {

                case BOARDED:

                    handleRideDetails(rideStatusInfo);

                    // The dropoff config is applied only for a boarded ride.
                    applyDropoffConfig(rideDetailsResponse.getTaboolaNewsfeedConfig());

                    // Tips are offered only when the ride asks for them and the rider has not
                    // opted out; otherwise the tipping view is hidden.
                    if (rideInfo != null && rideInfo.isShowTipping() && !isTippingOptedOut()) {
                        // Tips are requested again when the driver changes, the driver id is
                        // missing or the view is hidden; posting an empty selection asks for the
                        // current options.
                        if(rideInfo.getDriverId() == null || !rideInfo.getDriverId().equals(driverId) || !getView().isTippingViewVisible()) { //should refresh data
                            driverId = rideInfo.getDriverId();
                            sendTippingSelection(null, null);
                        }

                        // The driver photo is shown only when a non-empty image link exists.
                        if(rideInfo.getDriverInfo() != null && !TextUtils.isEmpty(rideInfo.getDriverInfo().getImageLink())){
                            getView().loadDriverPhoto(rideInfo.getDriverInfo().getImageLink());
                            getView().setDriverPhotoVisibility(View.VISIBLE);
                        } else {
                            getView().setDriverPhotoVisibility(View.GONE);
                        }
                    } else {
                        setTippingVisible2(false);
                    }

                    getView().setInRideSupportButtonVisibility(appConfig.showSupportShortcutInRide()? View.VISIBLE : View.GONE);

                    break;

                case NO_SHOW:
                case CANCELLED:
                case PICKUP_MISSED:
                    // For an ended ride the screen is closed only when the heartbeat enabled zoom
                    // mode; onStop then runs its full reset.
                    if(rideZoomEnabled){
                        getView().showTipping();
                        getView().setTippingSubHeader("");
                        onStop();
                    }

                    break;

                default:
                    break;
            }
        } else {
            getView().setTippingSubHeader("");
        }

        // Reset at the end so the next heartbeat starts without zoom unless it asks for it again.
        this.rideZoomEnabled = false;
    }

    private void handleRideDetails(RideStatusInfo rideStatusInfo){
        // Only shows the zoom button; it is never hidden here.
        if(rideZoomEnabled){
            getView().setInRideZoomModeButtonVisibility(View.VISIBLE);
        }

        getView().setRideSupplier(rideSupplier);
        // Called on each pass, so every heartbeat or tipping response that reaches here triggers a
        // new share configuration fetch.
        loadSharingOptions();

        if(rideStatusInfo != null && rideStatusInfo.getRideInfo() != null) {
            // The first ride details after the screen was hidden bring it back through onResume
            // and announce that the ride started.
            if(!isShown()) {
                onResume();
                postEvent(new InRideStartedEvent());
            }

            postEvent(new VisibilityEvent(false));

            // The personal meter is shown only for a shared taxi that has meter data; every other
            // case hides it.
            if(rideSupplier == RideSupplier.SHARED_TAXI && rideStatusInfo.getRideInfo().getPersonalMeter() != null){
                 onFareUpdate(rideStatusInfo.getRideInfo().getPersonalMeter());
            } else {
                hideFareSection();
            }
        }
    }

    private void setSharingOptions2(List<ShareContent2> options) {
        (getView()).setSharingOptions(options);
    }

    @Override
    public void onTippingResponse(TippingResponse tippingResponse) {
        LOGGER.debug("Tipping response: " + tippingResponse);
        this.tippingResponse = tippingResponse;

        // A null response or an opt-out hides tipping, and the ride details are still reapplied
        // below.
        if (tippingResponse != null && !isTippingOptedOut()) {
            if (!getView().isTippingViewVisible()) {
                logTippingImpression();
            }

            // An empty currency falls back to the app's default tip currency string.
            getView().setTippingCurrency(TextUtils.isEmpty(tippingResponse.getCurrency()) ? getContext().getString(R.string.custom_tip_default_currency) : tippingResponse.getCurrency());

            getView().setRideSupplier(rideSupplier);
            List<TipOption> options = tippingResponse.getTippingObjects();
            if (tippingResponse.getManualTippingObject() != null) {
                // The manual tip option is appended to the response's own list, so it is shown as
                // the last entry.
                options.add(tippingResponse.getManualTippingObject());
            }

            // The bound check keeps the subheader lookup inside the list, for example index 3 with
            // three options is skipped.
            if(tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null && tippingResponse.getChosenIndex() < options.size()){
                getView().setTippingSubHeader(options.get(tippingResponse.getChosenIndex()).getSubtext());
            }

            (getView()).setTippingOptions(options);

            // A pre-selected index selects that option and collapses the options unless the user
            // had just chosen a tip; without a pre-selection tipping is hidden.
            if (tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null) {
                getView().selectTipOption(tippingResponse.getChosenIndex());
                if (!customTipSelected) {
                    getView().hideTippingOptions();
                }
                customTipSelected = false;
            } else {
                getView().hideTipping();
            }

            getView().setTippingHeader(tippingResponse.getTitle());

            setTippingVisible2(true);

        } else {
            setTippingVisible2(false);
        }

        if(rideDetailsResponse != null) {
            handleRideDetails(rideDetailsResponse.getCurrentRideDetails());
        }
    }

    protected void sendTippingSelection(@Nullable Integer chosenIndex, @Nullable Integer customCents) {
        // Both values are posted unchanged and may be null; a pair of nulls is used to ask for
        // fresh tip options.
        postEvent(new IntegerPair(chosenIndex, customCents));
    }

    public void applyDropoffConfig(@Nullable DropoffInfo dropoffConfig) {
        // The view receives the config even when null; only the header styling below needs a
        // non-null one.
        getView().setTaboolaConfig(dropoffConfig);

        if (dropoffConfig != null) {
            inRideUi.setInRideHeaderText(dropoffConfig.getDropoffHeader());
            inRideUi.setInRideSubHeaderText(dropoffConfig.getDropoffSubHeader());
            // Approaching the dropoff switches to the accent background with white, bolder text
            // and hides the icon; otherwise a white background with dark, lighter text is used.
            boolean zoomedIn = dropoffConfig.isApproachingDropoff();

            inRideUi.setInRideViewBackgroundColor(zoomedIn? R.color.colorAccent : R.color.white);
            inRideUi.setInRideDoIconVisibility(zoomedIn? View.GONE : View.VISIBLE);
            inRideUi.setInRideMenuIconColor(zoomedIn? R.color.white : R.color.colorPrimary);
            inRideUi.setInRideHeaderTextColor(zoomedIn? R.color.white : R.color.colorAccent);
            inRideUi.setInRideHeaderTextFont(zoomedIn ? R.string.typeface_bold : R.string.typeface_medium);
            inRideUi.setInRideSubHeaderTextColor(zoomedIn ? R.color.white : R.color.main_dark_color);
            inRideUi.setInRideSubHeaderTextFont(zoomedIn ? R.string.typeface_regular : R.string.typeface_light);
        }
    }

    public void onFareUpdate(FareInfo fare) {
        if (!getView().isPersonalMeterVisible()) {
            getView().showPersonalMeter();
        }
        // Meter and currency are updated on every call, even when the value has not changed.
        getView().setPersonalMeter(fare.getMeter());
        getView().setCurrency(fare.getCurrency());

        // A first value or a changed one, e.g. "12.50" after "11.00", restarts the minute and
        // stops any running animation; a repeat of "12.50" leaves both alone.
        if (TextUtils.isEmpty(fareMeter) || !fareMeter.equals(fare.getMeter())) {
            LOGGER.debug("FARE_TIMER, new value, start");
            fareMeter = fare.getMeter();
            startFareTimer();
            getView().stopFareAnimation();
        }
    }

    public void setBottomSheetState2(int state){
        getView().setBottomSheetState(state);
    }

    @Override
    protected boolean isSupportedScreen(){
        // Always true, so this presenter reports every screen as supported.
        return true;
    }

    /**
     * Failures loading the spread-the-love strings are ignored and the view keeps its current
     * text.
     */
    @Override
    public void onEnjoyTheRideStringsFailure(APIError error) {

    }

    /**
     * This failure callback is ignored.
     */
    @Override
    public void onFailure3(APIError error) {

    }
}
