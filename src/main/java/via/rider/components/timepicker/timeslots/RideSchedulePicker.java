/*
 * Combines a day wheel and a time-slot wheel into one schedule picker and turns their joint
 * selection into a RideSchedule. setTimeSlots loads both wheels from the same list of start times.
 * After that, a user change on the day wheel goes to the time wheel through onDayChanged2, and the
 * time wheel can move the day wheel through its DayChangeListener. Each change reaches the
 * ScheduleListener as a freshly built RideSchedule. Both wheels report their initialization back
 * here, and the outer initialization listener is told once two reports have arrived. Many methods
 * use the wheels directly, so they depend on the layout inflated in the constructor supplying
 * both.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.ViaStyleables;
import via.rider.components.timepicker.WheelPicker;
import via.rider.components.timepicker.WheelPicker.PickerInitializationListener;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.infra.logging.ViaLogger;

public class RideSchedulePicker extends LinearLayout implements WheelPicker.PickerInitializationListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(RideSchedulePicker.class);
    /**
     * Slot length used when setTimeSlots gets a null diff: 30 × 60 = 1800, in seconds as the name
     * says.
     */
    private static final Long DEFAULT_SLOT_SECONDS = 30 * 60L;

    private View upperSelectionLine;
    private View bottomSelectionLine;
    private View timePickerDisabler;

    private WheelDayPicker dayPicker;
    private WheelTimePicker timePicker;

    private PickerInitializationListener initializationListener;
    private ScheduleListener scheduleListener;
    /**
     * Counts initialization callbacks from the two wheels; setTimeSlots resets it so the outer
     * listener is told again after a reload.
     */
    private int initializedCount = 0;

    /**
     * Recurrence type copied into each RideSchedule built here; it stays OT until setRecurringType
     * is called.
     */
    private RecurringSeriesType recurringType = RecurringSeriesType.OT;

    public RideSchedulePicker(Context context) {
        this(context, null);
    }

    private void notifyScheduleChanged() {
        if (scheduleListener != null) {
            scheduleListener.onScheduleItemSelected(getRideSchedule());
        }
    }

    public void resetPickers() {
        timePicker.scrollToNow();
        dayPicker.selectToday();
    }

    /**
     * Puts the hour, minute and second of the selected start time onto the selected day. Days are
     * stored at 23:59:59.000, so a start of 08:15:00 gives that day at 08:15:00.000. The day Date
     * comes from Calendar.getTime, which is a new object, so changing it leaves the stored days
     * untouched. A start time of 1 ms or less is not merged; that Date itself is returned.
     */
    public Date getDate() {
        Date date = dayPicker.getCurrentDate();

        Date selectedStartTime = timePicker.getSelectedStartTime();
        if (selectedStartTime.getTime() > 1L) {
            date.setHours(selectedStartTime.getHours());
            date.setMinutes(selectedStartTime.getMinutes());
            date.setSeconds(selectedStartTime.getSeconds());
        } else {
            date = selectedStartTime;
        }
        return date;
    }

    public List<Calendar> getDays() {
        return dayPicker.getDays();
    }

    public Date getLastAvailableDay() {
        return dayPicker.getLastAvailableDate();
    }

    public Date getLastAvailableTimeSlot() {
        return timePicker.getLastAvailableTimeSlot();
    }

    /**
     * Returns null when no day is selected, or when the start time is missing or at most 1 ms.
     * Otherwise the end Date is the selected day with the end slot's hour, minute and second, and
     * the start comes from getDate. Each getCurrentDate call yields a new Date, so the day passed
     * as the third argument is not affected by the edits above.
     */
    public RideSchedule getRideSchedule() {
        Date date = dayPicker.getCurrentDate();
        if (date == null || timePicker.getSelectedStartTime() == null || timePicker.getSelectedStartTime().getTime() <= 1L) {
            return null;
        }

        Date selectedEndTime = timePicker.getSelectedEndTime();
        date.setHours(selectedEndTime.getHours());
        date.setMinutes(selectedEndTime.getMinutes());
        date.setSeconds(selectedEndTime.getSeconds());
        RideSchedule schedule = new RideSchedule(getDate(), date, dayPicker.getCurrentDate(), timePicker.getFormattedTimeFrame(), recurringType, timePicker.getTimeslotFormatType());
        return schedule;
    }

    public Date getSelectedDay() {
        return dayPicker.getCurrentDate();
    }

    public TimeslotSelectionMethod getTimeslotFormatType() {
        // Falls back to RANGE while the time wheel is absent.
        return timePicker != null ? timePicker.getTimeslotFormatType() : TimeslotSelectionMethod.RANGE;
    }

    public void setPickerDisabled(boolean isPickerDisabled) {
        // Shows the view with id schedulerTimePickerDisabler, or removes it from layout with GONE;
        // the wheels themselves are not touched.
        timePickerDisabler.setVisibility(isPickerDisabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets initialization finished listener for the picker which will
     * be invoked after both day and time pickers finished the initialization
     * procedure
     *
     * @param listener a PickerInitializationListener
     */
    public void setPickerInitializationFinishedListener(WheelPicker.PickerInitializationListener listener) {
        this.initializationListener = listener;
    }

    public void setRecurringType(RecurringSeriesType recurringType) {
        this.recurringType = recurringType;
    }

    public void setScheduleListener(ScheduleListener listener) {
        this.scheduleListener = listener;
    }

    public void setShowNow(boolean showNow) {
        dayPicker.setShowNow(true);
        timePicker.setShowNow(showNow);
    }

    public void setTextSize(int textSize) {
        if (dayPicker != null && timePicker != null) {
            dayPicker.setItemTextSize(textSize);
            timePicker.setItemTextSize(textSize);
        }
    }

    public RideSchedulePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A timestamp of 0 or less is only logged. Otherwise the day containing it is selected and the
     * time wheel is given the day wheel's current day. Only a timestamp above 1 also scrolls the
     * time wheel to it, so a value of exactly 1 selects the day alone.
     */
    public void selectDateAndTime(long date) {
        if (date > 0) {
            Date selectedDate = new Date(date);
            int onDateSet = dayPicker.findItemPosition(selectedDate);
            selectDateWithCurrentTime(onDateSet);
            LOG.debug("CHECK_NOW, selectDate = " + dayPicker.getCurrentDate());
            timePicker.setCurrentDate(dayPicker.getCurrentDate());

            if (date > 1L) {
                timePicker.scrollToTime(date);
            }
        } else {
            LOG.debug("CHECK_NOW, selectDate");
        }
    }

    /**
     * @param dayPosition position to select; positions inside the leading
     *                    ten empty items are ignored.
     */
    private void selectDateWithCurrentTime(int dayPosition) {
        if (dayPosition - 10 >= 0) {
            dayPicker.setSelectedItemPosition(dayPosition);
        }
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Inflates the layout into this view; every findViewById below relies on its ids.
        inflate(context, R.layout.single_day_picker, this);

        upperSelectionLine = findViewById(R.id.upperSelectionLine);
        bottomSelectionLine = findViewById(R.id.bottomSelectionLine);
        timePickerDisabler = findViewById(R.id.schedulerTimePickerDisabler);
        dayPicker = findViewById(R.id.daysPicker);
        // Both wheels report back to onInitializationFinished, which waits for two callbacks.
        dayPicker.setPickerInitializationFinishedListener(this);

        timePicker = findViewById(R.id.tpTimePicker);
        timePicker.setPickerInitializationFinishedListener(this);

        // Styled attributes are read only when the view comes with an AttributeSet. The defaults
        // are 5 visible items and no padding, and the same size, colors and item count go to both
        // wheels. Calling recycle at the end releases the TypedArray.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ViaStyleables.RideSchedulePicker);
            int textColor = typedArray.getColor(7, ContextCompat.getColor(context, R.color.scheduler_default_item_text_color));
            int selectedTextColor = typedArray.getColor(3, ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));
            int textSize = typedArray.getDimensionPixelSize(8, getResources().getDimensionPixelSize(R.dimen.scheduler_picker_text_size));
            int visibleItemCount = typedArray.getInteger(9, 5);

            dayPicker.setItemTextSize(textSize);
            timePicker.setItemTextSize(textSize);

            dayPicker.setItemTextColor(textColor);
            timePicker.setItemTextColor(textColor);

            dayPicker.setSelectedItemTextColor(selectedTextColor);
            timePicker.setSelectedItemTextColor(selectedTextColor);

            dayPicker.setVisibleItemCount(visibleItemCount);
            timePicker.setVisibleItemCount(visibleItemCount);

            int selectionBackgroundColor = typedArray.getColor(5, ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));
            upperSelectionLine.setBackgroundColor(selectionBackgroundColor);
            bottomSelectionLine.setBackgroundColor(selectionBackgroundColor);
            int padding = typedArray.getDimensionPixelSize(6, 0);
            // The padding is applied to the left and right only.
            setPadding(padding, 0, padding, 0);

            typedArray.recycle();
        }

        // The user's day is handed to the time wheel before listeners are notified, so
        // getRideSchedule reads the time wheel only after it has seen the new day.
        dayPicker.setOnDaySelectedListener(new WheelDayPicker.DaySelectionListener() {
            @Override
            public void onDaySelected(WheelDayPicker picker, int position, String planDesc, Date selectedDate) {
                LOG.debug("CHECK_NOW, onDaySelected");
                // notify time picker about user selection
                timePicker.onDayChanged2(selectedDate);
                notifyScheduleChanged();
            }

            @Override
            public void onDayPickerTouched() {
                timePicker.onOtherPickerTouched();
            }
        });

        // The day wheel implements DayChangeListener, so the time wheel can step it through
        // onDayNext and onDayBack.
        timePicker.setDayChangeListener(dayPicker);
        timePicker.setScheduleListener(rideSchedule -> {
            LOG.debug("CHECK_NOW, onScheduleChanged: " + dayPicker.getCurrentDate());
            // Only a schedule with a start above 1 ms makes the time wheel reload the current day.
            // The outer listener is notified either way, with a schedule rebuilt by
            // getRideSchedule rather than the one received here.
            if (rideSchedule != null && rideSchedule.getStartTime().getTime() > 1L) {
                timePicker.onDayChanged2(dayPicker.getCurrentDate());
            }

            notifyScheduleChanged();
        });

    }

    public void setTimeSlots(List<Date> listOfStartTimes, Long diff, TimeslotSelectionMethod timeslotFormatType, long selectedTimeStamp) {
        if (dayPicker != null && timePicker != null) {
            // Restarting the count makes onInitializationFinished wait for both wheels to finish
            // this new load.
            initializedCount = 0;
            // Days are loaded before the slots, and then the time wheel is given the day wheel's
            // current day. A null diff becomes DEFAULT_SLOT_SECONDS.
            dayPicker.setDates(listOfStartTimes, timeslotFormatType);
            timePicker.setTimeSlots(listOfStartTimes, diff == null ? DEFAULT_SLOT_SECONDS : diff, timeslotFormatType, selectedTimeStamp);
            LOG.debug("CHECK_NOW, setTimeSlots = " + dayPicker.getCurrentDate());
            timePicker.setCurrentDate(dayPicker.getCurrentDate());
        } else {
            LOG.debug("CHECK_NOW, setTimeSlots");
        }
    }

    public void clearSelection() {
        if (dayPicker != null) {
            dayPicker.clearSelection();
        }
        if (timePicker != null) {
            timePicker.clearSelection();
        }
    }

    /**
     * Same steps as selectDateAndTime: the day is found from the timestamp, the time wheel is told
     * that day, and the time wheel scrolls only for values above 1 ms.
     */
    public void selectDate(long date) {
        if (date > 0) {
            Date selectedDate = new Date(date);
            int onDateSet = dayPicker.findItemPosition(selectedDate);
            selectDateWithCurrentTime(onDateSet);
            LOG.debug("CHECK_NOW, selectDate = " + dayPicker.getCurrentDate());
            timePicker.setCurrentDate(dayPicker.getCurrentDate());
            if (date > 1L) {
                timePicker.scrollToTime(date);
            }
        } else {
            LOG.debug("CHECK_NOW, selectDate");
        }
    }

    public Date getTimeSlotFor(Date date) {
        return timePicker.adjustToTimeSlot(date);
    }


    @Override
    public void onInitializationFinished() {
        // Because of the pre-increment, the second callback from either wheel fires the listener,
        // and so does every later one until setTimeSlots resets the count. The count still grows
        // when no listener is set.
        if(++initializedCount >= 2) {
            if (initializationListener != null) {
                LOG.debug("Picker initialized: " + initializedCount);
                initializationListener.onInitializationFinished();
            }
        }
    }
}
