/*
 * Builds the month pages of a rides calendar. setData picks the range of months, from the current
 * month or an earlier selected date's month up to the latest month among the rides, the selected
 * date and the selected drop-off date, and it stores the rides and selected date that every page
 * shares. Each page holder owns a 7-column grid with its own CalendarAdapter, which is refilled
 * for that month on bind. getSelectedMonthPosition and getMonthPosition map a date back to its
 * page, for scrolling.
 */
package via.rider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.listener.RideStatusListener;
import via.rider.util.DateTimeUtils;

/**
 * One page per month of the rides calendar, each page a 7-column day grid (CalendarAdapter). The
 * months run from the current month (or the selected date's month, if earlier) to the last month
 * that holds a ride, the selected date or the selected drop-off date.
 */
public class RidesCalendarAdapter extends RecyclerView.Adapter<RidesCalendarAdapter.MonthViewHolder> {

    /**
     * Made once per holder: the grid and its CalendarAdapter are reused across binds, and only
     * their data changes.
     */
    static class MonthViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView daysGrid;
        private final CalendarAdapter daysAdapter;

        MonthViewHolder(View itemView) {
            super(itemView);
            daysGrid = itemView.findViewById(R.id.rvMonthDays);
            daysGrid.setLayoutManager(new GridLayoutManager(itemView.getContext(), 7));
            daysAdapter = new CalendarAdapter(itemView.getContext());
            daysGrid.setAdapter(daysAdapter);
        }
    }

    private final RideStatusListener listener;
    private final List<Date> months = new ArrayList<>();
    /**
     * Shared by every month page and passed to its CalendarAdapter on bind.
     */
    private List<PrescheduledSeriesRide> rides;
    private Date selectedDate;
    /**
     * Starts true, so the selected month's page is reported until setScrollToSelectedMonth(false)
     * is called.
     */
    private boolean scrollToSelectedMonth = true;

    public RidesCalendarAdapter(RideStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the month list from scratch and redraws every page.
     */
    public void setData(List<PrescheduledSeriesRide> rides, Date selectedDate, @Nullable Date selectedDropOffDate,
                        boolean isFirstDayClickable) {
        this.rides = rides;
        this.selectedDate = selectedDate;
        // The range normally starts at the current month but moves back when the selected date
        // lies in an earlier month.
        Date first = firstOfMonth(new Date());
        if (selectedDate != null && selectedDate.before(first)) {
            first = firstOfMonth(selectedDate);
        }
        // With nothing later, the range is the single starting month.
        Date last = first;
        List<Date> shownDates = new ArrayList<>();
        // Either date may be null; the loop below skips nulls.
        shownDates.add(selectedDate);
        shownDates.add(selectedDropOffDate);
        if (rides != null) {
            for (PrescheduledSeriesRide ride : rides) {
                // Each ride's opening time-slot timestamp is read as seconds, and its
                // recurring-series details must be present.
                shownDates.add(new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L));
            }
        }
        // Any date after the current end moves the end to that date's first day, so the end
        // becomes the latest month among the dates. Example: with a start of month M and dates in
        // M+2 and M+1 in that order, the end becomes M+2 and stays there.
        for (Date date : shownDates) {
            if (date != null && date.after(last)) {
                last = firstOfMonth(date);
            }
        }
        months.clear();
        // Both ends are first-of-month dates, so the range is inclusive. Example: from M to M+2
        // gives three pages.
        for (Date month = first; !month.after(last); month = DateTimeUtils.addMonths(month, 1)) {
            months.add(month);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, which the next setData rebuilds.
     */
    public List<Date> getMonths() {
        return months;
    }

    /**
     * The page of the selected date's month while the adapter should still scroll to it, else -1.
     */
    public int getSelectedMonthPosition() {
        // Returns -1 once scrolling is turned off, when no date is selected, or when its month has
        // no page.
        return scrollToSelectedMonth && selectedDate != null ? getMonthPosition(selectedDate) : -1;
    }

    public void setScrollToSelectedMonth(boolean scrollToSelectedMonth) {
        this.scrollToSelectedMonth = scrollToSelectedMonth;
    }

    /**
     * A linear search that returns the first page in the same month as the date, or -1 when none
     * matches.
     */
    public int getMonthPosition(Date date) {
        for (int i = 0; i < months.size(); i++) {
            if (DateTimeUtils.isSameMonth(months.get(i), date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the date to midnight on the first day of its month, in the default time zone.
     */
    private static Date firstOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @NonNull
    @Override
    public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rides_calendar_month_item, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
        // The page's grid gets its month together with the shared selected date, rides and
        // listener, and is then fully redrawn.
        holder.daysAdapter.setData(months.get(position), selectedDate, rides, listener);
        holder.daysAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return months.size();
    }
}
