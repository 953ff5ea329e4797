/*
 * Shows the rides' time slots on a scrolling wheel and reports which slot the rider lands on.
 * setTimeSlots turns raw dates into RideSchedule entries, formats each as a row and surrounds the
 * rows with empty padding, so a wheel position p maps to list index p - 10. A slot whose start
 * time is exactly 1 ms is the "now" marker and renders as the now text. As the wheel scrolls,
 * onItemCurrentScroll keeps the position inside the slot rows and compares each slot's day with
 * the previously selected slot to fire day-back or day-next events. selectedTimeSlot and
 * currentDate are the shared state that scrolling, the find methods and onDayChanged2 read and
 * update.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import dc.micro_transit.R;
import via.rider.components.timepicker.WheelPicker;
import via.rider.components.timepicker.WheelAdapter;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateTimeUtils;

/**
 * A class that represents hours/minutes picker, with current and specified slot.
 */
public class WheelTimePicker extends WheelPicker
{
    /**
     * Chooses whether the closest-value searches read a slot's start time or its end time.
     */
    enum TimeBound
    {
        StartTime,
        EndTime
    }

    private final ViaLogger logger = ViaLogger.getLogger(WheelTimePicker.class);

    /**
     * Assigned only in the setTimeSlots callback; onItemCurrentScroll and getFormattedTimeFrame
     * dereference it directly, so they rely on that callback having run.
     */
    private WheelAdapter timeSlotAdapter;
    private TimeslotSelectionMethod timeSlotFormatType;

    /**
     * Entry i is drawn at wheel position i + 10, after the leading padding rows.
     */
    private List<RideSchedule> timeSlots;
    private DayChangeListener dayChangeListener;
    private ScheduleListener scheduleListener;

    /**
     * The slot the wheel last settled on; onItemCurrentScroll uses its day as the reference when
     * deciding whether a scroll crossed into another day.
     */
    private RideSchedule selectedTimeSlot;
    /**
     * Each shorter constructor delegates with null attributes and zero style values down to the
     * four-argument one.
     */
    public WheelTimePicker(Context context)
    {
        this(context, null);
    }

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelTimePicker(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String formatItem(Object timeslot)
    {
        // Casts the wheel item straight to Date, so a non-Date item throws ClassCastException.
        return formatTime((Date)timeslot);
    }

    /**
     * Finds the latest slot starting at or before the given time and returns its wheel position.
     * Example: slots 9:00, 9:15, 9:30 and time 9:20 give 9:15, index 1, position 11. It also
     * records that slot in selectedTimeSlot.
     */
    private int findNowPosition(long time)
    {
        int nowPosition = 0;
        if (timeSlots != null && !timeSlots.isEmpty())
        {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");
            Date closestItemStartTime = findClosestTimeSlotValue(
                    time,
                    (o1, o2) -> Long.compare(
                            Math.abs(o1.getStartTime().getTime() - time),
                            Math.abs(o2.getStartTime().getTime() - time)
                    ),
                    TimeBound.StartTime
            );

            // The match is by Date.equals; when the search returns the target time itself and no
            // slot starts exactly then, the index stays 0.
            for (int i = 0; i < timeSlots.size(); i++)
            {
                if (timeSlots.get(i).getStartTime().equals(closestItemStartTime))
                {
                    nowPosition = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");
        }

        if (!ListUtils.isEmpty(timeSlots) && timeSlots.size() >= nowPosition - 1)
        {
            selectedTimeSlot = timeSlots.get(nowPosition);
        }

        // the wheel starts with 10 empty padding items
        return nowPosition + 10;
    }
    /**
     * Replaces the whole slot list and rebuilds the adapter. timeSlotsOffset is unboxed for the
     * arithmetic, so it must not be null.
     */
    public void setTimeSlots(List<Date> dateTimes, Long timeSlotsOffset,
                             TimeslotSelectionMethod timeslotFormatType, long timeZoneOffset)
    {
        timeSlotFormatType = timeslotFormatType;
        timeSlots = new ArrayList<>();
        boolean isAfterDay = ListUtils.isEmpty(dateTimes);
        for (Date time : dateTimes)
        {
            // The offset is in seconds: an offset of 900 gives a slot ending 15 minutes after it
            // starts.
            timeSlots.add(new RideSchedule(time, new Date(time.getTime() + timeSlotsOffset * 1000)));
            if(!DateTimeUtils.isAfterDay(new Date(), time))
            {
                isAfterDay = true;
            }
        }

        // An empty list starts the flag as true, so the removal below never reads index 0 of an
        // empty list.
        setShowNow(isAfterDay);
        // a start time of 1 marks the "now" slot
        if(!isAfterDay && timeSlots.get(0).getStartTime().getTime() == 1)
        {
            // When "now" is not shown, a leading 1 ms marker slot is dropped so it never appears
            // as a row.
            timeSlots.remove(0);
        }

        // Rows are leading padding, one formatted row per slot, then trailing padding; this layout
        // is what makes every position - 10 conversion in this class line up.
        collectItems(io.reactivex.Observable.concat(io.reactivex.Observable.fromIterable(getEmptyItems()),
                             io.reactivex.Observable.fromIterable(timeSlots).map(timeSlot -> formatSlot(timeSlot, timeZoneOffset)),
                             io.reactivex.Observable.fromIterable(getEmptyItems())),
                itemList -> {
                    timeSlotAdapter = new WheelAdapter(itemList);
                    setAdapter(timeSlotAdapter);
                    // Starts on the now row when it is shown, otherwise on the slot nearest the
                    // current clock time.
                    setSelectedItemPosition(getDefaultItemPosition());
                });
    }

    /**
     * Positions in the leading padding give a negative index and notify nobody; nothing is sent
     * unless a schedule listener is set and slots exist.
     */
    @Override
    protected void onItemSelected(int position, String item)
    {
        if (scheduleListener != null && !ListUtils.isEmpty(timeSlots))
        {
            RideSchedule selectedTimeSlot = null;
            int innerPosition = position - 10;
            if(innerPosition >= 0 )
            {
                selectedTimeSlot = timeSlots.get(innerPosition);
                scheduleListener.onScheduleItemSelected(selectedTimeSlot);
            }
        }
    }

    /**
     * Example with three slots: 23 rows, padding at 0–9 and 13–22, slots at 10–12. Position 4
     * snaps to 10 and position 15 snaps to 12. Each snap re-enters with the clamped position,
     * which passes both guards, so the recursion goes only one level deep.
     */
    @Override
    protected void onItemCurrentScroll(int position, String item)
    {
        logger.debug("onItemCurrentScroll(pos = " + position + "; item = " +  item + ")");
        if(position < 10)
        {
            setSelectedItemPosition(10);
            onItemSelected(10, "");
            onItemCurrentScroll(10, item);
            return;
        }
        if(position >= timeSlotAdapter.getItemCount() - 10)
        {
            setSelectedItemPosition(timeSlotAdapter.getItemCount() - 10 - 1);
            onItemSelected(timeSlotAdapter.getItemCount() - 10 - 1, "");
            onItemCurrentScroll(timeSlotAdapter.getItemCount() - 10 - 1, item);
            return;
        }

        if(!ListUtils.isEmpty(timeSlots) && position >= 0 && timeSlots.size() >= (position - 10) - 1)
        {
            RideSchedule currentSlot = timeSlots.get(position - 10);
            // Ordinary slots (start after 1 ms, or a missing start) are compared by day with the
            // previous selection; the marker case is handled in the else branch.
            if (currentSlot == null || currentSlot.getStartTime() == null || currentSlot.getStartTime().getTime() > 1)
            {
                if (selectedTimeSlot != null)
                {
                    // DateTimeUtils.isBeforeDay(previous, current) leads to onDayBack and
                    // isAfterDay(previous, current) to onDayNext; either one also moves
                    // currentDate to the new slot's start.
                    if (currentSlot != null
                            && DateTimeUtils.isBeforeDay(selectedTimeSlot.getStartTime(),
                                                         currentSlot.getStartTime()))
                    {
                        logger.debug("CHECK_NOW, go day back: " + currentSlot.getStartTime());
                        setCurrentDate(currentSlot.getStartTime());
                        if (dayChangeListener != null)
                        {
                            dayChangeListener.onDayBack(currentSlot);
                        }
                    }
                    else if (currentSlot != null
                            && DateTimeUtils.isAfterDay(selectedTimeSlot.getStartTime(),
                                                        currentSlot.getStartTime()))
                    {
                        logger.debug("CHECK_NOW, go day next: " + currentSlot.getStartTime());
                        setCurrentDate(currentSlot.getStartTime());
                        if (dayChangeListener != null)
                        {
                            dayChangeListener.onDayNext(currentSlot);
                        }
                    }
                }
                // Updated after the comparison, so the next scroll step is measured against this
                // slot.
                selectedTimeSlot = currentSlot;
            }
            else if (currentSlot != null && currentSlot.getStartTime() != null && currentSlot.getStartTime().getTime() == 1)
            {
                // Scrolling onto the now marker always reports onDayBack and hands the marker's
                // start time to setCurrentDate.
                setCurrentDate(currentSlot.getStartTime());
                if (dayChangeListener != null)
                {
                    dayChangeListener.onDayBack(currentSlot);
                }
                selectedTimeSlot = currentSlot;
            }
        }
    }

    /**
     * Copies every slot, walks them from the last index down to index 1, and returns the first
     * start or end time (per itemType) that is at or before the target; if none qualifies, the
     * target date itself is returned.
     */
    private Date findClosestTimeSlotValue(long timeInMillis,
                                          Comparator<RideSchedule> comparator,
                                          TimeBound itemType)
    {
        Date closestDate = new Date(timeInMillis);
        List<RideSchedule> filteredSlots = new ArrayList<>();

        logger.debug("CHECK_NOW, findClosestValue start, " + timeSlots.size());
        logger.debug("CHECK_NOW, findClosestValue end");
        if (filteredSlots.isEmpty())
        {
            filteredSlots = new ArrayList<>(timeSlots);
        }

        for (int i = filteredSlots.size() - 1; i > 0; i--)
        {

            RideSchedule rs = filteredSlots.get(i);
            if (itemType == TimeBound.StartTime)
            {
                Date itemTime = rs.getStartTime();
                if (itemTime.compareTo(closestDate) == 0 || itemTime.before(closestDate))
                {
                    closestDate = itemTime;
                    break;
                }
            }
            else
            {
                Date itemTime = rs.getEndTime();
                if (itemTime.compareTo(closestDate) == 0 || itemTime.before(closestDate))
                {
                    closestDate = itemTime;
                    break;
                }
            }
        }

        return closestDate;
    }

    /**
     * Same idea as findNowPosition but picks the slot nearest in absolute distance, preferring
     * slots on the target's day. Example: slots day1 9:00, day1 18:00, day2 8:00 and a target of
     * day2 7:00 select index 2, position 12.
     */
    private int findClosestPosition(long time)
    {
        int closestPosition = 0;
        if (timeSlots != null && !timeSlots.isEmpty())
        {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");
            Date closestItemStartTime = findClosestValueOnDay(
                    time,
                    (o1, o2) -> Long.compare(
                            Math.abs(o1.getStartTime().getTime() - time),
                            Math.abs(o2.getStartTime().getTime() - time)
                    ),
                    TimeBound.StartTime
            );

            for (int i = 0; i < timeSlots.size(); i++)
            {
                if (timeSlots.get(i).getStartTime().equals(closestItemStartTime))
                {
                    closestPosition = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");
        }

        if (!ListUtils.isEmpty(timeSlots) && timeSlots.size() >= closestPosition - 1)
        {
            selectedTimeSlot = timeSlots.get(closestPosition);
        }

        return closestPosition + 10;
    }

    private String formatSlot(RideSchedule slot, long timeZoneOffset)
    {
        // The 1 ms marker becomes the localized now text instead of a formatted time.
        return slot.getStartTime().getTime() == 1 ?
                getCurrentTimeText() : formatSlotWithType(slot, timeSlotFormatType, timeZoneOffset);
    }

    private String formatSlotWithType(RideSchedule slot, TimeslotSelectionMethod timeslotFormatType, long timeZoneOffset)
    {
        // RANGE shows start and end, and any other method shows only the start; both are shifted
        // by timeZoneOffset milliseconds first.
        return TimeslotSelectionMethod.RANGE.equals(timeslotFormatType)
               ? DateTimeUtils.formatDateRange(offsetDate(slot.getStartTime(), timeZoneOffset),
                                               offsetDate(slot.getEndTime(), timeZoneOffset))
               : DateTimeUtils.formatTime(offsetDate(slot.getStartTime(), timeZoneOffset));
    }

    private Date offsetDate(Date date, long timeZoneOffset)
    {
        // A zero offset returns the same Date instance; otherwise a new shifted Date is made.
        return timeZoneOffset != 0 ? new Date(date.getTime() + timeZoneOffset) : date;
    }

    public void scrollToNow()
    {
        // Position 10 is the first slot row, which holds the now marker when it is shown.
        setSelectedItemPosition(10);
    }

    /**
     * Nearest slot by absolute distance, preferring the target's day.
     */
    public void scrollToClosestTime(long timeInMillis)
    {
        setSelectedItemPosition(findClosestPosition(timeInMillis));
    }

    /**
     * Latest slot starting at or before the time.
     */
    public void scrollToTime(long timeInMillis)
    {
        setSelectedItemPosition(findNowPosition(timeInMillis));
    }

    /**
     * Carries the selected time of day over to newDay and scrolls to the nearest slot on that day.
     * It does nothing when newDay is null or on the same day as currentDate; a null currentDate
     * counts as a different day.
     */
    public void onDayChanged2(Date newDay)
    {
        logger.debug("CHECK_NOW, onDayChanged() : , newDate = " + newDay + ", mCurrentDate = " + currentDate);

        if(newDay != null && !isSameDay(newDay, currentDate))
        {
            if(getSelectedStartTime() != null)
            {
                long initialTime = getSelectedStartTime().getTime();
                Date currentTime = new Date(getSelectedStartTime().getTime());
                // Resetting the day of month first stops overflow: a selected Jan 31 10:00 moved
                // to Feb 15 would otherwise pass through Feb 31 and roll into March when the month
                // is set.
                currentTime.setDate(1);
                currentTime.setYear(newDay.getYear());
                currentTime.setMonth(newDay.getMonth());
                currentTime.setDate(newDay.getDate());
                // For the now marker, the new day is paired with the current wall-clock time
                // through Joda's LocalDate.
                if (initialTime == 1)
                {
                    currentTime = org.joda.time.LocalDate.fromDateFields(currentTime).toDateTimeAtCurrentTime().toDate();
                }
                logger.debug("CHECK_NOW, onDayChanged(): START");
                scrollToClosestTime(currentTime.getTime());
                logger.debug("CHECK_NOW, onDayChanged(), END, current time : " + currentTime);
                // Set last, so the next call compares against the day just moved to.
                setCurrentDate(newDay);
            }
        }
    }
    @Override
    protected String getCurrentTimeText()
    {
        return getResources().getString(R.string.scheduler_now);
    }

    public String getFormattedTimeFrame()
    {
        // Returns the text of the row under the wheel, which is padding text if the wheel rests
        // outside the slot rows.
        return timeSlotAdapter.getItemText(getCurrentItemPosition());
    }

    public Date getLastAvailableTimeSlot()
    {
        // The last slot in list order, or null when there are none.
        Date result = null;
        if (!ListUtils.isEmpty(timeSlots))
        {
            result = timeSlots.get(timeSlots.size() - 1).getStartTime();
        }

        return result;
    }

    /**
     * Returns the earliest slot start on the same day as date; a null date, no slots or no slot on
     * that day returns date unchanged through blockingGet's default.
     */
    public Date adjustToTimeSlot(Date date)
    {
        Date adjustedTime = date;
        if (date != null && timeSlots != null && !timeSlots.isEmpty())
        {
            adjustedTime = io.reactivex.Observable.fromIterable(timeSlots)
                    .filter(timeSlot -> isSameDay(date, timeSlot.getStartTime()))
                    .map(RideSchedule::getStartTime)
                    .sorted()
                    .firstElement()
                    .blockingGet(date);
        }
        return adjustedTime;
    }

    public Date getSelectedEndTime()
    {
        // In RANGE mode a position in the leading padding is read as the first slot; other modes
        // reuse the start time.
        if (TimeslotSelectionMethod.RANGE.equals(timeSlotFormatType))
        {
            int position = getCurrentItemPosition() - 10;
            if (position < 0)
            {
                position = 0;
            }
            return timeSlots.get(position).getEndTime();
        }
        else
        {
            return getSelectedStartTime();
        }
    }

    public Date getSelectedStartTime()
    {
        // Any position outside the slot rows falls back to the first slot; no slots gives null.
        if(!ListUtils.isEmpty(timeSlots))
        {
            int position = getCurrentItemPosition() - 10;
            if (position < 0 || position >= timeSlots.size())
            {
                position = 0;
            }
            return timeSlots.get(position).getStartTime();
        }
        else
        {
            return null;
        }
    }

    public TimeslotSelectionMethod getTimeslotFormatType()
    {
        return timeSlotFormatType;
    }

    /**
     * Compares the local calendar fields through the deprecated Date getters; a null on either
     * side counts as not the same day.
     */
    private boolean isSameDay(Date date1, Date date2)
    {
        return date1 != null
                && date2 != null
                && date1.getDate() == date2.getDate()
                && date1.getMonth() == date2.getMonth()
                && date1.getYear() == date2.getYear();
    }

    public void setScheduleListener(ScheduleListener scheduleListener)
    {
        this.scheduleListener = scheduleListener;
    }

    /**
     * Keeps the slots whose chosen bound falls on the target's day, or all slots if none do, and
     * sorts that copy with the comparator, leaving timeSlots in its original order.
     * Collections.sort is stable, so of two equally distant slots (9:15 and 9:45 for 9:30) the one
     * earlier in the list wins.
     */
    private Date findClosestValueOnDay(long timeInMillis,
                                          Comparator<RideSchedule> comparator,
                                          TimeBound itemType)
    {
        Date closestDate = new Date(timeInMillis);
        List<RideSchedule> filteredSlots = new ArrayList<>();

        logger.debug("CHECK_NOW, findClosestValue start, " + timeSlots.size());
        for (RideSchedule slot: timeSlots)
        {
            if (isSameDay(closestDate, itemType == TimeBound.StartTime ? slot.getStartTime() : slot.getEndTime()))
            {
                filteredSlots.add(slot);
            }
        }
        logger.debug("CHECK_NOW, findClosestValue end");
        if (filteredSlots.isEmpty())
        {
            filteredSlots = new ArrayList<>(timeSlots);
        }

        Collections.sort(filteredSlots, comparator);

        return itemType == TimeBound.StartTime ? filteredSlots.get(0).getStartTime() : filteredSlots.get(0).getEndTime();
    }

    /**
     * The day the wheel currently treats as active; it starts null and is moved by scroll-driven
     * day changes and by onDayChanged2.
     */
    private Date currentDate = null;

    protected String formatTime(Date date)
    {
        return String.format(getCurrentLocale(), "%1$02d", date);
    }

    public void setCurrentDate(Date currDate)
    {
        this.currentDate = currDate;
    }
    public void setDayChangeListener(DayChangeListener dayChangeListener)
    {
        this.dayChangeListener = dayChangeListener;
    }

    /**
     * Also records the slot at position - 10 as selectedTimeSlot, so programmatic moves become the
     * reference for later day-change checks; when slots exist, callers must pass a position inside
     * the slot rows.
     */
    @Override
    public void setSelectedItemPosition(int position)
    {
        super.setSelectedItemPosition(position);
        if (ListUtils.safeSize(timeSlots) > 0)
        {
            int innerPosition = position - 10;
            this.selectedTimeSlot = timeSlots.get(innerPosition);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On press, the day listener gets onScrollStart and the schedule listener gets null, which
        // clears the selection; the null is only sent when a day listener is also set. The event
        // still goes on to the wheel.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(dayChangeListener != null)
            {
                dayChangeListener.onScrollStart();
                if(scheduleListener != null)
                {
                    scheduleListener.onScheduleItemSelected(null);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public int getDefaultItemPosition()
    {
        return isShowNow() ? 10 : findClosestPosition(System.currentTimeMillis());
    }
}
