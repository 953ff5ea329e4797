/*
 * Shows prescheduled series rides in a RecyclerView, ordered by opening timestamp through a
 * SortedList whose batched callback turns list changes into adapter notifications. Series
 * summaries are kept by id and looked up at bind for addresses and passenger count. When a date is
 * selected and the filter isn't skipped, rides opening on other days are moved out of the
 * SortedList into pendingRides and brought back when the date changes. applyData, updateRides,
 * removeRide and removeSeries end in flushEvents, which sends the held batched event and reports
 * both all rides and the shown rides to the RideActionListener, whose cancel and edit callbacks
 * are wired at bind.
 */
package via.rider.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.bus.AppConfig;
import via.rider.components.CirclesView;
import via.rider.components.CustomTextView;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DateTimeUtils;
import via.rider.util.TypefaceUtils;

public class PrescheduledRidesAdapter extends RecyclerView.Adapter<PrescheduledRidesAdapter.RideViewHolder> {

    /**
     * The constructor applies the medium typeface to the time-left and passenger texts once per
     * holder, not on every bind.
     */
    public static class RideViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView pickupTime;
        private CustomTextView pickupAddress;
        private CustomTextView dropoffAddress;
        private CustomTextView cancelButton;
        private CustomTextView timeLeft;
        private CirclesView firstCircles;
        private CirclesView secondCircles;
        private ImageView calendarIcon;
        private ImageView pickupIcon;
        private ImageView dropoffIcon;
        private View calendarContainer;
        private View pickupContainer;
        private View dropoffContainer;
        private ImageView passengersIcon;
        private TextView passengersText;
        private RelativeLayout editContainer;

        public RideViewHolder(final View itemView, final Context context) {
            super(itemView);
            // set-up holder views
            pickupTime = (CustomTextView) itemView.findViewById(R.id.tvPickupTime);
            pickupAddress = (CustomTextView) itemView.findViewById(R.id.tvPickupAddress);
            dropoffAddress = (CustomTextView) itemView.findViewById(R.id.tvDropoffAddress);
            cancelButton = (CustomTextView) itemView.findViewById(R.id.tvCancelJourney);
            firstCircles = (CirclesView) itemView.findViewById(R.id.circlesViewFirst);
            secondCircles = (CirclesView) itemView.findViewById(R.id.circlesViewSecond);
            calendarIcon = (ImageView) itemView.findViewById(R.id.ivCalendar);
            pickupIcon = (ImageView) itemView.findViewById(R.id.ivPickup);
            dropoffIcon = (ImageView) itemView.findViewById(R.id.ivDropoff);
            calendarContainer = itemView.findViewById(R.id.llCalendar);
            dropoffContainer = itemView.findViewById(R.id.rlDropoff);
            pickupContainer = itemView.findViewById(R.id.rlPickupView);
            timeLeft = itemView.findViewById(R.id.tvTimeLeft);
            passengersIcon = itemView.findViewById(R.id.ivPassengersCount);
            passengersText = itemView.findViewById(R.id.tvPassengersCount);
            editContainer = itemView.findViewById(R.id.rlEditScheduledRide);
            // UI - apply font
            timeLeft.setTypeface(TypefaceUtils.getTypeface(context, R.string.typeface_medium));
            passengersText.setTypeface(TypefaceUtils.getTypeface(context, R.string.typeface_medium));
        }

    }

    /**
     * onRidesChanged receives the pending rides followed by the shown rides, then the shown rides
     * alone. onEditRide is only called while isEditable holds at click time, and onCancelRide on
     * any cancel tap.
     */
    public interface RideActionListener {
        void onRidesChanged(List<PrescheduledSeriesRide> allRides, List<PrescheduledSeriesRide> filteredRides);
        void onEditRide(PrescheduledSeriesSummary series, PrescheduledSeriesRide ride);
        void onCancelRide(PrescheduledSeriesSummary series, PrescheduledSeriesRide ride);
    }

    private static final ViaLogger LOG = ViaLogger.getLogger(PrescheduledRidesAdapter.class);

    protected Context context;
    private RideActionListener listener;

    /**
     * While this is non-null and skipDateFilter is false, only rides opening on this day stay in
     * sortedRides.
     */
    private Date selectedDate; // selected date
    /**
     * setSkipDateFilter keeps selectedDate while this is true, so the same day can be reapplied
     * when the filter is turned back on.
     */
    private boolean skipDateFilter = false; // if true we will skip the selected date filter and show all
    /**
     * Display width in pixels, read once in the constructor; it is the base of the width spec used
     * to measure row parts at bind.
     */
    private int screenWidth;
    /**
     * Applied only to the last shown row.
     */
    private int listBottomPadding = 0;

    /**
     * Handed to the date formatting at bind.
     */
    @Nullable
    private String timeZoneId;

    // Series by id.
    private Map<Long, PrescheduledSeriesSummary> seriesById = new HashMap<>();
    // Rides that aren't displayed in the RecyclerView.
    private List<PrescheduledSeriesRide> pendingRides = new ArrayList<>();
    /**
     * Kept as a field so flushEvents and setSelectedDate can call dispatchLastEvent. The batched
     * wrapper may hold the most recent change until then, even outside beginBatchedUpdates and
     * endBatchedUpdates.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<PrescheduledSeriesRide>() {
        @Override
        public int compare(PrescheduledSeriesRide o1, PrescheduledSeriesRide o2) {
            LOG.debug("PrescheduledRides: compare(" + o1 + ", " + o2 + ")");
            // The opening timestamp is the sort key, and SortedList also uses it to find an item
            // on add and remove, so both ride order and lookups depend on it.
            return o1.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().compareTo(o2.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs());
        }

        @Override
        public void onInserted(int position, int count) {
            LOG.debug("PrescheduledRides: onInserted(" + position + ", " + count + ")");
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            LOG.debug("PrescheduledRides: onRemoved(" + position + ", " + count + ")");
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            LOG.debug("PrescheduledRides: onInserted(" + fromPosition + ", " + toPosition + ")");
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            LOG.debug("PrescheduledRides: onChanged(" + position + ", " + count + ")");
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(PrescheduledSeriesRide oldItem, PrescheduledSeriesRide newItem) {
            LOG.debug("PrescheduledRides: areContentsTheSame(" + oldItem + ", " + newItem + ")");
            // Contents and identity both compare id and series id. Re-adding a ride with the same
            // ids and the same opening time therefore replaces it in place without an onChanged,
            // so its row is not rebound.
            return oldItem.getId().equals(newItem.getId()) && oldItem.getSeriesId().equals(newItem.getSeriesId());
        }

        @Override
        public boolean areItemsTheSame(PrescheduledSeriesRide item1, PrescheduledSeriesRide item2) {
            LOG.debug("PrescheduledRides: areItemsTheSame(" + item1 + ", " + item2 + ")");
            return item1.getId().equals(item2.getId()) && item1.getSeriesId().equals(item2.getSeriesId());
        }
    });

    /**
     * The rides currently shown, in opening-time order; its size is the adapter item count.
     */
    private SortedList<PrescheduledSeriesRide> sortedRides = new SortedList<>(PrescheduledSeriesRide.class, batchedCallback);

    /**
     * The listener and context are stored before applyData, so its closing flushEvents already
     * reports the initial rides to the listener. selectedDate is still null here, so every ride is
     * shown.
     */
    public PrescheduledRidesAdapter(Activity activity, List<PrescheduledSeriesSummary> seriesList,
                                    List<PrescheduledSeriesRide> rideList, RideActionListener listener, @Nullable String timeZoneId) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.screenWidth = size.x;

        this.listener = listener;
        this.context = activity;
        this.timeZoneId = timeZoneId;
        applyData(seriesList, rideList);
    }

    /**
     * Returns null past the end instead of throwing, and onBindViewHolder then skips the row.
     */
    private PrescheduledSeriesRide getItem(int i) {
        return i < sortedRides.size() ? sortedRides.get(i) : null;
    }

    /**
     * Pushes the change the batched callback still holds to the RecyclerView, then tells the
     * listener.
     */
    private void flushEvents() {
        batchedCallback.dispatchLastEvent();
        notifyRideListChanged();
    }

    private void notifyRideListChanged() {
        if (listener != null) {
            // Snapshot of the shown rides in sorted order, copied so the listener gets a list
            // separate from the SortedList.
            final List<PrescheduledSeriesRide> filteredRides = new ArrayList<PrescheduledSeriesRide>() {
                {
                    for (int i = 0; i<sortedRides.size();i++) {
                        add(sortedRides.get(i));
                    }
                }
            };

            // Pending rides come first, then shown ones, so this list is not ordered by time
            // overall.
            listener.onRidesChanged(new ArrayList<PrescheduledSeriesRide>(){
                {
                    addAll(pendingRides);
                    addAll(filteredRides);
                }
            }, filteredRides);
        }
    }

    /**
     * Example: 2 rides shown on the selected day and 5 pending on other days gives 7.
     */
    public int getTotalItemCount() {
        return getPendingCount() + getItemCount();
    }

    public int getPendingCount() {
        return pendingRides == null ? 0 : pendingRides.size();
    }

    /**
     * Falls back to the current time when no date is selected, without storing it.
     */
    public Date getSelectedDate() {
        return selectedDate == null ? new Date() : selectedDate;
    }

    public boolean isSkipDateFilter() {
        return skipDateFilter;
    }

    @Override
    public int getItemCount() {
        return sortedRides == null ? 0 : sortedRides.size();
    }

    /**
     * Null when the ride is null or its series id has no entry in seriesById.
     */
    private PrescheduledSeriesSummary getSeriesFor(PrescheduledSeriesRide ride) {
        return ride != null && seriesById.containsKey(ride.getSeriesId()) ? seriesById.get(ride.getSeriesId()) : null;
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, final int i) {
        // update UI element contents
        final PrescheduledSeriesRide ride = getItem(i);
        PrescheduledSeriesSummary series = getSeriesFor(ride);
        // Rows without a ride or a known series return here before any of the holder's views are
        // set.
        if (ride == null || series == null) {
            return;
        }
        // Set date and time
        String formattedTime = DateTimeUtils.formatDateSummaryWithTemplate(context,
                new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L),
                ride.getPrescheduledRecurringSeriesRideDetails().getClosingTimeSlotsTs() == null ? null : new Date(ride.getPrescheduledRecurringSeriesRideDetails().getClosingTimeSlotsTs() * 1000L),
                true, timeZoneId);
        // The time above is built from timestamps in seconds scaled to milliseconds, and a missing
        // closing timestamp is passed on as null. The label is prepended with no separator; an
        // empty or unknown method adds nothing.
        String timeslotLabel = getTimeslotLabel(ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
        formattedTime = timeslotLabel+formattedTime;
        holder.pickupTime.setText(formattedTime);
        // set journey address values
        holder.pickupAddress.setText(series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());
        holder.dropoffAddress.setText(series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());
        // set time left
        holder.timeLeft.setText(formatOpeningTime(ride.getPrescheduledRecurringSeriesRideDetails()));
        // Passengers count
        if (series.getPrescheduledRecurringSeriesDetails().getPassengers() != null) {
            // Text and icon are set only when the series has a passenger count. The icon switch
            // covers 1 to 4, so any other count leaves whatever icon the layout or an earlier bind
            // of this recycled holder set.
            int passengersCount = series.getPrescheduledRecurringSeriesDetails().getPassengers();
            String passengersTxt = context.getResources().getQuantityString(R.plurals.numberOfPassengers, passengersCount, passengersCount);
            holder.passengersText.setText(passengersTxt);
            // Set icon
            switch (passengersCount) {
                case 1:
                    holder.passengersIcon.setImageResource(R.drawable.ic_passengers_one_pu);
                    break;
                case 2:
                    holder.passengersIcon.setImageResource(R.drawable.ic_passengers_two_pu);
                    break;
                case 3:
                    holder.passengersIcon.setImageResource(R.drawable.ic_passengers_three_pu);
                    break;
                case 4:
                    holder.passengersIcon.setImageResource(R.drawable.ic_passengers_four_pu);
                    break;
            }
        }
        // Cancel button
        holder.cancelButton.setOnClickListener(v -> {
            // The listener is checked at click time, not at bind time.
            if (listener != null) {
                listener.onCancelRide(series, ride);
            }
        });
        // Edit button if eligible
        holder.editContainer.setVisibility(isEditable(ride.getPrescheduledRecurringSeriesRideDetails()) ? View.VISIBLE : View.GONE);
        // Visibility reflects the clock at bind, so the click checks isEditable again. For
        // example, a row bound 31 minutes before opening and tapped 2 minutes later fails the
        // check and the tap is ignored.
        holder.editContainer.setOnClickListener(view -> {
            if (listener != null && isEditable(ride.getPrescheduledRecurringSeriesRideDetails())) {
                listener.onEditRide(series, ride);
            }
        });
        // set icons
        holder.pickupIcon.setImageResource(AppConfig.ProposalConfig.getPickupDetailsIconResId());
        holder.dropoffIcon.setImageResource(AppConfig.ProposalConfig.getDropoffDetailsIconResId());
        // set circle views heights and margins
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 4,
                                                                View.MeasureSpec.EXACTLY);
        // Rows are not laid out yet during bind, so each part is measured here to read its natural
        // height. The width is exact: the screen width minus four side margins; the height is
        // unbounded.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        holder.calendarContainer.measure(widthMeasureSpec, heightMeasureSpec);
        holder.pickupContainer.measure(widthMeasureSpec, heightMeasureSpec);
        holder.dropoffContainer.measure(widthMeasureSpec, heightMeasureSpec);
        holder.calendarIcon.measure(widthMeasureSpec, heightMeasureSpec);
        holder.pickupIcon.measure(widthMeasureSpec, heightMeasureSpec);
        holder.dropoffIcon.measure(widthMeasureSpec, heightMeasureSpec);

        int calendarContainerHeight = holder.calendarContainer.getMeasuredHeight();
        int calendarIconHeight = holder.calendarIcon.getMeasuredHeight();
        int pickupContainerHeight = holder.pickupContainer.getMeasuredHeight();
        int pickupIconHeight = holder.pickupIcon.getMeasuredHeight();
        int dropoffContainerHeight = holder.dropoffContainer.getMeasuredHeight();
        int dropoffIconHeight = holder.dropoffIcon.getMeasuredHeight();

        // The arithmetic treats each icon as vertically centred in its container. Example:
        // calendar container 40 px with a 20 px icon, pickup 60 with 20, dropoff 50 with 20. The
        // first circles start at 30, the calendar icon's bottom, with height 40 - 30 + 20 = 30,
        // ending at 60, the pickup icon's top. The second circles start at 40 + 40 = 80, the
        // pickup icon's bottom, with height 40 + 60 - 80 + 15 = 35, ending at 115, the dropoff
        // icon's top (100 + 15).
        int firstCirclesPaddingTop = (calendarIconHeight + calendarContainerHeight) / 2;
        int dropoffOffset = (dropoffContainerHeight - dropoffIconHeight) / 2;
        int secondCirclesPaddingTop = (pickupContainerHeight + pickupIconHeight) / 2 + calendarContainerHeight;
        int firstCirclesHeight = calendarContainerHeight - firstCirclesPaddingTop + (pickupContainerHeight - pickupIconHeight) / 2;

        RelativeLayout.LayoutParams firstCirclesLayoutParams = (RelativeLayout.LayoutParams) holder.firstCircles.getLayoutParams();
        firstCirclesLayoutParams.height = firstCirclesHeight;
        firstCirclesLayoutParams.setMargins(0, firstCirclesPaddingTop, 0, 0);
        holder.firstCircles.setLayoutParams(firstCirclesLayoutParams);

        RelativeLayout.LayoutParams secondCirclesLayoutParams = (RelativeLayout.LayoutParams) holder.secondCircles.getLayoutParams();
        secondCirclesLayoutParams.height = calendarContainerHeight + pickupContainerHeight - secondCirclesPaddingTop + dropoffOffset;
        secondCirclesLayoutParams.setMargins(0, secondCirclesPaddingTop, 0, 0);
        holder.secondCircles.setLayoutParams(secondCirclesLayoutParams);

        // A recycled holder can move from the last position to a middle one, so every other
        // position resets the padding to 0. setSelectedDate rebinds the old and new last rows so
        // the padding follows the end of the list.
        holder.itemView.setPadding(0,0,0, i == getItemCount() - 1 ? listBottomPadding : 0);

        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prescheduled_ride_item, viewGroup, false);
        // The holder gets the adapter's context, which it uses to load the typefaces.
        return new RideViewHolder(itemView, context);
    }

    private String formatOpeningTime(PrescheduledTimeslot timeslotDetails) {
        return DateTimeUtils.formatElapsedTime(context, timeslotDetails.getOpeningTimeSlotsTs() * 1000L);
    }

    /**
     * Skips indexes outside 0 to count - 1, such as the -1 that setSelectedDate passes when the
     * list was or became empty.
     */
    private void notifyItemIfValid(int index) {
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    /**
     * Only the exact strings "arrival" and "departure" map to labels; null, empty or any other
     * value gives an empty prefix.
     */
    private String getTimeslotLabel(String timeslotMethod) {
        if (!TextUtils.isEmpty(timeslotMethod)) {
            if ("arrival".equals(timeslotMethod)) {
                return context.getString(R.string.scheduler_arrive_by);
            } else if ("departure".equals(timeslotMethod)) {
                return context.getString(R.string.scheduler_depart_at);
            }
        }
        return "";
    }

    // editable only while the ride opens at least 30 minutes from now
    private boolean isEditable(@NonNull PrescheduledTimeslot timeslotDetails) {
        // Example: an opening at 10,000 s is 10,000,000 ms. With the clock at 8,200,000 ms the
        // difference is exactly 1,800,000, which still counts as editable because the test is >=.
        return timeslotDetails.getOpeningTimeSlotsTs() * 1000L - System.currentTimeMillis() >= 1800000L;
    }

    /**
     * Drops shown rides of the given series that are missing from newRides, and shown rides whose
     * opening time there differs (an edited ride: the SortedList, ordered by time, would keep the
     * old entry beside the new one). Rides of other series stay. This relies on
     * PrescheduledSeriesRide equality (same id) for indexOf. Pending rides are not touched.
     */
    private void removeRides(List<PrescheduledSeriesSummary> seriesList, List<PrescheduledSeriesRide> newRides) {
        // Matches are collected first and removed afterwards, so removals don't shift the indexes
        // of the loop over sortedRides.
        List<PrescheduledSeriesRide> removeRides = new ArrayList<>();
        for (int i = 0;i<sortedRides.size();i++) {
            int at = newRides.indexOf(sortedRides.get(i));
            Long seriesId = sortedRides.get(i).getSeriesId();
            // Example: ride 7 of series 3, shown at opening time 1000, arrives in newRides at
            // 1600. Here at >= 0 and the times differ, so the old entry is removed, and
            // updateRides then adds the new copy at its sorted place.
            if (at < 0 ? seriesList.stream().anyMatch(series -> series.getId().equals(seriesId)) : !newRides.get(at).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs()
                    .equals(sortedRides.get(i).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs())) {
                removeRides.add(sortedRides.get(i));
            }
        }

        if (!removeRides.isEmpty()) {
            for (PrescheduledSeriesRide ride : removeRides) {
                sortedRides.remove(ride);
            }
        }

        // In the incremental path of updateRides this is the first of two flushEvents calls, so
        // the listener hears onRidesChanged after the removals and again after the additions.
        flushEvents();
    }

    /**
     * Full rebuild: pending rides, the series map and the shown rides are all replaced inside one
     * batch. The current date filter is applied again before endBatchedUpdates, so the
     * RecyclerView gets these changes in batched form.
     */
    private void applyData(@NonNull List<PrescheduledSeriesSummary> seriesList, @NonNull List<PrescheduledSeriesRide> rideList) {
        sortedRides.beginBatchedUpdates();
        pendingRides.clear(); // rebuild pending rides
        seriesById.clear();
        if (seriesList != null && !seriesList.isEmpty()) {
            for (PrescheduledSeriesSummary series : seriesList) {
                seriesById.put(series.getId(), series);
            }
        }
        sortedRides.clear();
        sortedRides.addAll(rideList);
        // With no date, or with the filter skipped, every ride stays shown; otherwise
        // setSelectedDate moves the rides on other days into pendingRides.
        if (selectedDate != null && !skipDateFilter) {
            setSelectedDate(selectedDate);
        }
        sortedRides.endBatchedUpdates();
        flushEvents();
    }

    /**
     * The new time zone applies to later binds; rows already bound keep their text until they are
     * rebound.
     */
    public void updateData(@NonNull List<PrescheduledSeriesSummary> seriesList, @NonNull List<PrescheduledSeriesRide> rideList,
                           boolean rebuild, @Nullable String timeZoneId) {
        this.timeZoneId = timeZoneId;
        updateRides(seriesList, rideList, rebuild);
    }

    public void updateRides(@NonNull List<PrescheduledSeriesSummary> seriesList, @NonNull List<PrescheduledSeriesRide> rideList, boolean rebuild) {
        // rebuild replaces everything. Otherwise the rides are merged: rides that are gone or
        // retimed are removed, series entries are refreshed, and the incoming rides are added.
        if (rebuild) {
            applyData(seriesList, rideList);
        } else {
            removeRides(seriesList, rideList);

            if (seriesList != null && !seriesList.isEmpty()) {
                for (PrescheduledSeriesSummary series : seriesList) {
                    seriesById.remove(series.getId());
                    seriesById.put(series.getId(), series);
                }
            }

            if (selectedDate == null || skipDateFilter) {
                // SortedList.add replaces a ride already present with the same ids and opening
                // time rather than duplicating it, which is why removeRides first drops rides
                // whose time changed.
                sortedRides.addAll(rideList);
            } else {
                for (PrescheduledSeriesRide ride : rideList) {
                    // Rides on the selected day are shown. Every other
                    // ride goes to pending without duplicates.
                    if (DateTimeUtils.isSameDay(selectedDate, new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L))) {
                        sortedRides.add(ride);
                    } else {
                        // Not today rides
                        if (!pendingRides.contains(ride)) {
                            pendingRides.add(ride);
                        }
                    }
                }
            }
            flushEvents();
        }
    }

    /**
     * Only the shown list is searched, by opening time and ids. pendingRides is left as it is,
     * unlike in removeSeries.
     */
    public void removeRide(@NonNull PrescheduledSeriesRide ride) {
        sortedRides.remove(ride);
        flushEvents();
    }

    /**
     * Removes every ride of the series from both the shown list and pendingRides, then reports
     * through flushEvents. Shown matches are collected first so removal doesn't disturb the loop
     * indexes.
     */
    public void removeSeries(@NonNull PrescheduledSeriesSummary series) {
        if (series != null && sortedRides.size() > 0) {
            List<PrescheduledSeriesRide> removeItems = new ArrayList<>();
            for (int i = 0; i < sortedRides.size(); i++) {
                if (sortedRides.get(i).getSeriesId().equals(series.getId())) {
                    removeItems.add(sortedRides.get(i));
                }
            }

            if (!removeItems.isEmpty()) {
                for (PrescheduledSeriesRide ride : removeItems) {
                    sortedRides.remove(ride);
                }
            }
        }
        if (series != null) {
            pendingRides.removeIf(ride -> ride.getSeriesId().equals(series.getId()));
        }

        flushEvents();
    }

    /**
     * Turning the filter on shows all rides through setSelectedDate(null) and then restores
     * selectedDate, so turning it off applies the same day again. Neither branch calls
     * flushEvents, so the listener gets no onRidesChanged from here.
     */
    public void setSkipDateFilter(boolean skip) {
        skipDateFilter = skip;
        Date selectedDateCpy = selectedDate;
        if (skipDateFilter) {
            setSelectedDate((Date) null);
            selectedDate = selectedDateCpy;
        } else {
            setSelectedDate(selectedDateCpy);
        }
    }

    /**
     * Each call first returns pendingRides to the shown list, then splits again for the new date.
     * Example: with Monday and Tuesday rides shown, selecting Tuesday moves Monday to pending.
     * Selecting Monday next restores it, shows both, then moves Tuesday out.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date;

        // Taken before the list changes, so the old last row can be rebound to drop its bottom
        // padding.
        int prevLastViewIndex = getItemCount() - 1;

        // Restore pending rides if we returned from a date
        if (!pendingRides.isEmpty()) {
            sortedRides.addAll(pendingRides);
            // Sends the insertions now, before the removals below start a new kind of event.
            batchedCallback.dispatchLastEvent();
        }
        if (date == null) {
            // Show all mode, no filter, reset
            pendingRides.clear();
        } else if (getItemCount() > 0) {
            pendingRides.clear();
            // Rides on other days are collected first and removed afterwards, which keeps the loop
            // indexes valid.
            for (int i = 0; i < sortedRides.size(); i++) {
                PrescheduledSeriesRide ride = sortedRides.get(i);
                if (!DateTimeUtils.isSameDay(date, new Date(ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs() * 1000L))) {
                    // Not today rides
                    pendingRides.add(ride);
                }
            }

            if (!pendingRides.isEmpty()) {
                for (PrescheduledSeriesRide ride : pendingRides) {
                    sortedRides.remove(ride);
                }

                batchedCallback.dispatchLastEvent();
            }
        }

        notifyItemIfValid(prevLastViewIndex);
        notifyItemIfValid(getItemCount() - 1);
    }

    public void setListBottomPadding(int padding) {
        listBottomPadding = padding;
    }
}
