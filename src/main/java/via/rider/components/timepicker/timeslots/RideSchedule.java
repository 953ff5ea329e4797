/*
 * Holds one selectable ride slot as a mutable, serializable bean: start and end instants, an
 * optional recurring end date, display text, a recurring series type, the selection method that
 * decides whether the slot reads as a range or as a start time, and a nullable offset. The picker
 * builds instances through the two-date constructor and reads them back through the getters. No
 * field is checked on the way in except the selection method, whose setter turns null into RANGE.
 */
package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.Date;

import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;

/**
 * This is an entity for one scheduled ride slot.
 * It has start time and end time
 * as well as timeframe time format type (range, start-time)
 */
public class RideSchedule implements Serializable
{

    private Date mStartTime;
    private Date mEndTime;
    private Date mRecurringEndDate;
    private String mFormattedTime;
    private RecurringSeriesType mRecurringSeriesType;
    /**
     * Defaults to RANGE, so slots built with the no-argument or two-date constructor read as a
     * range until told otherwise.
     */
    private TimeslotSelectionMethod mTimeSlotFormatType = TimeslotSelectionMethod.RANGE;
    /**
     * Boxed so it can stay null; only its setter assigns it.
     */
    private Long mTimeSlotsOffset;

    public RideSchedule()
    {
    }

    public Date getEndTime() 
	{
        return mEndTime;
    }

    public String getFormattedTime() {
        return mFormattedTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public RecurringSeriesType getRecurringSeriesType() {
        return mRecurringSeriesType;
    }

    public Date getStartTime()
    {
        return mStartTime;
    }

    public TimeslotSelectionMethod getTimeSlotFormatType()
	{
        return mTimeSlotFormatType;
    }

    public Long getTimeSlotsOffset()
    {
        return mTimeSlotsOffset;
    }

    @Override
    public String toString()
    {
        return "RideSchedule{" +
                "mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mRecurringEndDate=" + mRecurringEndDate +
                ", mFormattedTime='" + mFormattedTime + '\'' +
                ", mRecurringSeriesType=" + mRecurringSeriesType +
                ", mTimeSlotFormatType=" + mTimeSlotFormatType +
                ", mTimeSlotsOffset=" + mTimeSlotsOffset +
                '}';
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public void setRecurringEndDate(Date recurringEndDate) {
        mRecurringEndDate = recurringEndDate;
    }

    public Date getRecurringEndDate() {
        return mRecurringEndDate;
    }

    /**
     * Builds a fresh instance through the six-argument constructor, so the Date fields are shared
     * with this one rather than duplicated, and mTimeSlotsOffset is left null in the result;
     * Object.clone is not called, so no Cloneable check applies.
     */
    @Override
    public RideSchedule clone() {
        return new RideSchedule(mStartTime,
                                mEndTime,
                                mRecurringEndDate,
                                mFormattedTime,
                                mRecurringSeriesType,
                                mTimeSlotFormatType);
    }

    /**
     * Leaves every other field at its default, so the selection method is RANGE and the rest are
     * null.
     */
    public RideSchedule(Date startTime, Date endTime)
    {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public void setFormattedTime(String formattedTime) {
        mFormattedTime = formattedTime;
    }

    public void setRecurringSeriesType(RecurringSeriesType recurringSeriesType) {
        mRecurringSeriesType = recurringSeriesType;
    }

    public void setTimeSlotFormatType(TimeslotSelectionMethod timeSlotFormatType) {
        // A null argument falls back to RANGE, keeping the field non-null through this path; the
        // six-argument constructor stores its argument as given.
        mTimeSlotFormatType = timeSlotFormatType != null ? timeSlotFormatType : TimeslotSelectionMethod.RANGE;
    }

    public void setTimeSlotsOffset(Long timeSlotsOffset)
    {
        mTimeSlotsOffset = timeSlotsOffset;
    }

    public RideSchedule(Date startTime,
                        Date endTime,
                        Date recurringEndDate,
                        String formattedTime,
                        RecurringSeriesType recurringSeriesType,
                        TimeslotSelectionMethod timeSlotFormatType) 
	{
        mStartTime = startTime;
        mEndTime = endTime;
        mRecurringEndDate = recurringEndDate;
        mFormattedTime = formattedTime;
        mRecurringSeriesType = recurringSeriesType;
        mTimeSlotFormatType = timeSlotFormatType;
    }

}
