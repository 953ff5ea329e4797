/*
 * Lets the rider pick a pickup time slot for a prescheduled ride and, optionally, a repeat type
 * and end date, or change the time of an existing series ride. onCreate reads the launch extras,
 * requests the open time slots and passes them to the RideSchedulePicker. Once the picker reports
 * that it is initialised, the earlier selection, end date and repeat type are restored. Picker
 * changes, dialog callbacks and clicks all funnel into updateScheduleUi, which shares
 * recurringType, endDate and timeslotsResponse with the finishing methods. A new schedule is
 * returned as a RideSchedule result; an edit is sent to the server first, and the server's answer
 * becomes the result.
 */
package via.rider.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.AppConstants;
import via.rider.adapter.SeriesTypeAdapter;
import via.rider.analytics.events.PreschedulerImpressionEvent;
import via.rider.bus.PaymentMethodFilter;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.dialog.EditSeriesDialog;
import via.rider.dialog.EndDatePickerDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.RepeatJourneyDialog;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.ride.model.ReservationType;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.frontend.request.EditPrescheduledRideRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateTimeUtils;

/**
 * Implements three listener interfaces so that view clicks, a choice in the repeat dialog and a
 * date from the end-date dialog all come back to this activity.
 */
public class SchedulePickerActivity extends BaseToolbarActivity implements View.OnClickListener, SeriesTypeAdapter.SeriesTypeListener, EndDatePickerDialog.EndDateListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SchedulePickerActivity.class);

    /**
     * The same schedule, ride and series keys are read as launch extras and written back into the
     * result intent, so a caller can use one key for both directions.
     */
    private static final String EXTRA_RIDE_SCHEDULE = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE";
    private static final String EXTRA_DEFAULT_TIME = "via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME";
    private static final String EXTRA_RIDE_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT";
    /**
     * Only written into the result of an edit, holding the rides the server returned.
     */
    private static final String EXTRA_EDITED_RIDE = "via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE";
    private static final String EXTRA_SERIES_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT";
    private static final String EXTRA_TIMESLOT_METHOD = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD";

    private CustomTextView subHeaderText;
    private CustomTextView headerText;
    private CustomTextView repeatButtonText;
    private ImageView repeatLogo;
    private LinearLayout endingInfoLayout;
    private CustomTextView endingInfoText;
    private LinearLayout repeatButton;
    private RideSchedulePicker picker;
    private CustomTextView pickupDateInfo;
    private CustomButton setTimeButton;
    private RepeatJourneyDialog repeatDialog;
    private EndDatePickerDialog endDateDialog;

    private RelativeLayout progressLayout;
    private RelativeLayout schedulerView;

    /**
     * Null means a new schedule is being created; non-null switches to edit mode, which changes
     * the title and button text, drops the "now" option and hides the repeat button.
     */
    private PrescheduledSeriesRide rideToEdit;
    private PrescheduledSeriesSummary seriesToEdit;
    private List<RecurringSeriesOption> seriesTypes;
    /**
     * End of a recurring series. It comes from the incoming schedule only when that schedule
     * repeats; otherwise it falls back to the picker's last slot after initialisation, and the
     * end-date dialog can replace it.
     */
    private Date endDate;
    private LinearLayout smsInfoBox;
    private CustomTextView titleView;
    /**
     * Starts as OT (one time). updateScheduleUi sets it back to OT whenever the schedule is null
     * or does not repeat.
     */
    private RecurringSeriesType recurringType = RecurringSeriesType.OT;
    private ScrollView scrollView;
    private RelativeLayout repeatButtonContainer;
    /**
     * Kept only for a response that has opening timestamps; updateScheduleUi reads its sub-header
     * and tolerates null before that.
     */
    private TimeslotsResponse timeslotsResponse;
    private String timeslotMethod;
    /**
     * Logged with a new schedule. It is "none" after initialisation and takes the enum name of a
     * type the rider picks in the repeat dialog.
     */
    private String repeatMethod;

    @Override
    public int getLayoutRes() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before any view is set up, because rideToEdit, recurringType and
        // endDate decide how the views are set up below.
        if (getIntent().hasExtra(EXTRA_RIDE_TO_EDIT)) {
            rideToEdit = (PrescheduledSeriesRide) getIntent().getSerializableExtra(EXTRA_RIDE_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
            RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            recurringType = rideSchedule.getRecurringSeriesType();
            // An end date is kept only for a repeating schedule, so a one-time schedule leaves
            // endDate null and it is filled from the last available slot later.
            if (rideSchedule.getRecurringEndDate() != null && recurringType != null && !recurringType.equals(RecurringSeriesType.OT)) {
                endDate = rideSchedule.getRecurringEndDate();
            }
        }

        if (getIntent().hasExtra(EXTRA_SERIES_TO_EDIT)) {
            seriesToEdit = (PrescheduledSeriesSummary) getIntent().getSerializableExtra(EXTRA_SERIES_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_TIMESLOT_METHOD)) {
            timeslotMethod = getIntent().getStringExtra(EXTRA_TIMESLOT_METHOD);
        }

        titleView = toolbar
                .findViewById(R.id.tvScreenTitle);
        titleView.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);

        repeatButtonContainer = findViewById(R.id.rlRepeatButton);
        repeatButtonContainer.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);

        // Reports the screen impression, using the origin extra that the calling screen supplies.
        RiderAnalytics.trackEvent(new PreschedulerImpressionEvent(this,
                getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"), null));

        schedulerView = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);
        endingInfoText = findViewById(R.id.tvScheduleEndInfo);
        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);
        repeatButton = findViewById(R.id.llRepeatBtn);
        repeatButton.setOnClickListener(this);
        repeatLogo = findViewById(R.id.ivRepeatLogo);
        repeatButtonText = findViewById(R.id.tvRepeatBtnText);
        setTimeButton = findViewById(R.id.btnSetPickupTime);
        setTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setTimeButton.setOnClickListener(this);
        pickupDateInfo = findViewById(R.id.tvPuckupDateInfo);
        picker = findViewById(R.id.tpSchedulePicker);
        // The "now" option is offered only when creating, which matches the placeholder date added
        // below only when rideToEdit is null.
        picker.setShowNow(rideToEdit == null);
        picker.setRecurringType(recurringType == null ? RecurringSeriesType.OT : recurringType);
        headerText = findViewById(R.id.tvSchedulerHeader);
        subHeaderText = findViewById(R.id.tvSchedulerSubHeader);
        // The progress view stays up until the response is handled; both the empty-response branch
        // and the picker's init listener hide it, and so does the error branch.
        setLoading(true);

        // Origin and destination are null unless a series is being edited; the timeslot method
        // comes from the launch extra and may also be null.
        PrescheduledTimeslotsRequest request = new PrescheduledTimeslotsRequest(getCredentials(),
                getCityId(),
                createRequestHeaders(),
                getOriginLatLng(),
                getDestinationLatLng(),
                timeslotMethod,
                response -> {
                    logger.debug("Got PrescheduledTimeslotsResponse: " + response);

                    // The payment filter is told about every successful response, including one
                    // with no slots, since this runs before the empty check.
                    PaymentMethodFilter.getInstance().onTimeslotSelected(response);

                    // With no opening timestamps the callback returns before the picker listener
                    // is set, so the loading view is hidden here.
                    if (response.getTimeslotOpeningTs() == null || response.getTimeslotOpeningTs().isEmpty()) {
                        setLoading(false);
                        return;
                    }

                    List<Date> dates = new ArrayList<>();
                    if (rideToEdit == null) {
                        // Placeholder entry for the "now" option
                        dates.add(new Date(1));
                    }
                    for (Long timeslot : response.getTimeslotOpeningTs()) {
                        // The server sends seconds, so each value is scaled to milliseconds; 3,600
                        // becomes 3,600,000.
                        dates.add(new Date(timeslot * 1000));
                    }

                    timeslotsResponse = response;
                    if (!TextUtils.isEmpty(response.getPrescheduledSelectorCallToAction())) {
                        headerText.setText(response.getPrescheduledSelectorCallToAction());
                    }
                    if (!TextUtils.isEmpty(response.getPrescheduledSelectorHeader())) {
                        subHeaderText.setText(response.getPrescheduledSelectorHeader());
                    }

                    if (!TextUtils.isEmpty(response.getPrescheduledSelectionButtonText())) {
                        setTimeButton.setText(response.getPrescheduledSelectionButtonText());
                    }

                    // The listener must be set before setTimeSlots below, because that call is
                    // what makes the picker finish initialising and fire it.
                    picker.setPickerInitializationFinishedListener(() -> {
                        if (endDate == null) {
                            endDate = picker.getLastAvailableTimeSlot();
                        }

                        if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
                            Date selectedDate = (Date) getIntent()
                                    .getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
                            // A day passed in from the calling screen is used only if one of the
                            // offered dates falls on that day; otherwise the intent's default time
                            // applies.
                            if (containsSameDay(dates, selectedDate)) {
                                picker.selectDate(selectedDate.getTime());
                            } else {
                                applyIntentDefaultTime();
                            }
                        } else {
                            applyIntentDefaultTime();
                        }
                        // Refreshes the labels for whatever the picker now has selected, which may
                        // be null.
                        updateScheduleUi(picker.getRideSchedule());

                        seriesTypes = response.getSeriesTypes();

                        if (seriesTypes == null || seriesTypes.isEmpty()) {
                            repeatButtonContainer.setVisibility(View.GONE);
                            repeatButton.setVisibility(View.GONE);
                        } else {
                            // Replays any option whose type matches the restored recurringType, so
                            // the button label and picker type match the incoming schedule. If no
                            // option matches, the label keeps its default. onSeriesTypeSelected
                            // leaves repeatMethod alone here because no dialog is showing.
                            if (recurringType != null) {
                                for (RecurringSeriesOption t : seriesTypes) {
                                    if (recurringType.equals(t.getType())) {
                                        onSeriesTypeSelected(t);
                                    }
                                }
                            }
                            repeatButton.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
                        }

                        // Set last, so a type restored from the extras is logged as "none" unless
                        // the rider picks one in the dialog afterwards.
                        repeatMethod = "none";
                        setLoading(false);
                    });

                    // Hands over the dates, slot length, format type and display offset; the
                    // picker then fires the initialisation listener set above.
                    picker.setTimeSlots(dates,
                            response.getTimeslotDurationSec(),
                            response.getTimeslotFormatType(),
                            getTimeslotOffsetMs(response));
                },
                error -> {
                    logger.debug("Got PrescheduledTimeslots error: " + error.getMessage());

                    setLoading(false);
                    // Rethrowing lets the catch clause take the error as an APIError for the error
                    // dialog.
                    try {
                        throw error;
                    } catch (APIError e) {
                        showErrorDialog(e, (dialog, which) -> {
                            // Without time slots there is nothing to pick, so closing the dialog
                            // cancels the screen.
                            setResult(RESULT_CANCELED);
                            finish();
                        });
                    }

                });

        request.send();

        // Every later selection change goes through updateScheduleUi, the same path used at
        // initialisation.
        picker.setScheduleListener(schedule -> {
            logger.debug("Schedule time changed: " + schedule);
            updateScheduleUi(schedule);
        });

        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        ImageView calendarIcon = findViewById(R.id.ivCalendar);

        scrollView = findViewById(R.id.svScheduler);
    }

    private long getTimeslotOffsetMs(TimeslotsResponse response) {
        // For MEDIAN slots the shown time is moved to the middle of the slot: a 1,800 s slot gives
        // 900 × 1000 = 900,000 ms. Other format types get no offset.
        return TimeslotSelectionMethod.MEDIAN.equals(response.getTimeslotFormatType()) ? (response.getTimeslotDurationSec() / 2) * 1000 : 0;
    }

    private LatLng getOriginLatLng() {
        // Each link of the series → details → origin chain is null-checked, so a new schedule, or
        // a series without details, sends no origin.
        return seriesToEdit == null || seriesToEdit.getPrescheduledRecurringSeriesDetails() == null ||
                seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() == null ?
                null :
                toLatLng(seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng());
    }

    private LatLng getDestinationLatLng() {
        return seriesToEdit == null || seriesToEdit.getPrescheduledRecurringSeriesDetails() == null ||
                seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() == null ?
                null :
                toLatLng(seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng());
    }

    /**
     * Converts between the two coordinate types and passes null through.
     */
    private static LatLng toLatLng(@Nullable LatLng2 latLng) {
        return latLng != null ? new LatLng(latLng.getLat(), latLng.getLng()) : null;
    }

    /**
     * Order of precedence: an incoming schedule with a positive start time wins and also restores
     * its repeat type. Otherwise a positive default time is selected. Only when neither extra is
     * present is the value 1 selected. If an extra is present but unusable, nothing is selected.
     */
    private void applyIntentDefaultTime() {
        if (picker != null) {
            if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
                RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
                if (rideSchedule != null && rideSchedule.getStartTime() != null && rideSchedule.getStartTime().getTime() > 0) {
                    picker.setRecurringType(rideSchedule.getRecurringSeriesType());
                    picker.selectDate(rideSchedule.getStartTime().getTime());
                    return;
                }
            }

            if (getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
                long defaultTime = getIntent().getLongExtra(EXTRA_DEFAULT_TIME, 0);
                if (defaultTime > 0) {
                    picker.selectDate(defaultTime);
                }
            }

            if (!getIntent().hasExtra(EXTRA_RIDE_SCHEDULE) && !getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
                // 1 ms is the same value as the placeholder Date(1) added for the "now" entry.
                picker.selectDate(1);
            }
        }
    }

    private void showRepeatDialog() {
        // The showing check stops a second tap from stacking dialogs. Each new dialog gets the
        // picker's current date and the series types from the response.
        if (repeatDialog == null || !repeatDialog.isShowing()) {
            EventsLogger.logCustomEvent("repeat_this_journey_click");
            repeatDialog = new RepeatJourneyDialog(this, this, null, picker.getDate(), seriesTypes);
            repeatDialog.show();
        }
    }

    private void showEndDateDialog() {
        if (endDateDialog == null || !endDateDialog.isShowing()) {
            // The dialog is seeded with the picker's days and the current endDate; the chosen date
            // comes back through onEndDateSelected.
            endDateDialog = new EndDatePickerDialog(this, picker.getDays(), endDate, this);
            endDateDialog.show();
        }
    }

    private void updateScheduleUi(@Nullable RideSchedule schedule) {

        // Scrolls down only when the info box is about to appear (it was GONE and a schedule now
        // exists). The 400 ms delay lets the scroll run after the box is shown.
        if (smsInfoBox.getVisibility() == View.GONE && schedule != null) {
            new Handler().postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 400);
        }
        // Repeating needs a concrete selection, so without one the button is disabled and dimmed
        // to half opacity.
        repeatButton.setEnabled(schedule != null);
        repeatButton.setAlpha(schedule != null ? AppConstants.unitScale : AppConstants.halfScale);
        smsInfoBox.setVisibility(schedule == null ? View.GONE : View.VISIBLE);

        // For START_TIME slots the server's sub-header, when present, replaces all the date and
        // time texts below.
        if (schedule != null && TimeslotSelectionMethod.START_TIME.equals(schedule.getTimeSlotFormatType())
                && timeslotsResponse != null
                && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            pickupDateInfo.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());
        } else if (schedule == null) {
            pickupDateInfo.setText(getString(R.string.scheduler_time_today_now, DateTimeUtils.formatMonthDay(new Date())));
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // A schedule counts as a single time when it has no end time or its end equals its
            // start; otherwise getFormattedTime supplies the text for the slot.
            boolean singleTime = schedule.getStartTime() != null &&
                    (schedule.getEndTime() == null || schedule.getStartTime().getTime() == schedule.getEndTime().getTime());
            // A null or OT type is one time: the wording differs for today and for another day.
            if (schedule.getRecurringSeriesType() == null || schedule.getRecurringSeriesType().equals(RecurringSeriesType.OT)) {
                if (DateUtils.isToday(schedule.getStartTime().getTime())) {
                    if (singleTime) {
                        pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_today_time_info,
                                DateTimeUtils.formatMonthDay(new Date()),
                                DateTimeUtils.formatTime(schedule.getStartTime())));
                    } else {
                        String dateTodayString = DateTimeUtils.formatMonthDay(new Date());
                        pickupDateInfo.setText(getString(R.string.scheduler_time_today_between, dateTodayString, schedule.getFormattedTime()));
                    }
                } else {
                    if (singleTime) {
                        pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_date_time_info,
                                DateTimeUtils.formatSchedulerDate(schedule.getStartTime()),
                                DateTimeUtils.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfo.setText(getString(R.string.scheduler_single_ride_pickup_date_info,
                                DateTimeUtils.formatSchedulerDate(schedule.getStartTime()),
                                schedule.getFormattedTime()));
                    }
                }
            } else {
                // W shows a weekday name and D shows only the time; any other type leaves the
                // previous text in place.
                if (schedule.getRecurringSeriesType().equals(RecurringSeriesType.W)) {
                    if (singleTime) {
                        pickupDateInfo.setText(getString(R.string.scheduler_edit_ride_pickup_weekly_time_info, DateTimeUtils.formatWeekdayName(schedule.getStartTime()),
                                DateTimeUtils.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfo.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info, DateTimeUtils.formatWeekdayName(schedule.getStartTime()), schedule.getFormattedTime()));
                    }
                } else if (schedule.getRecurringSeriesType().equals(RecurringSeriesType.D)) {
                    if (singleTime) {
                        pickupDateInfo.setText(getString(R.string.scheduler_daily_ride_pickup_daily_info, DateTimeUtils.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfo.setText(getString(R.string.scheduler_daily_ride_pickup_date_info, schedule.getFormattedTime()));
                    }
                }
            }
        }

        // A null or one-time schedule forces recurringType, and the picker, back to OT and hides
        // the end info. A repeating schedule shows endDate, which must be set by then.
        if (schedule == null || schedule.getRecurringSeriesType() == null || schedule.getRecurringSeriesType().equals(RecurringSeriesType.OT)) {
            recurringType = RecurringSeriesType.OT;
            picker.setRecurringType(recurringType);
            endingInfoLayout.setVisibility(View.GONE);
        } else {
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info,
                    DateTimeUtils.formatDayPickerLong(endDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        if (picker != null) {
            // Every way out goes through finish, so the picker's selection is always cleared
            // before the activity closes.
            picker.clearSelection();
        }

        super.finish();
    }

    @Override
    public void onClick(View view) {
        // One listener serves all clickable views and dispatches on the view id.
        switch (view.getId()) {
            case R.id.llScheduleEndingInfo:
                showEndDateDialog();
                break;
            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
            case R.id.btnSetPickupTime:
                // A new schedule is returned as is. An edit goes straight to the server when
                // recurring edits are blocked or the series has a single ride; otherwise the rider
                // first chooses between this ride and the whole series.
                if (rideToEdit == null) {
                    finishWithSchedule(picker.getRideSchedule());
                } else if (featureToggleRepository.isBlockEditRecurringRides() ||
                        (seriesToEdit != null) && (seriesToEdit.getPrescheduledRecurringSeriesDetails().isSingleRide() ||
                                seriesToEdit.getRidesNumber() == 1)) {
                    submitRideEdit(rideToEdit, withUpdatedSchedule(rideToEdit), false);
                } else {
                    confirmEditSeries(rideToEdit, withUpdatedSchedule(rideToEdit));
                }
                break;
        }
    }

    /**
     * A null schedule still ends with RESULT_OK, but the intent carries no schedule extra.
     */
    private void finishWithSchedule(@Nullable RideSchedule schedule) {
        Intent intent = new Intent();
        if (schedule != null) {
            EventsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("origin", getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"));
                // The start time is logged in seconds, not milliseconds.
                put("selected_time", String.valueOf(schedule.getStartTime().getTime() / 1000));
                put("repeat_method", repeatMethod);
            }});
            // updateScheduleUi runs first and may set recurringType back to OT from the schedule's
            // own type; the lines after it store that value on the schedule.
            updateScheduleUi(schedule);
            schedule.setRecurringSeriesType(recurringType);
            // For a one-time ride the end date is the selected day; for a repeating one it is
            // endDate.
            schedule.setRecurringEndDate(recurringType.equals(RecurringSeriesType.OT) ? picker.getSelectedDay() : endDate);
            intent.putExtra(EXTRA_RIDE_SCHEDULE, schedule);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Exactly one of the progress view and the scheduler view is visible at a time.
     */
    private void setLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        schedulerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void logRideImpression(PrescheduledConfirmationResponse response) {
        String eventName = ReservationType.RESERVED.equals(response.getConfirmationType())
                ? "prescheduled_ride_confirmation_impression" : "prescheduled_ride_reservation_impression";
        // Each timestamp and the series id are added only when present; origin is always
        // "edit_ride".
        Map<String, String> properties = new HashMap<>();
        properties.put("origin", "edit_ride");
        if (response.getPickupStartTimestamp() != null) {
            properties.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        }
        if (response.getPickupEndTimestamp() != null) {
            properties.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        }
        if (response.getDropoffStartTimestamp() != null) {
            properties.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        }
        if (response.getDropoffEndTimestamp() != null) {
            properties.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        }
        if (response.getPrescheduledRecurringSeries() != null) {
            properties.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));
        }
        EventsLogger.logCustomProperty(eventName, MParticle.EventType.Other, properties);
    }

    /**
     * Linear scan that returns on the first date on the same day; an empty list gives false.
     */
    private boolean containsSameDay(List<Date> timeslots, Date targetDate) {
        for (Date date : timeslots) {
            if (DateTimeUtils.isSameDay(date, targetDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both choices send the same edited ride; only the series flag passed to submitRideEdit
     * differs.
     */
    private void confirmEditSeries(final @NonNull PrescheduledSeriesRide originalRide, final @NonNull PrescheduledSeriesRide editedRide) {
        new EditSeriesDialog(this,
                new EditSeriesDialog.EditSeriesListener() {
                    @Override
                    public void onEditSingleRide() {
                        logger.debug("Edit single ride in series");
                        submitRideEdit(originalRide, editedRide, false);
                    }

                    @Override
                    public void onEditAllRides() {
                        logger.debug("Edit all rides in series");
                        submitRideEdit(originalRide, editedRide, true);
                    }
                },
                getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation),
                R.drawable.ic_scheduler_repeat_enabled).show();
    }

    @Override
    public void onSeriesTypeSelected(RecurringSeriesOption selectedSeriesType) {
        // The dialog is dismissed and repeatMethod recorded only when the choice came from an open
        // dialog, not when onCreate replays the restored type.
        if (repeatDialog != null && repeatDialog.isShowing() && !isFinishing()) {
            repeatDialog.dismissDialog();
            repeatMethod = selectedSeriesType.getType().name();
        }
        if (selectedSeriesType.getType().equals(RecurringSeriesType.OT)) {
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            repeatButtonText.setText(selectedSeriesType.getTitle());
        }
        // The picker's type is updated before the refresh, because updateScheduleUi reads the
        // picker's schedule.
        picker.setRecurringType(selectedSeriesType.getType());
        recurringType = selectedSeriesType.getType();
        updateScheduleUi(picker.getRideSchedule());
    }

    /**
     * Builds a new ride with the same ride and series ids, a timeslot taken from the picker in
     * seconds (3,600,000 ms gives 3,600) and the original timeslot method. With no selection the
     * input ride is returned unchanged.
     */
    private PrescheduledSeriesRide withUpdatedSchedule(PrescheduledSeriesRide editedRide) {
        PrescheduledTimeslot prescheduledTimeslot;
        RideSchedule rideSchedule = picker.getRideSchedule();
        if (rideSchedule != null) {
            prescheduledTimeslot = new PrescheduledTimeslot(rideSchedule.getStartTime().getTime() / 1000,
                    rideSchedule.getEndTime().getTime() / 1000,
                    editedRide.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            return new PrescheduledSeriesRide(editedRide.getId(), prescheduledTimeslot, editedRide.getSeriesId());
        }
        return editedRide;
    }

    private void submitRideEdit(final @NonNull PrescheduledSeriesRide originalRide, final @NonNull PrescheduledSeriesRide editedRide, boolean isSeries) {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        // Returns with no feedback when offline or signed out; the loading view has not been shown
        // yet, so nothing needs hiding.
        if (!ConnectivityUtils.isConnected(this) || !credentials.isPresent()) {
            return;
        }

        setLoading(true);
        EditPrescheduledRideRequest request = new EditPrescheduledRideRequest(credentials.get(), getCityId(), editedRide,
                isSeries,
                createRequestHeaders(),
                response -> {
                    logger.debug("EditPrescheduledRecurringRideRequest: response = " + response);
                    // The edit event is logged on both success and failure, before the response is
                    // handled.
                    logEditEvent(editedRide.getPrescheduledRecurringSeriesRideDetails(), originalRide.getPrescheduledRecurringSeriesRideDetails(), null);
                    setLoading(false);
                    // A null response hides the progress view and leaves the screen open.
                    if (response != null) {
                        // With no title the screen closes at once; otherwise the confirmation
                        // dialog is shown and the screen closes when that dialog is dismissed.
                        if (TextUtils.isEmpty(response.getTitle())) {
                            finishWithEditedSeries(response);
                        } else {
                            Dialog dialog = new PreScheduleConfirmationDialog(this, response);
                            dialog.setOnDismissListener(dialog1 -> finishWithEditedSeries(response));
                            dialog.show();
                            logRideImpression(response);
                        }
                    }
                },
                error -> {
                    logger.debug("EditPrescheduledRecurringRideRequest: error = " + error);
                    logEditEvent(editedRide.getPrescheduledRecurringSeriesRideDetails(), originalRide.getPrescheduledRecurringSeriesRideDetails(), error.getClass().getName());
                    setLoading(false);
                    try {
                        throw error;
                    } catch (APIError e) {
                        showErrorDialog(e, null);

                    }
                });

        request.send();
    }

    /**
     * The result holds the original ride plus the rides and series the server returned, under the
     * same keys used to launch the screen.
     */
    private void finishWithEditedSeries(PrescheduledConfirmationResponse response) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RIDE_TO_EDIT, rideToEdit);
        intent.putExtra(EXTRA_EDITED_RIDE, response.getPrescheduledRecurringSeriesRides());
        intent.putExtra(EXTRA_SERIES_TO_EDIT, response.getPrescheduledRecurringSeries());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Logs the opening timestamps of the new and old timeslots; error_type is added only when it
     * is not empty.
     */
    private void logEditEvent(@NonNull PrescheduledTimeslot newTimeslot, @NonNull PrescheduledTimeslot oldTimeslot, @NonNull String errorType) {
        EventsLogger.logCustomProperty("edit_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("new_time", String.valueOf(newTimeslot.getOpeningTimeSlotsTs()));
            put("old_time", String.valueOf(oldTimeslot.getOpeningTimeSlotsTs()));
            if (!TextUtils.isEmpty(errorType)) {
                put("error_type", errorType);
            }
        }});
    }

    @Override
    public void onEndDateSelected(Date selectedDate) {
        logger.debug("End date selected: " + selectedDate);
        if (selectedDate != null) {
            // The stored end date is the picker's time slot for the chosen day, while the label
            // shows the chosen date itself. A null date is ignored.
            endDate = picker.getTimeSlotFor(selectedDate);
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info,
                    DateTimeUtils.formatDayPickerLong(selectedDate)));
        }
    }
}
