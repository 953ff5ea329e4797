/*
 * Shows the rider's upcoming prescheduled rides and recurring series in a list, with a calendar
 * that filters them by day, and lets the rider cancel or edit them. From onStart until onStop a
 * single-thread scheduler runs a refresh once a minute on the main thread. Each refresh sends a
 * heartbeat to learn about any current ride and then loads the journeys list. The result is merged
 * with any rides passed in the launching intent and handed to the adapter, and the empty-state
 * texts and the title are updated. Cancels and edits go through the adapter's RideActionListener
 * callbacks, and edits come back through onActivityResult.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.adapter.PrescheduledRidesAdapter;
import via.rider.bus.HeartBeatManager;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.EditSeriesDialog;
import via.rider.eventbus.event.ClearEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.MyNextJourneysRequest;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.CalendarDayClickListener;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DialogUtils;

/**
 * Acts as the click, checkbox, calendar-day and adapter ride-action listener for its own views, so
 * all UI callbacks come back to this instance.
 */
public class MyNextJourneysActivity extends BaseToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CalendarDayClickListener, PrescheduledRidesAdapter.RideActionListener {
    private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);
    private LinearLayout allRidesContainer;
    private CheckBox allRidesCheckBox;
    private RidesCalendar calendar;
    private LinearLayout contentLayout;
    private PrescheduledRidesAdapter adapter;
    private View bottomShadow;
    private CustomTextView screenTitle;
    private CustomTextView toolbarTryItOut;
    private LinearLayout emptyContainer;
    private RecyclerView ridesList;
    private LinearLayoutManager layoutManager;
    private CustomTextView schedulerMessage;
    private CustomTextView tryItOutView;

    private CustomTextView schedulerHeader;

    private LinearLayout dayRidesContainer;
    private CheckBox dayRidesCheckBox;
    /**
     * Date from the EXTRA_DATE intent extra. It is handed to the adapter only when the adapter is
     * first created, and then cleared.
     */
    private Date pickupDate;
    /**
     * Stays true after pickupDate is cleared, so the calendar keeps getting told that a date was
     * supplied at launch.
     */
    private boolean hasPickupDate;
    private RelativeLayout progressLayout;
    /**
     * One worker thread is enough, because it only posts each refresh to the main thread.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture updateTask;
    /**
     * Set true in onStart, so only the first request after a start covers the content with the
     * progress layout. Later periodic refreshes run without it.
     */
    private boolean showLoading = true;
    private CustomTextView pricingMessage;
    private LinearLayout bottomContainer;
    private View bottomFade;
    private RideProposalRepository rideProposalRepository;

    public static final int REQUEST_CODE_PICKUP_TIME = 13;

    private static final String EXTRA_PRE_SCHEDULE_SERIES = "via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA";

    private static final String EXTRA_PRE_SCHEDULE_RIDES = "via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA";

    private static final String EXTRA_DATE = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";

    public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";


    private static final String EXTRA_DEFAULT_TIME = "via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME";

    private static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";

    private static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";


    private static final String TIMESLOT_METHOD_EXTRA = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD";

    /**
     * Four text and visibility variants for the empty view, picked in updateEmptyState by whether
     * a ride is in progress and whether a calendar day filters out existing rides.
     */
    private enum EmptyState {
        DEFAULT(R.string.scheduled_rides_no_journeys, R.string.scheduled_rides_explanation, R.string.scheduled_rides_try_it_out, 0),
        IN_RIDE_DEFAULT(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_explanation_in_ride_default, R.string.scheduled_rides_try_it_out, 8),
        IN_RIDE(R.string.scheduled_rides_no_journeys, R.string.scheduled_rides_explanation_in_ride, R.string.scheduled_rides_try_it_out, 8),
        NO_FOR_SELECTED(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_no_rides_for_this_day_body, R.string.scheduled_rides_no_rides_for_this_day_try, 0);
        private int title;
        private int explanation;
        private int tryItOutText;

        private int tryItOutVisibility;

        /**
         * The fourth argument is a raw view visibility value that applyEmptyState passes straight
         * to setVisibility.
         */
        EmptyState(@StringRes int i, @StringRes int i2, @StringRes int i3, int i4) {
            this.title = i;
            this.explanation = i2;
            this.tryItOutText = i3;
            this.tryItOutVisibility = i4;
        }

        public int getExplanation() {
            return this.explanation;
        }

        public int getTryItOutText() {
            return this.tryItOutText;
        }

        public int getTitle() {
            return this.title;
        }

        public int getTryItOutVisibility() {
            return this.tryItOutVisibility;
        }
    }

    /**
     * True when the repository holds a current ride id or when the launching intent set
     * IS_DURING_PROPOSAL_EXTRA. Either one hides the try-it-out actions.
     */
    private boolean isDuringProposal() {
        return rideRepository.getRideId().isPresent() || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
    }

    /**
     * Reads the series list from the intent only once: the extra is removed on a successful read,
     * so later refreshes get an empty list and merge nothing. Anything that ListUtils.isInstanceOf
     * does not accept, including a missing extra, gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private List<PrescheduledSeriesSummary> getPreScheduledSeries() {
        Object object = getIntent().getSerializableExtra(EXTRA_PRE_SCHEDULE_SERIES);
        if (ListUtils.isInstanceOf(object, PrescheduledSeriesSummary.class)) {
            getIntent().removeExtra(EXTRA_PRE_SCHEDULE_SERIES);
            return (List<PrescheduledSeriesSummary>) object;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same one-shot read as for the series, for the individual rides extra.
     */
    @SuppressWarnings("unchecked")
    private List<PrescheduledSeriesRide> getPreScheduledRides() {
        Object object = getIntent().getSerializableExtra(EXTRA_PRE_SCHEDULE_RIDES);
        if (ListUtils.isInstanceOf(object, PrescheduledSeriesRide.class)) {
            getIntent().removeExtra(EXTRA_PRE_SCHEDULE_RIDES);
            return (List<PrescheduledSeriesRide>) object;
        } else {
            return new ArrayList<>();
        }
    }

    private void logCancelClick() {
        EventsLogger.logCustomEvent("cancel_preschduled_ride_click");
    }

    private void logCancelConfirmation()
    {
        EventsLogger.logCustomEvent("cancel_prescheduled_ride_confirmation");
    }

    /**
     * Without a network connection or stored credentials it only clears the loading state.
     * Otherwise it sends a heartbeat, and both the success and the error callbacks go on to
     * loadMyNextJourneys, so the list reloads either way.
     */
    private void refreshRideStatus() throws Exception {
        if (!ConnectivityUtils.isConnected(this) || !credentialsRepository.getCredentials().isPresent()) {
            setLoading(false);
            return;
        }
        if (credentialsRepository.getCredentials().isPresent()) {
            if (showLoading) {
                setLoading(true);
            }

            // Cleared after the first request, so later refreshes in this start leave the content
            // visible.
            showLoading = false;
            logger.debug("CHECK_TRY_IT_OUT, requestHeartbeat");

            // The rideProposalRepository proposal id is passed along with the heartbeat.
            HeartBeatManager.getInstance().sendHeartBeat(this,
                    getCredentials(),
                    true,
                    getCityId2(),
                    null,
                    rideProposalRepository.getRideProposalId(),
                    false,
                    new RequestFailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"),
                    response -> {
                        RideStatusInfo currentRide = response.getCurrentRideDetails();
                        // A current ride that is not cancelled is stored as the ride id. This
                        // changes isDuringProposal and the empty-state variant, which is why
                        // updateEmptyState runs right after.
                        if (currentRide != null && !RideStatus.CANCELLED.equals(currentRide.getRideStatus())) {
                            logger.debug("CHECK_TRY_IT_OUT, status: " + currentRide.getRideStatus());
                            logger.debug("CHECK_TRY_IT_OUT, set rideId: " + currentRide.getRideId());
                            rideRepository.save(currentRide.getRideId());
                            updateEmptyState();
                        }

                        try {
                            loadMyNextJourneys();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        try {
                            // A failed heartbeat still goes on to the journeys request.
                            logger.debug("CHECK_TRY_IT_OUT, error");
                            loadMyNextJourneys();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });
        }
    }

    /**
     * Fetches the rider's prescheduled series and rides, then drives showRides, updateRideViews
     * and the pricing footer. Offline or without credentials it only clears the loading state.
     */
    private void loadMyNextJourneys() throws Exception {
        if (!ConnectivityUtils.isConnected(this) || !credentialsRepository.getCredentials().isPresent()) {
            setLoading(false);
            return;
        }
        if (showLoading) {
            setLoading(true);
        }
        showLoading = false;
        logger.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");
        new MyNextJourneysRequest(getCredentials(), getCityId2(), createRequestHeaders(), response -> {
            logger.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
            setLoading(false);

            // Sets merge the server lists with any lists from the intent, so an entry present in
            // both, as judged by the model classes' equals and hashCode, appears only once.
            // Converting to HashSet drops the server's ordering.
            Set<PrescheduledSeriesRide> ridesSet = new HashSet<>(response.getPrescheduledRecurringSeriesRides());
            Set<PrescheduledSeriesSummary> seriesSet = new HashSet<>(response.getPrescheduledRecurringSeries());

            ridesSet.addAll(getPreScheduledRides());
            seriesSet.addAll(getPreScheduledSeries());

            List<PrescheduledSeriesRide> rides = new ArrayList<>(ridesSet);
            List<PrescheduledSeriesSummary> series = new ArrayList<>(seriesSet);

            // An empty pricing message makes showRides add bottom padding to the list equal to the
            // shadow height. A non-empty one gives no padding.
            MyNextJourneysActivity.this.showRides(series, rides, response.getTimeFormatMessage(), TextUtils.isEmpty(response.getPricingMessage()));
            updateRideViews(series, rides);

            // With a pricing message the footer shows the message with a shadow and no fade.
            // Without one the footer is hidden and the fade is shown instead.
            if (!TextUtils.isEmpty(response.getPricingMessage())) {
                pricingMessage.setText(response.getPricingMessage());
                bottomContainer.setVisibility(View.VISIBLE);
                bottomFade.setVisibility(View.GONE);
                bottomShadow.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
                bottomFade.setVisibility(View.VISIBLE);
                bottomShadow.setVisibility(View.GONE);
            }

        }, error -> {
            logger.debug("error: " + error);
            // The list is hidden and the empty view shown only when the adapter exists and
            // currently shows nothing, so rides from an earlier load stay on screen after a failed
            // refresh.
            if(adapter != null && adapter.getItemCount() <= 0)
            {
                updateEmptyState();
                ridesList.setVisibility(View.GONE);
            }

            MyNextJourneysActivity.this.setLoading(false);
            // Rethrows the error so that an APIError can be caught. Its dialog button ends this
            // screen with RESULT_CANCELED.
            try {
                throw error;
            } catch (APIError e) {
                MyNextJourneysActivity.this.showApiError(e, (dialog, which) -> {
                    MyNextJourneysActivity.this.setResult(RESULT_CANCELED);
                    MyNextJourneysActivity.this.finish();
                });
            }
        }).send();
    }

    /**
     * Uses the configured toolbar title for getTitleKey when it is non-empty, and falls back to
     * the default string resource otherwise.
     */
    private void updateToolbarTitle() {
        String title = riderConfigurationRepository.getToolbarTitle(getTitleKey());
        if (!TextUtils.isEmpty(title)) {
            screenTitle.setText(title);
        } else {
            screenTitle.setText(getString(R.string.my_next_journeys_title));
        }
    }

    // Refreshes the ride status and journeys once a minute on the main thread.
    private void startPeriodicUpdates() {
        logger.debug("startScheduledUpdates()");
        // The initial delay of zero makes the first refresh run at once on every start. The work
        // is posted to the main thread because refreshRideStatus touches views.
        updateTask = scheduler.scheduleAtFixedRate(() -> {
            logger.debug("schedule update");
            ActivityUtil.runOnMainThread(() -> {
                try {
                    refreshRideStatus();
                } catch (Exception e) {
                    logger.debug("Exception in periodic update: " + e.getMessage());
                }
            });

        }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * cancel(true) also interrupts a run that is in progress. The executor itself stays alive, so
     * a later onStart can schedule again.
     */
    private void stopPeriodicUpdates() {
        logger.debug("schedule update: shutdown");
        if (this.updateTask != null) {
            this.updateTask.cancel(true);
        }
    }

    /**
     * Hides the empty view whenever the adapter currently shows at least one item. Otherwise it
     * picks one of the four variants and shows it.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyContainer.setVisibility(View.GONE);
            return;
        }

        // With a ride in progress: a selected calendar day plus rides in the adapter overall gives
        // IN_RIDE_DEFAULT (no rides for this day), and anything else gives IN_RIDE. Without a
        // ride, the same test chooses between NO_FOR_SELECTED and DEFAULT.
        if (rideRepository.getRideId().isPresent()) {
            applyEmptyState((calendar.hasSelectedDate() && adapter.getTotalItemCount() > 0) ? EmptyState.IN_RIDE_DEFAULT : EmptyState.IN_RIDE);
        } else {
            applyEmptyState((calendar.hasSelectedDate() && adapter.getTotalItemCount() > 0) ? EmptyState.NO_FOR_SELECTED : EmptyState.DEFAULT);
        }

        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the code onEditRide uses to launch SchedulePickerActivity.
        switch (requestCode) {
            case REQUEST_CODE_PICKUP_TIME:
                // On success it passes SET_PICKUP_TIME_EXTRA, plus any RideSchedule the picker
                // returned, back to this screen's caller and closes. A cancelled result keeps this
                // screen open.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(SET_PICKUP_TIME_EXTRA, true);
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", (RideSchedule)data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            // Applies an edit only when the result has the edited rides, the series extra is
            // present and both values are non-null. The adapter is then updated with that one
            // series and its edited rides.
            case 11:
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {
                    PrescheduledSeriesSummary series = null;
                    List<PrescheduledSeriesRide> editedRides = null;
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
                        series = (PrescheduledSeriesSummary) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
                    }

                    Object object = data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE");
                    // The edited rides are cast only when the series extra is also present.
                    // Without it editedRides stays null and nothing is updated.
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
                        editedRides = (List<PrescheduledSeriesRide>) object;
                    }

                    if (editedRides != null && series != null) {
                        adapter.updateRides(Collections.singletonList(series), editedRides, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the box being checked acts: the day box shows the calendar and the all box hides
        // it. Unchecking, which onClick does to the other box, changes nothing here.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbCalendarDayRides:
                    calendar.setVisibility(View.VISIBLE);
                    break;
                case R.id.cbCalendarAllRides:
                    calendar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_schedule_ride:
                onTryItOutClick(view);
                return;
            // The two containers act like radio buttons. Tapping the unchecked one checks it,
            // unchecks the other and switches the adapter's date filter: day mode applies it, all
            // mode skips it. Tapping the one already checked does nothing.
            case R.id.llCalendarDayRides:
                if (!dayRidesCheckBox.isChecked()) {
                    dayRidesCheckBox.setChecked(true);
                    allRidesCheckBox.setChecked(false);
                    adapter.setSkipDateFilter(false);
                    updateEmptyState();
                    return;
                }
                return;
            case R.id.llCalendarAllRides:
                if (!allRidesCheckBox.isChecked()) {
                    allRidesCheckBox.setChecked(true);
                    dayRidesCheckBox.setChecked(false);
                    adapter.setSkipDateFilter(true);
                    updateEmptyState();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }

    /**
     * Binds the views and wires the listeners. Network loading waits for onStart, so at this point
     * the empty state is computed with no adapter yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenTitle = toolbar.findViewById(R.id.tvScreenTitle);
        toolbarTryItOut = toolbar.findViewById(R.id.toolbar_schedule_ride);
        toolbarTryItOut.setOnClickListener(this);

        rideProposalRepository = new RideProposalRepository(this);

        contentLayout = findViewById(R.id.llMyNextJourneysContent);
        emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
        ridesList = findViewById(R.id.prescheduledRides);
        progressLayout = findViewById(R.id.progress_layout);
        layoutManager = new LinearLayoutManager(this);
        ridesList.setLayoutManager(layoutManager);
        schedulerMessage = findViewById(R.id.tvSchedulerMessage);
        tryItOutView = findViewById(R.id.tvTryItOut);
        schedulerHeader = findViewById(R.id.tvSchedulerHeader);
        calendar = findViewById(R.id.cvCalendar);
        calendar.setDayClickListener(this);
        bottomShadow = findViewById(R.id.scheduledRidsBottomShadow);

        allRidesContainer = findViewById(R.id.llCalendarAllRides);
        allRidesContainer.setOnClickListener(this);
        allRidesCheckBox = findViewById(R.id.cbCalendarAllRides);
        dayRidesContainer = findViewById(R.id.llCalendarDayRides);
        dayRidesContainer.setOnClickListener(this);
        dayRidesCheckBox = findViewById(R.id.cbCalendarDayRides);

        bottomContainer = findViewById(R.id.llBottom);
        pricingMessage = findViewById(R.id.tvPricingMessage);
        bottomFade = findViewById(R.id.bottomFadeView);

        allRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setOnCheckedChangeListener(this);

        // Called after the listener is attached, so onCheckedChanged runs and the calendar starts
        // visible in day mode.
        dayRidesCheckBox.setChecked(true);

        // The current time is only a fallback for getLongExtra, since the extra has already been
        // checked to be present.
        if (getIntent().hasExtra(EXTRA_DATE)) {
            pickupDate = new Date(getIntent().getLongExtra(EXTRA_DATE, System.currentTimeMillis()));
            hasPickupDate = true;
        }

        // Runs before any data has loaded, so the empty view shows until the first response
        // arrives.
        updateEmptyState();
        logImpression(getIntent().getStringExtra(ORIGIN_EXTRA));
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onStart() {
        super.onStart();
        // Resets the flag so that the first refresh after coming back to the screen shows the
        // progress layout again.
        showLoading = true;
        setLoading(true);
        startPeriodicUpdates();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onStop() {
        super.onStop();
        // Pairs with startPeriodicUpdates in onStart, so no refresh runs while the activity is
        // stopped.
        stopPeriodicUpdates();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        // Ends the worker thread for good. After this the scheduler cannot take new tasks.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    public void onTryItOutClick(View view) {
        // Asks the caller, through SET_PICKUP_TIME_EXTRA in a RESULT_OK result, to open
        // pickup-time selection, and closes this screen. It is reached from the toolbar button and
        // the empty-state text.
        this.canStartActivity = false;
        setResult(RESULT_OK, new Intent().putExtra(SET_PICKUP_TIME_EXTRA, true));
        finish();
    }

    /**
     * Sends a custom analytics property event with the launch origin from ORIGIN_EXTRA, which may
     * be null if the intent did not set it.
     */
    private void logImpression(String origin) {
        EventsLogger.logCustomProperty("mynextrides_impression",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        put("origin", origin);
                    }
                });
    }

    private void updateRideViews(List<PrescheduledSeriesSummary> series, List<PrescheduledSeriesRide> rides) {
        // If either list is null or empty, the ride count is posted as 0, the list is hidden and
        // the default title is shown, even when the other list has entries.
        if (rides == null || rides.isEmpty() || series == null || series.isEmpty()) {
            logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance().getServiceComponent().post(new IndexEvent(0));
            updateEmptyState();
            ridesList.setVisibility(View.GONE);
            this.screenTitle.setText(R.string.my_next_journeys_title);
            return;
        }
        logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + rides.size());
        ViaRiderApplication.getInstance().getServiceComponent().post(new IndexEvent(rides.size()));

        // Past the guard, rides is non-empty, so the title always shows the count.
        if (rides.size() > 0) {
            updateTitleWithCount(rides);
        } else {
            updateToolbarTitle();
        }

        updateEmptyState();
        ridesList.setVisibility(View.VISIBLE);
    }

    /**
     * The progress layout and the content swap visibility, so exactly one of them is shown.
     */
    private void setLoading(boolean isLoading) {
        this.progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        this.contentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void showCancelAllDialog(@NonNull PrescheduledSeriesSummary series, @NonNull PrescheduledSeriesRide ride) {
        // The dialog offers cancelling just this ride or every ride in the series. Only the
        // cancel-all choice logs the confirmation event.
        EditSeriesDialog cancelDialog = new EditSeriesDialog(this, new EditSeriesDialog.EditSeriesListener() {
            @Override // via.rider.dialog.EditSeriesDialog.EditSeriesListener
            public void onCancelSingle() {
                MyNextJourneysActivity.logger.debug("onRideCancelClick: cancel single event: " + "series = " + series + " ride = " + ride);
                MyNextJourneysActivity.this.cancelPrescheduledRide(series, ride, false);
            }

            @Override // via.rider.dialog.EditSeriesDialog.EditSeriesListener
            public void onCancelAll() {
                MyNextJourneysActivity.logger.debug("onRideCancelClick: cancel all events: " + "series = " + series + " ride = " + ride);
                logCancelConfirmation();
                MyNextJourneysActivity.this.cancelPrescheduledRide(series, ride, true);
            }

        }, getString(R.string.scheduler_cancel_all_in_series_msg),
                getString(R.string.scheduler_cancel_all_in_series_yes_explanation),
                getString(R.string.scheduler_cancel_all_in_series_no_explanation), 0);
        cancelDialog.show();
    }

    private void confirmSingleCancel(@NonNull final PrescheduledSeriesSummary series, @NonNull final PrescheduledSeriesRide ride) {
        // A plain yes/no confirmation. Only "yes" cancels, and "no" only logs.
        DialogUtils.showAlert(this, getString(R.string.are_you_sure_cancel_prescheduled_ride), getString(via.rider.infra.R.string.yes), (dialog, which) -> {
            MyNextJourneysActivity.logger.debug("onRideCancelClick: cancel single event: yes click: " + "series = " + series + " ride = " + ride);
            logCancelConfirmation();
            cancelPrescheduledRide(series, ride, false);
        }, getString(via.rider.infra.R.string.no), (dialog, which) -> {
            MyNextJourneysActivity.logger.debug("onRideCancelClick: cancel single event: no click: " + "series = " + series + " ride = " + ride);
        }, false);
    }

    @Override // via.rider.adapter.PrescheduledRidesAdapter.RideActionListener
    public void onCancelRide(@NonNull final PrescheduledSeriesSummary series, @NonNull final PrescheduledSeriesRide ride) {
        logger.debug("onRideCancelClick: " + ride);
        logCancelClick();
        // A series marked as a single ride, or with a ride count of 1, gets the simple
        // confirmation. Any other series gets the single-or-all dialog.
        if (series.getPrescheduledRecurringSeriesDetails().isSingleRide() || series.getRidesNumber()==1) {
            confirmSingleCancel(series, ride);
        } else {
            showCancelAllDialog(series, ride);
        }
    }


    /**
     * With a configured title "Rides" and 3 rides the toolbar reads "Rides (3)". Without a
     * configured title, the counter string resource is formatted with the count.
     */
    private void updateTitleWithCount(List<PrescheduledSeriesRide> rides) {
        String title = riderConfigurationRepository.getToolbarTitle(getTitleKey());
        if (!TextUtils.isEmpty(title) && !ListUtils.isEmpty(rides)) {
            screenTitle.setText(String.format("%s (%s)", title, rides.size()));
        } else {
            screenTitle.setText(getString(R.string.my_next_journeys_counter_title, rides.size()));
        }
    }

    private void applyEmptyState(EmptyState emptyState) {
        schedulerHeader.setText(emptyState.getTitle());
        schedulerMessage.setText(emptyState.getExplanation());
        tryItOutView.setText(emptyState.getTryItOutText());
        // The try-it-out text is hidden during a proposal or when prescheduling is not allowed.
        // Otherwise the state's own visibility value decides.
        tryItOutView.setVisibility((isDuringProposal() || !featureToggleRepository.allowPreschedulingRides()) ?
                View.GONE : emptyState.getTryItOutVisibility());
        // The explanation text depends only on whether prescheduling is allowed, not on the chosen
        // state.
        schedulerMessage.setVisibility(featureToggleRepository.allowPreschedulingRides() ?
                View.VISIBLE : View.GONE);
        // The toolbar button follows the same proposal and feature rule, but is always visible
        // when that rule allows it, whatever the state.
        toolbarTryItOut.setVisibility((isDuringProposal() || !featureToggleRepository.allowPreschedulingRides()) ?
                View.GONE : View.VISIBLE);

    }

    public void showRides(List<PrescheduledSeriesSummary> series,
                          List<PrescheduledSeriesRide> rides, @Nullable String message,
                          boolean isEmptyPricing) {
        // The adapter is created on the first load and reused after that. Later loads replace its
        // data through updateData.
        if (adapter == null) {
            adapter = new PrescheduledRidesAdapter(this, series, rides, this, message);

            // The launch date preselects a day only once. It is cleared so that later loads keep
            // the rider's own calendar choice.
            if (pickupDate != null) {
                adapter.setSelectedDate(pickupDate);

                pickupDate = null;
            }

            ridesList.setAdapter(adapter);
        } else {
            adapter.updateData(series, rides, true, message);
        }
        // The padding keeps the last list row clear of the bottom shadow, which is shown only when
        // there is no pricing footer.
        adapter.setListBottomPadding(isEmptyPricing ? getResources().getDimensionPixelSize(
                R.dimen.rides_calendar_bottom_shadow_height) : 0);
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

    @Override // via.rider.listeners.CalendarDayClickListener
    public void onDayClick(@NonNull View dayView, @NonNull Date date, boolean isDayViewSelected) {
        logger.debug("CHECK_CALENDAR, On day clicked: " + date + ", isDayViewSelected = " + dayView.isSelected());
        if (adapter != null) {
            // The all/day mode is read before changing the date and written back after, so picking
            // a day never changes that mode.
            boolean skipDateFilter = adapter.isSkipDateFilter();
            // Clicking a selected day clears the date filter (null), and clicking an unselected
            // day filters by it. Clicks before the first load are ignored.
            adapter.setSelectedDate(!dayView.isSelected()? null : date);
            adapter.setSkipDateFilter(skipDateFilter);
            updateEmptyState();
        }
    }

    @Override // via.rider.adapter.PrescheduledRidesAdapter.RideActionListener
    public void onEditRide(@NonNull PrescheduledSeriesSummary series, @NonNull PrescheduledSeriesRide ride) {
        logger.debug("onRideEditClick: " + ride);
        EventsLogger.logCustomEvent("prescheduled_ride_edit_click");
        // Opens SchedulePickerActivity for the ride and its series. The result comes back under
        // request 11 in onActivityResult.
        if (ride != null) {
            Intent intent = new Intent(this, SchedulePickerActivity.class);
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "edit_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", series);
            // Scales the opening time-slot timestamp by 1000 for the default-time extra, so 90
            // becomes 90000.
            intent.putExtra(EXTRA_DEFAULT_TIME, ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L);
            intent.putExtra(TIMESLOT_METHOD_EXTRA, ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            launchActivityForResult(intent, 11);
        }
    }

    private void cancelPrescheduledRide(@NonNull PrescheduledSeriesSummary series, @NonNull PrescheduledSeriesRide ride, boolean cancelAllForSeries) {
        // Shows the progress layout before the checks, and it covers the screen until a response
        // or an error hides it.
        progressLayout.setVisibility(View.VISIBLE);
        Optional credentials = credentialsRepository.getCredentials();
        // Returns without sending a request when there is no ride, no credentials or no
        // connection.
        if (ride == null || !credentials.isPresent() || !ConnectivityUtils.isConnected(getBaseContext())) {
            return;
        }
        new CancelPrescheduledRecurringSeriesRideRequest((Credentials2) credentials.get(), getCityId2(), ride.getId(), cancelAllForSeries, createRequestHeaders(), response -> {
            logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
            // Acts only when the server reports the ride as cancelled. The adapter drops the whole
            // series or just the one ride, matching cancelAllForSeries.
            if (response.getCancelled()) {
                if (cancelAllForSeries) {
                    adapter.removeSeries(series);
                } else {
                    adapter.removeRide(ride);
                }

                // Posts a ClearEvent on the app's service component after a confirmed
                // cancellation.
                ViaRiderApplication.getInstance().getServiceComponent().post(new ClearEvent());


                // Re-syncs from the server after the local removal. This usually runs without the
                // full loading view, since showLoading is already false by this point.
                try {
                    refreshRideStatus();
                } catch (Exception e) {
                    logger.debug("Exception while updating journeys: " + e.getMessage());
                }
                progressLayout.setVisibility(View.GONE);
            }
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
            // Rethrows the error so it can be sorted by type. A status error with a message shows
            // an alert that, when dismissed, reloads with the loading view. A status error without
            // a message shows nothing, and an APIError shows the generic API error dialog.
            try {
                throw error;
            } catch (PrescheduledRideStatusError e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    DialogUtils.showAlert(this, e.getMessage(), (dialog, which) -> {
                        try {
                            showLoading = true;
                            refreshRideStatus();
                        } catch (Exception ex) {
                            logger.debug("Exception in update journeys: " + ex.getMessage());
                        }
                    });
                }
            } catch (APIError e) {
                MyNextJourneysActivity.this.showApiError(e, null);
            }
        }).send();
    }

    @Override // via.rider.adapter.PrescheduledRidesAdapter.RideActionListener
    public void onRidesChanged(List<PrescheduledSeriesRide> rides, List<PrescheduledSeriesRide> displayedRides) {
        // Refreshes the calendar with all the rides. The highlighted date is the adapter's
        // selected date when the adapter exists, and otherwise the launch date if one was given.
        calendar.setCalendarData(rides, adapter != null ? adapter.getSelectedDate() : hasPickupDate ? pickupDate : null, null, hasPickupDate);
    }
}
