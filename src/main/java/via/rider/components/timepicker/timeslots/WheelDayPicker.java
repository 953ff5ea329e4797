/*
 * Shows each distinct calendar day found in a list of start times as a row of a wheel, padded by
 * filler rows, and reports the chosen day as a Date. Days are kept as Calendars set to
 * 23:59:59.000, so start times on one day collapse into a single row. Wheel position p maps to
 * days[p - 10]; setDays, getDateAt, findPositionByDate, selectToday and onItemSettled all assume
 * ten leading fillers. Selection changes go to a DaySelectionListener, and as a DayChangeListener
 * the wheel can also be stepped one day at a time by another picker.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.WheelAdapter;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateTimeUtils;

public class WheelDayPicker extends WheelPicker implements DayChangeListener {
    private static final ViaLogger LOG = ViaLogger.getLogger(WheelDayPicker.class);

    private WheelAdapter adapter;
    private DaySelectionListener daySelectionListener;
    private SimpleDateFormat dateFormat;
    /**
     * Sorted days currently shown, each at 23:59:59.000; index i sits at wheel position i + 10.
     */
    private List<Calendar> days = new ArrayList<>();
    /**
     * Copy of the selected position, kept up to date by setSelectedItemPosition and onItemSelected
     * and used by the day-step methods.
     */
    private int currentPosition = 0;

    private int defaultPosition;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    /**
     * Emits the empty filler items shown before and after the days.
     *
     * @return an rx Observable of the empty items
     */
    private io.reactivex.Observable<String> getEmptyItemsObservable() {
        return io.reactivex.Observable.fromIterable(getEmptyItems());
    }

    private void initAdapter() {
        // Initial long-style format; setDates replaces it according to the slot selection method.
        dateFormat = new SimpleDateFormat("EEE, " + DateTimeUtils.getDayOfMonthPattern() + ", yyyy", getCurrentLocale());
        adapter = new WheelAdapter();
        setAdapter(adapter);
    }

    @Override
    protected void onItemSettled(int position, String item) {
        // Moves a wheel that settled on a filler back to the nearest day, and calls onItemSelected
        // directly so the listener learns the new day. With 3 days there are 23 rows: a stop at 2
        // goes to 10, and a stop at 15 goes to 23 - 10 - 1 = 12, the last day. Settling on a day
        // row does nothing here.
        if (item.equals(getResources().getString(R.string.scheduler_empty_item))) {
            if (position < 10) {
                setSelectedItemPosition(10);
                onItemSelected(10, adapter.getItemText(10));
            } else if (position >= adapter.getItemCount() - 10) {
                int newPosition = adapter.getItemCount() - 10 - 1;
                setSelectedItemPosition(newPosition);
                onItemSelected(newPosition, adapter.getItemText(newPosition));
            }
        }
    }

    @Override
    protected String formatItem(Object item) {
        return formatDate((Date) item);
    }

    /**
     * Moves the wheel to the first day after the leading empty items.
     */
    public void selectToday() {
        setSelectedItemPosition(10);
    }

    public Date getCurrentDate() {
        // Null on a filler row or when no days are loaded. Otherwise it is a new Date from
        // Calendar.getTime, so callers may change it.
        return getDateAt(super.getCurrentItemPosition());
    }

    @Override
    public String getCurrentTimeText() {
        return getResources().getString(R.string.scheduler_today);
    }

    public List<Calendar> getDays() {
        // Returns the live list, not a copy; its contents change on the next setDays.
        return days == null ? new ArrayList<>() : days;
    }

    @Override
    public int getDefaultItemPosition() {
        return defaultPosition;
    }

    public Date getLastAvailableDate() {
        // Latest loaded day at 23:59:59.000 (the list is sorted), or the current moment when no
        // days are loaded.
        Date lastAvailableDate = new Date();
        if (days != null && !days.isEmpty()) {
            lastAvailableDate = days.get(days.size() - 1).getTime();
        }
        return lastAvailableDate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only when a listener is set: a press reports the touch, then calls onItemSelected again
        // for the stored position so the current day is announced once more.
        if (event.getAction() == MotionEvent.ACTION_DOWN && daySelectionListener != null) {
            daySelectionListener.onDayPickerTouched();
            handleTouchDown();

            LOG.debug("CHECK_NOW, mNewCurrentPosition = " + currentPosition);
            int position = currentPosition;
            onItemSelected(position, wheelAdapter.getItemText(position));
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the days shown by the picker, surrounded by empty items.
     *
     * @param daysList days to show
     */
    public void setDays(List<Calendar> daysList) {
        // Sorts the caller's list in place. When both today and PLACEHOLDER_DATE are present, the
        // placeholder day is dropped. Both sides come from toEndOfDay, so Calendar.equals can
        // match them.
        Collections.sort(daysList, Calendar::compareTo);
        if (!ListUtils.isEmpty(daysList)) {
            if (daysList.contains(toEndOfDay(new Date())) && daysList.contains(toEndOfDay(PLACEHOLDER_DATE))) {
                daysList.remove(toEndOfDay(PLACEHOLDER_DATE));
            }
        }

        days.clear();
        days.addAll(daysList);

        // The rows are fillers, then the formatted days, then fillers, gathered synchronously with
        // blockingGet before the adapter receives them.
        final List<String> strings = io.reactivex.Observable.concat(getEmptyItemsObservable(),
                buildFormattedItems(daysList),
                getEmptyItemsObservable())
                .toList().blockingGet();

        adapter.setData(strings);

        // Each reload selects the first day and makes it the default position.
        setSelectedItemPosition(10);
        defaultPosition = 10;
    }

    /**
     * Selects the day containing the given timestamp.
     *
     * @param timestamp time in milliseconds; ignored unless positive
     */
    public void setItemByTimestamp(long timestamp) {
        if (timestamp > 0) {
            int onDateSet = findItemPosition(new Date(timestamp));
            setSelectedItemPosition(onDateSet);
        }
    }

    /**
     * Wheel position of the day containing the given date, or -1 when that day is not shown.
     */
    public int findPositionByDate(Date date) {
        for (int i = 0; i < days.size(); i++) {
            if (DateTimeUtils.isSameDay(days.get(i).getTime(), date)) {
                // Day index 0 is wheel position 10.
                return i + 10;
            }
        }
        return -1;
    }

    public void setOnDaySelectedListener(DaySelectionListener listener) {
        this.daySelectionListener = listener;
    }

    @Override
    public void setSelectedItemPosition(int position) {
        super.setSelectedItemPosition(position);
        // Keeps currentPosition equal to the wheel's position so onDayNext and onDayBack step from
        // the right row.
        this.currentPosition = position;
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onItemSelected(int position, String item) {
        // Records the position and passes the listener the row text and the day at that position,
        // which is null for a filler.
        currentPosition = position;

        Date selectedDate = getDateAt(position);
        if (daySelectionListener != null) {
            daySelectionListener.onDaySelected(this, position, item, selectedDate);
        }
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAdapter();
    }

    /**
     * Sets the time to the calendar maxima, 23:59:59, with 0 ms, in the default time zone, so any
     * two times on the same day map to equal Calendars.
     */
    private Calendar toEndOfDay(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Sets the days from the given start times. An empty list is replaced by the current date.
     *
     * @param dates              start times whose days are shown
     * @param timeslotFormatType RANGE uses the long day format, anything else the short one
     */
    public void setDates(List<Date> dates, TimeslotSelectionMethod timeslotFormatType) {
        if (TimeslotSelectionMethod.RANGE.equals(timeslotFormatType)) {
            dateFormat = new SimpleDateFormat(
                    ViaRiderApplication.getInstance().getString(
                            R.string.scheduler_day_picker_long_format,
                            "EEE",
                            DateTimeUtils.getDayOfMonthPattern(),
                            "yyyy"),
                    getCurrentLocale());
        } else {
            //pattern can be changed as per in the xml.
            dateFormat = new SimpleDateFormat(
                    ViaRiderApplication.getInstance().getString(
                            R.string.scheduler_day_picker_short_format,
                            "EEE",
                            DateTimeUtils.getDayOfMonthPattern()
                    ),
                    getCurrentLocale());
        }

        // distinct merges start times such as 09:00 and 15:00 on one day, because both map to the
        // same 23:59:59.000 Calendar; subscribeItems then hands the result to setDays.
        List<Date> startTimes = ListUtils.isEmpty(dates) ? Collections.singletonList(new Date()) : dates;
        subscribeItems(io.reactivex.Observable.fromIterable(startTimes)
                .map(this::toEndOfDay)
                .distinct(), this::setDays);
    }

    /**
     * Sorts again and formats each day through formatDate, so show-now can turn a row into the
     * today label.
     */
    private io.reactivex.Observable<String> buildFormattedItems(List<Calendar> daysList) {
        return io.reactivex.Observable.fromIterable(daysList)
                .sorted(Calendar::compareTo)
                .map(day -> formatDate(day.getTime()));
    }

    @Override
    public void onDayNext(RideSchedule schedule) {
        // Steps one row forward only when isAfterDay(current day, schedule start) holds and the
        // position is below the row count.
        if (adapter != null && adapter.getItemCount() > currentPosition &&
                schedule != null &&
                DateTimeUtils.isAfterDay(getCurrentDate(), schedule.getStartTime())) {
            setSelectedItemPosition(++currentPosition);
        }
    }

    /**
     * @param date
     * @return formatted date string
     */
    protected String formatDate(Date date) {
        // With show-now on, any day for which isAfterDay(now, day) is false shows the
        // getCurrentTimeText label instead of the formatted date.
        if (isShowNow() && !DateTimeUtils.isAfterDay(new Date(), date))
            return getCurrentTimeText();
        return dateFormat.format(date);
    }

    private Date getDateAt(int numOfIteration) {
        // Example: position 12 gives days[2]; positions 0 to 9, or past the last day, give null.
        numOfIteration -= 10;
        return days.size() > numOfIteration && numOfIteration >= 0 ? days.get(numOfIteration).getTime() : null;
    }

    @Override
    public void onDayBack(RideSchedule schedule) {
        // Steps one row back only above position 10, so it never moves onto a leading filler, and
        // only when isBeforeDay(current day, schedule start) holds.
        if (currentPosition > 10 &&
                schedule != null &&
                DateTimeUtils.isBeforeDay(getCurrentDate(), schedule.getStartTime())) {
            setSelectedItemPosition(--currentPosition);
        }
    }

    @Override
    public void onScrollStart() {
        onOtherPickerTouched();
    }

    /**
     * Callbacks for a selected day, whose Date is null on a filler row, and for a press on the
     * wheel; the press callback does nothing by default.
     */
    public interface DaySelectionListener {
        default void onDayPickerTouched() {
        }

        void onDaySelected(WheelDayPicker picker, int position, String name, Date date);
    }
}
