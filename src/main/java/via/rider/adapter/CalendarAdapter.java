/*
 * Backs a month calendar grid. setData stores the month, the selected day, the rides and the
 * listener, works out the grid geometry and fills a list of 42 consecutive day cells: trailing
 * days of the previous month, every day of the shown month, then leading days of the next month.
 * Binding styles each cell by whether its date is in the shown month, whether a ride opens that
 * day and whether it is today. Taps on in-month cells, and each bind of the selected day, are
 * reported to the RideStatusListener.
 */
package via.rider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.AppConstants;
import via.rider.components.CustomTextView;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.listener.RideStatusListener;
import via.rider.util.DateTimeUtils;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

    /**
     * Caches the three views a day cell needs; onBindViewHolder sets the container's click
     * listener and background, the day number and the ride dot.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout dayContainer;
        private CustomTextView dateText;
        private View dotView;

        public DayViewHolder(final View itemView) {
            super(itemView);
            // set-up holder views
            dayContainer = (RelativeLayout) itemView.findViewById(R.id.rlCalendarDayView);
            dateText = (CustomTextView) itemView.findViewById(R.id.tvCalendarDayDate);
            dotView = itemView.findViewById(R.id.calendarDotView);
        }

    }

    private static final ViaLogger LOG = ViaLogger.getLogger(CalendarAdapter.class);

    /**
     * Used only at bind, to resolve the in-month and out-of-month text colors.
     */
    private Context context;
    private RideStatusListener listener;
    private List<Date> dates = new ArrayList<>();
    private List<PrescheduledSeriesRide> rides;
    private Date currentMonth;

    /**
     * Number of leading cells taken by the previous month, which is the grid column of the month's
     * first day as given by DateTimeUtils.getFirstWeekdayIndex.
     */
    private int startOffset;
    private int daysInMonth;
    /**
     * One past the month's last cell (startOffset + daysInMonth); cells from here up to 41 belong
     * to the next month.
     */
    private int lastDayIndex;

    private Date selectedDate;

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Requires setData to have set currentMonth, startOffset, daysInMonth and lastDayIndex first.
     * Example: with startOffset 3, a 31-day month and a 30-day previous month, lastDayIndex is 34.
     * Cells 0 to 2 become days 28, 29 and 30 of the previous month, cells 3 to 33 become days 1 to
     * 31, and cells 34 to 41 become days 1 to 8 of the next month.
     */
    private void buildDates() {
        dates = new ArrayList<>();
        Date nextMonth = DateTimeUtils.addMonths(currentMonth, 1);
        // The month before currentMonth, from which the prefix day numbers are counted.
        Date previousMonth = DateTimeUtils.addMonths(currentMonth, -1);
        for (int i = 0; i < 42; i++) {
            Date date;
            if (i < startOffset) {
                // prefix
                date = (Date) previousMonth.clone();
                // Each cell clones its month base because setDate changes the Date in place;
                // without the clone every cell would share one object holding the last day set.
                date.setDate(DateTimeUtils.getDaysInMonth(previousMonth) + i - startOffset + 1);
            } else if (i > (lastDayIndex - 1)) {
                // suffix
                date = (Date) nextMonth.clone();
                date.setDate((i - daysInMonth - startOffset + 1));
            } else {
                // data
                date = (Date) currentMonth.clone();
                date.setMonth(currentMonth.getMonth());
                date.setDate(i - startOffset + 1);
            }
            dates.add(date);
        }
        LOG.debug("Dates created");
    }

    /**
     * Returns null only when the list is empty; the position itself is not range-checked.
     */
    private Date getItem(int position) {
        return (dates != null && !dates.isEmpty()) ? dates.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    /**
     * The three derived fields must be computed before buildDates, which reads all of them.
     */
    public void setData(Date currentMonth, Date selectedDate, List<PrescheduledSeriesRide> rides, RideStatusListener listener) {
        this.currentMonth = currentMonth;
        this.listener = listener;
        this.rides = rides;
        this.selectedDate = selectedDate;
        startOffset = DateTimeUtils.getFirstWeekdayIndex(this.currentMonth);
        daysInMonth = DateTimeUtils.getDaysInMonth(this.currentMonth);
        lastDayIndex = startOffset + daysInMonth;
        buildDates();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_layout, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int i) {
        final Date date = getItem(i);
        if (date != null) {
            holder.dateText.setText(String.valueOf(date.getDate()));
            if (DateTimeUtils.isSameMonth(date, currentMonth)) {
                // has rides dot view
                holder.dotView.setVisibility(hasRideOn(date) ? View.VISIBLE : View.GONE);
                // A recycled holder's click listener from its last in-month bind is cleared in the
                // out-of-month branch.
                holder.dayContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifySelectionChange(holder.dayContainer, date,true);
                    }
                });
                // save selection for this month
                if (DateTimeUtils.isSameDay(date, selectedDate) && DateTimeUtils.isSameMonth(date, currentMonth)) {
                    // This runs on every bind of the selected day, for example after scrolling, so
                    // the listener gets the selection again with the new holder view.
                    notifySelectionChange(holder.dayContainer, date, true);
                }
                holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.scheduler_date_type_color));
                holder.dateText.setAlpha(AppConstants.unitScale);
            } else {
                // out of month date
                holder.dotView.setVisibility(View.GONE);
                holder.dayContainer.setOnClickListener(null);
                holder.dateText.setTextColor(
                    context.getResources().getColorStateList(R.color.scheduler_calendar_outdated_month_date_color));
                holder.dateText.setAlpha(AppConstants.halfScale);
            }

            // Only an in-month cell gets the today background; a prefix or suffix cell with
            // today's date keeps the plain one.
            if (DateTimeUtils.isSameDay(date, new Date()) && DateTimeUtils.isSameMonth(date, currentMonth)) {
                // Today
                holder.dayContainer.setBackgroundResource(R.drawable.calendar_today_bg);

            } else {
                holder.dayContainer.setBackgroundResource(R.drawable.calendar_day_bg);
            }
        }
    }

    /**
     * Ride timestamps are in seconds and are scaled to milliseconds before the day comparison. The
     * linear scan stops at the first match, and the result is false when rides is null or empty.
     */
    private boolean hasRideOn(Date date) {
        if (rides != null && !rides.isEmpty()) {
            // has rides
            for (PrescheduledSeriesRide ride : rides) {
                if (DateTimeUtils.isSameDay(date, new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L))) {
                    // has ride on this day
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when no listener is set; the notify flag is passed through unchanged.
     */
    private void notifySelectionChange(View itemView, Date date, boolean notify) {
        if (listener != null) {
            LOG.debug("CHECK_CALENDAR, notifySelectionChange2: " + notify);
            listener.onSelectionChanged(itemView, date, notify);
        }
    }

}
