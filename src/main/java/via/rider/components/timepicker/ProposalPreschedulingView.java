/*
 * Lets a rider pick a prescheduled ride time, and optionally a recurrence type and a recurrence
 * end date, from timeslot data held by a TimeslotLoader. loadTimeslots builds one tab per timeslot
 * method and hands a response to showPreschedule. showPreschedule turns the response's opening
 * timestamps into Dates off the main thread, feeds them to the RideSchedulePicker, and finishes
 * setup once the picker reports it is initialized. The time picker, repeat wheel and day wheel
 * then write into one shared RideSchedule through onScheduleItemSelected, onRepeatOptionSelected
 * and onDaySelected. showSection switches between three sections (0 time, 1 repeat type, 2 repeat
 * end) and reports each switch to analytics and a listener.
 */
package via.rider.components.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import via.rider.bus.TimeslotLoader;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.ScheduleListener;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.analytics.events.PreschedulerImpressionEvent;
import via.rider.analytics.map.prebook.PreschedulerRecurrencyEndSelectorEvent;
import via.rider.analytics.map.prebook.PreschedulerRecurrencyTypeSelectorEvent;
import via.rider.analytics.map.prebook.PreschedulerTimeslotsSelectorEvent;
import via.rider.analytics.map.prebook.PreschedulerTypeSelectorEvent;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DateTimeUtils;

/**
 * Acts as its own click listener for the section headers and as the ScheduleListener of the time
 * picker; the repeat and day callbacks are also called directly by the refresh methods below.
 */
public class ProposalPreschedulingView extends FrameLayout implements View.OnClickListener,
        WheelRepeatPicker.RepeatOptionSelectionListener, WheelDayPicker.DaySelectionListener, ScheduleListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(ProposalPreschedulingView.class);

    /**
     * Called with the book-button drawable whenever tab colors are applied, and with the method
     * tag and response whenever the displayed timeslots change. Several methods call it without a
     * null check, so it is expected to be set before timeslots are loaded.
     */
    public interface TabColorListener{
        void onSectionColorChanged(@DrawableRes int drawableRes);

        void onTimeslotsChanged(@NonNull String timeslotMethod, TimeslotsResponse timeslotsResponse);
    }

    /**
     * Receives the index passed to showSection after that section's visibility has been applied.
     */
    public interface SectionListener {
        void onSectionChanged(int section);
    }

    @Nullable
    private SectionListener scheduleFlipperListener;
    @Nullable
    private TabColorListener tabColorListener;

    /**
     * Recurrence options from the last response whose picker finished initializing; when null or
     * empty, onScheduleItemSelected keeps the repeat controls hidden.
     */
    @Nullable
    private List<RecurringSeriesOption> seriesTypes;
    /**
     * The schedule being edited. loadTimeslots clears it and showPreschedule replaces it, and the
     * picker callbacks dereference it directly, so they rely on showPreschedule having run first.
     */
    @Nullable
    private RideSchedule rideSchedule;
    /**
     * Source of the per-method TimeslotsResponse, set by loadTimeslots and read again by
     * applyTabState and selectTab.
     */
    @Nullable
    private TimeslotLoader repository;

    /**
     * The pending timestamp conversion; it is disposed before a new one starts and on detach, so a
     * stale result cannot reconfigure the picker.
     */
    @Nullable
    private io.reactivex.disposables.Disposable scheduleSubscription;
    /**
     * Attached to the next book_ride impression and then cleared, so each value is reported at
     * most once.
     */
    @Nullable
    private PreschedulerImpressionEvent.TimetableSelection timetableAnalytics;

    private View summaryButtonsContainer;
    private RelativeLayout repeatButtonsContainer;
    private TabLayout tabLayout;
    private CustomTextView callToActionText;
    private TextView headerText;
    private TextView subHeaderText;
    private View callToActionBottomLine;
    private TextView summaryText;
    private TextView summaryEndingText;
    private TextView repeatEndText;
    private RideSchedulePicker schedulePicker;
    private View repeatEndContainer;
    @NonNull
    private WheelRepeatPicker repeatPicker;
    private View repeatEndTitleContainer;
    @NonNull
    private CustomTextView endDateText;
    @NonNull
    private WheelDayPicker dayPicker;
    private View repeatContent;

    private FeatureToggleRepository featureToggles;

    /**
     * Last index passed to showSection; analytics fire only when a new index differs from it.
     */
    private int displayedSection = 0;

    public ProposalPreschedulingView(@NonNull Context context) {
        this(context, null);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor delegates here, so the layout is inflated and wired as soon as the view is
     * created.
     */
    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                                     @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    /**
     * Inflates the sheet into this view and caches its children; setupListeners runs last because
     * it dereferences the cached views.
     */
    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);

        featureToggles = new FeatureToggleRepository(context);

        callToActionText = findViewById(R.id.tvPreschedulingCallToAction);
        tabLayout = findViewById(R.id.tabLayout_departArrive);
        callToActionBottomLine = findViewById(R.id.preschedulingCallToActionBottomLine);

        schedulePicker = findViewById(R.id.tpSchedulePicker);
        summaryButtonsContainer = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        summaryText = findViewById(R.id.ivPreschedulingSummaryText);
        summaryEndingText = findViewById(R.id.tvPreschedulingSummaryEndingText);

        repeatContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        findViewById(R.id.rlPreschedulingRepeatBtn);
        repeatEndText = findViewById(R.id.ivPreschedulingRepeatEndingText);
        repeatPicker = findViewById(R.id.dpRepeatPicker);

        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        findViewById(R.id.rlPreschedulingRepeatEndBtn);
        endDateText = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        dayPicker = findViewById(R.id.dpEndDatePicker);

        headerText = findViewById(R.id.tvPreschedulingHeader);
        subHeaderText = findViewById(R.id.tvPreschedulingSubHeader);

        setupListeners();
    }

    /**
     * Chooses the time wheel's text size from the device's 12/24-hour setting, registers the three
     * section headers for clicks, and wires both wheels.
     */
    private void setupListeners() {
        int schedulerTextSize;
        if (DateFormat.is24HourFormat(getContext())) {
            schedulerTextSize = getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size);
        } else {
            schedulerTextSize = getResources().getDimensionPixelSize(R.dimen.scheduler_text_size);
        }
        schedulePicker.setTextSize(schedulerTextSize);

        summaryButtonsContainer.setOnClickListener(this);

        repeatButtonsContainer.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);

        repeatPicker.setRepeatOptionSelectionListener(option -> {
            // Selections that arrive while the view is hidden or gone are ignored, so rideSchedule
            // changes only while the rider can see the wheel.
            if (getVisibility() == VISIBLE) {
                setRepeatEndTitleVisible(option);

                rideSchedule.setRecurringSeriesType(option.getType());
                // For OT the end date is not chosen by the rider, so it is pinned to the picker's
                // last available slot.
                if (option.getType() == RecurringSeriesType.OT) {
                    rideSchedule.setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
                }
            }
        });

        // Routed to onEndDateSelected rather than onDaySelected, so wheel changes also apply only
        // while the view is visible.
        dayPicker.setOnDaySelectedListener(this::onEndDateSelected);

        setupTabListener();
    }

    /**
     * Selecting a tab reloads that tab's timeslots through applyTabState(index, true) and logs the
     * tab's tag. selectTab removes this listener while it selects a tab itself and then re-adds
     * it, so that selection does not reload.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                int index = tab.getPosition();
                applyTabState(index, true);
                RiderAnalytics.trackEvent(new PreschedulerTypeSelectorEvent((String) tab.getTag()));
            }
            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {}
        });
    }

    public void setOnTabColorChanged(@Nullable TabColorListener tabColorListener) {
        this.tabColorListener = tabColorListener;
    }

    public void setScheduleFlipperListener(@Nullable SectionListener scheduleFlipperListener) {
        this.scheduleFlipperListener = scheduleFlipperListener;
    }

    public void setTimetableAnalytics(PreschedulerImpressionEvent.TimetableSelection timetableAnalytics) {
        this.timetableAnalytics = timetableAnalytics;
    }

    /**
     * Fills the header area from the response. The call-to-action falls back to a string resource
     * when its title is null. The summary text uses the selector action if non-empty, otherwise
     * the "arrival" or "departure" resource chosen by the timeslot method, otherwise the
     * call-to-action value. A non-empty method that matches neither leaves the summary text as it
     * was.
     */
    private void setInitialHeaderTexts(@NonNull TimeslotsResponse timeslotsResponse) {
        String schedulerTitle = timeslotsResponse.getPrescheduledSelectorTitle();
        callToActionText.setVisibility(VISIBLE);

        if (schedulerTitle != null) {
            callToActionText.setText(schedulerTitle);
        } else {
            callToActionText.setText(getContext().getString(R.string.scheduler_header));
        }

        String actionTitle = timeslotsResponse.getmPrescheduledSelectorAction();
        if (!TextUtils.isEmpty(actionTitle)) {
            summaryText.setText(actionTitle);
        } else {
            actionTitle = timeslotsResponse.getTimeSlotMethod();
            if (!TextUtils.isEmpty(actionTitle)) {
                if ("arrival".equals(actionTitle)) {
                    summaryText.setText(getContext().getString(R.string.scheduler_arrival_title));
                } else if ("departure".equals(actionTitle)) {
                    summaryText.setText(getContext().getString(R.string.scheduler_departure_title));
                }
            } else {
                summaryText.setText(timeslotsResponse.getPrescheduledSelectorCallToAction());
            }
        }
        summaryText.setVisibility(VISIBLE);

        // The header and its bottom line are shown or hidden together; the sub-header is handled
        // on its own.
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorHeader())) {
            headerText.setText(timeslotsResponse.getPrescheduledSelectorHeader());
            headerText.setVisibility(VISIBLE);
            callToActionBottomLine.setVisibility(VISIBLE);
        } else {
            headerText.setVisibility(GONE);
            callToActionBottomLine.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            subHeaderText.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());
            subHeaderText.setVisibility(VISIBLE);
        } else {
            subHeaderText.setVisibility(GONE);
        }
    }

    /**
     * The end-date row is visible only for a non-null type other than OT; with a null option the
     * row hides and the previous title text stays.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringSeriesOption option) {
        RecurringSeriesType type = option != null ? option.getType() : null;
        repeatEndTitleContainer.setVisibility(type == null || RecurringSeriesType.OT.equals(type) ? GONE : VISIBLE);

        if (option != null) {
            repeatEndText.setText(option.getTitle());
        }
    }

    public void resetScheduler() {
        schedulePicker.resetPickers();
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    /**
     * A schedule without a start time (the "now" case, where onScheduleItemSelected clears it) is
     * reported as null, so null covers both no schedule and no chosen time.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (rideSchedule == null || rideSchedule.getStartTime() != null) {
            return rideSchedule;
        } else {
            return null;
        }
    }

    /**
     * Returns the selected tab's tag, or "" when no tab is selected, because TabLayout returns a
     * null tab for the position -1.
     */
    @NonNull
    public String getSelectedTimeslotMethod() {
        int tabIndex = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);

        return tab != null ? (String) tab.getTag() : "";
    }

    /**
     * Maps header ids to sections. Before section 1 or 2 opens, the matching wheel is synced to
     * the schedule, but only when the schedule already has an end date; for section 2 the date
     * must also be found among the wheel's days.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPreschedulingSummaryButtonsContainer:
                showSection(0);
                break;
            case R.id.rlPreschedulingRepeatButtonsContainer:
                showSection(1);
                break;
            case R.id.rlPreschedulingRepeatEndTitleContainer:
                showSection(2);
                break;
            case R.id.rlPreschedulingRepeatBtn:
                if (rideSchedule != null) {
                    if (rideSchedule.getRecurringEndDate() != null) {
                        repeatPicker.setSelectedItem(rideSchedule.getRecurringSeriesType());
                    }
                }
                showSection(1);
                break;
            case R.id.rlPreschedulingEndingBtn:
                if (rideSchedule != null) {
                    if (rideSchedule.getRecurringEndDate() != null) {
                        int index = dayPicker.findPositionByDate(rideSchedule.getRecurringEndDate());
                        if (index != -1) {
                            dayPicker.setSelectedItemPosition(index);
                        }
                    }
                }
                showSection(2);
                break;
        }
    }

    private boolean shouldBlockOnDemand() {
        return featureToggles.shouldBlockOnDemandBooking();
    }

    /**
     * Sends the impression with the current timetable selection, then drops it so the next
     * impression carries none.
     */
    private void trackBookRide() {
        RiderAnalytics.trackEvent(new PreschedulerImpressionEvent(getContext(), "book_ride", timetableAnalytics));

        timetableAnalytics = null;
    }

    /**
     * Returns the repeat wheel to OT and the day wheel to today.
     */
    public void resetPickers() {
        if (repeatPicker != null) {
            repeatPicker.setSelectedItem(RecurringSeriesType.OT);
        }
        if (dayPicker != null) {
            dayPicker.selectToday();
        }
    }

    /**
     * Resets the wheels and stops any pending conversion, so a reattached view starts from
     * defaults and no late result touches the picker.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        resetPickers();
        disposeScheduler();
    }

    /**
     * Besides disposing the subscription, clears the picker's selection so nothing from the
     * previous response stays selected.
     */
    private void disposeScheduler() {
        if (scheduleSubscription != null) {
            LOG.debug("Prescheduling: dispose scheduler");
            scheduleSubscription.dispose();
        }
        if (schedulePicker != null) {
            schedulePicker.clearSelection();
        }
    }

    /**
     * Re-runs the current repeat option through onRepeatOptionSelected, which recomputes the end
     * date and its titles, then optionally returns to the time section.
     */
    public void refreshSection(boolean moveToSummary) {
        onRepeatOptionSelected(repeatPicker.getSelectedItem());

        if (moveToSummary) {
            showSection(0);
        }
    }

    /**
     * Recolors the tabs and the book button and, when refresh is true, loads the tab's timeslots.
     * With the v3 toggle, tab 0 uses the pickup color with btn_book_ride and tab 1 the dropoff
     * color with the alt drawable; any other index leaves color and drawable at 0. Without the
     * toggle every index uses the pickup style. It always ends on section 0.
     */
    private void applyTabState(int index, boolean refresh) {
        int tabTextColor = ContextCompat.getColor(getContext(), R.color.proposal_payment_color);
        int indicatorTextColor = 0;
        int btnColor = 0;

        boolean newDesign = featureToggles.isPreschedulingV3Enabled();
        if (newDesign) {
            if (index == 0) {
                indicatorTextColor = ContextCompat.getColor(getContext(), R.color.pickup_text_color);
                btnColor = R.drawable.btn_book_ride;
            } else if (index == 1) {
                indicatorTextColor = ContextCompat.getColor(getContext(), R.color.dropoff_text_color);
                btnColor = R.drawable.btn_book_ride_alt;
            }
        } else {
            indicatorTextColor = ContextCompat.getColor(getContext(), R.color.pickup_text_color);
            btnColor = R.drawable.btn_book_ride;
        }

        if (refresh) {
            // A refresh shows the tab's response with no schedule, so the rider starts fresh on
            // the new method, and the picker is reset only when setup reports success.
            String timeslotMethod = (String) tabLayout.getTabAt(index).getTag();
            TimeslotsResponse timeslotsResponse = repository.getResult(timeslotMethod);
            // "Now" is offered unless the feature toggle blocks on-demand booking.
            showPreschedule(timeslotsResponse, null, !shouldBlockOnDemand(),
                    result -> {
                        if (result != null && result) {
                            resetScheduler();
                        }
                    });

            // The listener hears about the new method right away, before the asynchronous picker
            // setup has finished.
            tabColorListener.onTimeslotsChanged(timeslotMethod, timeslotsResponse);
        }

        tabLayout.setSelectedTabIndicatorColor(indicatorTextColor);
        tabLayout.setTabTextColors(tabTextColor, indicatorTextColor);

        tabColorListener.onSectionColorChanged(btnColor);

        showSection(0);
    }

    /**
     * Shows one of three sections: 0 shows the time picker, 1 the repeat content and 2 the
     * end-date container. The summary ending text is visible only outside section 0. An index
     * outside 0..2 changes no visibility but is still stored and reported to the listener.
     */
    public void showSection(int index) {
        String timeslotMethod = getSelectedTimeslotMethod();
        if (index == 0) {
            if (getDisplayedSection() != index) {
                RiderAnalytics.trackEvent(new PreschedulerTimeslotsSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(VISIBLE);
            repeatContent.setVisibility(GONE);
            repeatEndContainer.setVisibility(GONE);
            summaryEndingText.setVisibility(GONE);
        } else if (index == 1) {
            if (getDisplayedSection() != index) {
                RiderAnalytics.trackEvent(new PreschedulerRecurrencyTypeSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(GONE);
            repeatContent.setVisibility(VISIBLE);
            repeatEndContainer.setVisibility(GONE);
            summaryEndingText.setVisibility(VISIBLE);
        } else if (index == 2) {
            if (getDisplayedSection() != index) {
                RiderAnalytics.trackEvent(new PreschedulerRecurrencyEndSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(GONE);
            repeatContent.setVisibility(GONE);
            repeatEndContainer.setVisibility(VISIBLE);
            summaryEndingText.setVisibility(VISIBLE);
        }

        displayedSection = index;

        if (scheduleFlipperListener != null) {
            scheduleFlipperListener.onSectionChanged(index);
        }
    }

    /**
     * Selects the slot in the picker, then sends the picker's schedule through the same path as a
     * rider's choice so rideSchedule and the summary update.
     */
    public void setTimeslot(long timestamp) {
        schedulePicker.selectDateAndTime(timestamp);
        onScheduleItemSelected(schedulePicker.getRideSchedule());
    }

    /**
     * Shows the tab whose tag matches preferredTimeslotMethod, or the first of timeslotMethods
     * when none is preferred; with neither it returns without doing anything. The schedule is
     * cloned, so edits in this view do not reach the caller's object. When the repository has no
     * response for the match, rideSchedule stays as it was and the listener is still told, with a
     * null response.
     */
    public void selectTab(@Nullable RideSchedule schedule,
                            @Nullable String preferredTimeslotMethod,
                            @Nullable List<String> timeslotMethods,
                            @Nullable ActionCallback<Boolean> shownCallback) {
        if (TextUtils.isEmpty(preferredTimeslotMethod) && !ListUtils.isEmpty(timeslotMethods)) {
            preferredTimeslotMethod = timeslotMethods.get(0);
        }
        if (TextUtils.isEmpty(preferredTimeslotMethod)) {
            return;
        }

        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            String timeslotMethod = tab != null ? (String) tab.getTag() : "";

            if (preferredTimeslotMethod.equals(timeslotMethod)) {
                if (schedule != null) {
                    schedule = schedule.clone();
                }

                TimeslotsResponse timeslotsResponse = repository.getResults().get(timeslotMethod);
                if (timeslotsResponse != null) {
                    rideSchedule = schedule;

                    // The tab listener is off while the response is shown and is restored in the
                    // callback, which showPreschedule calls on both success and error;
                    // applyTabState(index, false) then only recolors and does not reload.
                    tabLayout.clearOnTabSelectedListeners();
                    showPreschedule(timeslotsResponse, schedule, !shouldBlockOnDemand(),
                            new ActionCallback<Boolean>() {
                                @Override
                                public void call(@Nullable Boolean data) {
                                    tab.select();

                                    final int index = tabLayout.getSelectedTabPosition();
                                    applyTabState(index, false);
                                    setupTabListener();
                                    if (shownCallback != null) {
                                        shownCallback.call(data);
                                    }
                                }
                            });
                }

                tabColorListener.onTimeslotsChanged(preferredTimeslotMethod, timeslotsResponse);

                break;
            }
        }
    }

    /**
     * Rebuilds the tabs in the repository's order, titling each with its call-to-action. Only the
     * first method in that order is shown now, and only when no timeslotMethod is passed and that
     * method has a response. With two or more results the tabs are shown and finishCallback gets
     * true at once, without waiting for the picker. With one result the callback is handed to
     * showPreschedule and fires after setup. Null or empty results give false.
     */
    public void loadTimeslots(
            @NonNull TimeslotLoader repository, @Nullable RideSchedule schedule, @Nullable String timeslotMethod,
            @NonNull ActionCallback<Boolean> finishCallback) {
        rideSchedule = null;
        this.repository = repository;

        HashMap<String, TimeslotsResponse> results = repository.getResults();
        if (results != null && results.size() > 0) {
            tabLayout.removeAllTabs();

            List<String> timeslotMethods = this.repository.getOrderedTimeslots();

            if (!ListUtils.isEmpty(timeslotMethods)) {
                int timeslotsInitialized = 0;
                for (String method: timeslotMethods) {
                    TimeslotsResponse timeslots = results.get(method);
                    String title = timeslots != null ? timeslots.getPrescheduledSelectorCallToAction() : null;

                    tabLayout.addTab(tabLayout.newTab().setTag(method).setText(title));

                    // The counter grows on every pass, including methods without a response, so
                    // this branch can only fire for the first method.
                    if (timeslotMethod == null && timeslotsInitialized == 0 && timeslots != null) {
                        showPreschedule(timeslots, schedule, !shouldBlockOnDemand(),
                                results.size() >= 2 ? null : finishCallback);

                        tabColorListener.onTimeslotsChanged(method, timeslots);
                    }

                    timeslotsInitialized++;
                }
            }

            if (results.size() >= 2) {
                tabLayout.setVisibility(View.VISIBLE);
                finishCallback.call(true);
            } else {
                tabLayout.setVisibility(View.GONE);
                // With a single method the tabs are hidden and no tab-selection event happens, so
                // colors and the section are applied here directly.
                applyTabState(0, false);
            }
        } else {
            finishCallback.call(false);
        }
    }

    /**
     * Sets the header texts, decides whether "now" is offered, adopts or creates the schedule, and
     * builds the picker's slot list asynchronously. Once the picker finishes initializing, the
     * completion listener copies format and offset into the schedule and sets up the repeat
     * controls. It also restores a start time and reports to finishCallback.
     */
    public void showPreschedule(@NonNull TimeslotsResponse response, @Nullable RideSchedule schedule,
                                 boolean allowNow, @Nullable ActionCallback<Boolean> finishCallback) {
        LOG.debug("Prescheduling: setPrescheduledTimeSlotsResponse");

        setInitialHeaderTexts(response);

        // "Now" is offered when allowNow is true or when the response has no opening timestamps.
        boolean showNow = ListUtils.isEmpty(response.getTimeslotOpeningTs()) || allowNow;
        schedulePicker.setShowNow(showNow);

        // A null schedule means a fresh start, so the wheels are reset too; a given schedule is
        // adopted only after the old subscription is disposed.
        if (schedule == null) {
            rideSchedule = new RideSchedule();
            resetPickers();
            disposeScheduler();
        } else {
            disposeScheduler();
            rideSchedule = schedule;
        }
        // Opening timestamps are in seconds and are multiplied by 1000 for Date, so 90 becomes
        // 90000 ms. The conversion runs on a computation thread and arrives on the main thread as
        // a single list.
        scheduleSubscription = io.reactivex.Observable.fromIterable(response.getTimeslotOpeningTs())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map((secondEpoch) -> new Date(secondEpoch * 1000L))
                .toList()
                .subscribe((dates) -> {
                    // Registered before setTimeSlots below, so it is in place when the picker
                    // finishes initializing from the new slots.
                    schedulePicker.setPickerInitializationFinishedListener(() -> {
                        rideSchedule.setTimeSlotFormatType(response.getTimeslotFormatType());
                        rideSchedule.setTimeSlotsOffset(getTimeslotOffset(response));

                        // A schedule that already carries an end date keeps it; otherwise the end
                        // date defaults to the last available slot.
                        if (rideSchedule.getRecurringEndDate() == null) {
                            rideSchedule.setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
                        }

                        seriesTypes = response.getSeriesTypes();

                        repeatButtonsContainer.setVisibility(GONE);
                        // Without series types the repeat controls stay hidden and the repeat
                        // wheel is emptied.
                        if (ListUtils.isEmpty(seriesTypes)) {
                            repeatButtonsContainer.setVisibility(GONE);

                            repeatContent.setVisibility(GONE);
                            repeatPicker.setOptions(Collections.emptyList(), null, null);
                        } else {
                            // The day wheel gets the same days as the time picker but without a
                            // "now" entry, and it is positioned on the schedule's end date when
                            // that date is present.
                            dayPicker.setShowNow(false);
                            dayPicker.setDays(schedulePicker.getDays());

                            Date date = rideSchedule.getRecurringEndDate();
                            if (date != null) {
                                int index = dayPicker.findPositionByDate(date);
                                if (index != -1) {
                                    dayPicker.setSelectedItemPosition(index);
                                }

                                dayPicker.setItemByTimestamp(rideSchedule.getRecurringEndDate().getTime());
                            }

                            repeatPicker.setOptions(response.getSeriesTypes(),
                                    rideSchedule != null ? rideSchedule.getRecurringSeriesType() : null,
                                    rideSchedule != null ? rideSchedule.getStartTime() : null);
                            repeatButtonsContainer.setVisibility(VISIBLE);
                        }

                        // The date is selected before date and time when restoring a schedule's
                        // start time.
                        if (rideSchedule.getStartTime() != null) {
                            schedulePicker.selectDate(rideSchedule.getStartTime().getTime());
                            schedulePicker.selectDateAndTime(rideSchedule.getStartTime().getTime());
                        }

                        // Sends the picker's current selection through the same path as a rider's
                        // choice, which sets the summary text and repeat visibility.
                        onScheduleItemSelected(schedulePicker.getRideSchedule());

                        if (finishCallback != null) {
                            finishCallback.call(true);
                        }
                        LOG.debug("Prescheduling: scheduler is ready");
                    });

                    List<Date> items = new ArrayList<>();

                    // Placeholder entry for the "now" option
                    if (allowNow || ListUtils.isEmpty(dates)) {
                        items.add(new Date(1));
                    }

                    // When it is added, the "now" entry sits ahead of the real slots.
                    items.addAll(dates);

                    schedulePicker.setTimeSlots(items, response.getTimeslotDurationSec(),
                            response.getTimeslotFormatType(), getTimeslotOffset(response));
                    schedulePicker.setScheduleListener(this);

                    // A schedule that already has a series type has it applied to both the time
                    // picker and the repeat wheel.
                    if (rideSchedule.getRecurringSeriesType() != null) {
                        schedulePicker.setRecurringType(rideSchedule.getRecurringSeriesType());
                        repeatPicker.setSelectedItem(rideSchedule.getRecurringSeriesType());
                    }
                }, (error) -> {
                    // On failure the picker is left untouched and only finishCallback hears false.
                    LOG.error("Prescheduling: error while init. scheduler.", error);

                    if (finishCallback != null) {
                        finishCallback.call(false);
                    }
                });

        // The impression is sent on every call, whatever the outcome of the asynchronous setup.
        trackBookRide();
    }

    /**
     * MEDIAN slots are offset by half their duration in milliseconds: a 900 s slot gives 450 ×
     * 1000 = 450000 ms, and integer division turns 901 s into 450000 too. Any other format gives
     * 0.
     */
    private long getTimeslotOffset(@NonNull TimeslotsResponse response) {
        long timeslotOffset = 0;
        if (TimeslotSelectionMethod.MEDIAN.equals(response.getTimeslotFormatType())) {
            timeslotOffset = (response.getTimeslotDurationSec() / 2) * 1000;
        }

        return timeslotOffset;
    }

    /**
     * When schedule is null, or DateTimeUtils.isBeforeDay holds for the current time against its
     * start, the times are cleared, the summary shows the "now" string, recurrence falls back to
     * the OT option and the repeat button hides. Otherwise the times are copied, the summary shows
     * the formatted start time, and the repeat button appears only when series types exist.
     */
    @Override
    public void onScheduleItemSelected(@Nullable RideSchedule schedule) {
        LOG.debug("Prescheduling: Schedule time changed: " + schedule);

        if (schedule == null || DateTimeUtils.isBeforeDay(new Date(), schedule.getStartTime())) {
            rideSchedule.setStartTime(null);
            rideSchedule.setEndTime((Date) null);
            rideSchedule.setFormattedTime(null);

            summaryEndingText.setText(R.string.scheduler_now);
            onRepeatOptionSelected(repeatPicker.findOptionByType(RecurringSeriesType.OT));
            repeatButtonsContainer.setVisibility(GONE);

        } else {
            rideSchedule.setStartTime(schedule.getStartTime());
            rideSchedule.setEndTime(schedule.getEndTime());
            rideSchedule.setFormattedTime(schedule.getFormattedTime());

            summaryEndingText.setText(DateTimeUtils.getLongDateTimeFormat().format(schedule.getStartTime()));
            if (!ListUtils.isEmpty(seriesTypes)) {
                onRepeatOptionSelected(repeatPicker.getSelectedItem());
                repeatButtonsContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A null option counts as OT with an empty title. The end date is the last available slot for
     * OT, or the day wheel's current date for other types. It goes through onDaySelected so it is
     * snapped to a real timeslot; the -1 position and empty text are ignored there.
     */
    @Override
    public void onRepeatOptionSelected(@Nullable RecurringSeriesOption option) {
        LOG.verbose("onRepeatOptionSelected called ");
        RecurringSeriesType type = option == null ? RecurringSeriesType.OT : option.getType();

        rideSchedule.setRecurringSeriesType(type);

        schedulePicker.setRecurringType(type);
        repeatEndText.setText(option == null ? "" : option.getTitle());

        Date recurringEndDate = RecurringSeriesType.OT.equals(type) ?
                schedulePicker.getLastAvailableTimeSlot() : dayPicker.getCurrentDate();
        onDaySelected(dayPicker, -1, "", recurringEndDate);
        setRepeatEndTitleVisible(option);
    }

    /**
     * Snaps the chosen day to a timeslot with getTimeSlotFor; when no slot matches, the end date
     * and its text are left unchanged.
     */
    @Override
    public void onDaySelected(WheelDayPicker picker, int position, String displayedText, Date selectedDate) {
        Date endDate = schedulePicker.getTimeSlotFor(selectedDate);
        if (endDate != null) {
            rideSchedule.setRecurringEndDate(endDate);
            endDateText.setText(getContext().getString(R.string.scheduler_ending_date_info,
                    DateTimeUtils.formatDayPickerLong(endDate)));
        }
    }

    /**
     * Same snapping as onDaySelected, applied only while this view is visible.
     */
    public void onEndDateSelected(WheelDayPicker picker, int position, String displayedText, Date selectedDate) {
        if (getVisibility() == VISIBLE) {
            Date endDate = schedulePicker.getTimeSlotFor(selectedDate);
            if (endDate != null) {
                endDateText.setText(getContext().getString(R.string.scheduler_ending_date_info,
                        DateTimeUtils.formatDayPickerLong(endDate)));
                rideSchedule.setRecurringEndDate(endDate);
            }
        }
    }

    /**
     * Re-applies the day wheel's current position as the end date, then optionally returns to the
     * time section.
     */
    public void refreshEndDate(boolean showSummary) {
        onDaySelected(dayPicker,
                dayPicker.getCurrentItemPosition(),
                dayPicker.getCurrentTimeText(),
                dayPicker.getCurrentDate());

        if (showSummary) {
            showSection(0);
        }
    }
}
