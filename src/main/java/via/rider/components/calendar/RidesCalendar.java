/*
 * A horizontally paged month calendar for choosing a ride date. A header shows the month name and
 * year between previous and next arrows, above a row of weekday labels. Below it, a RecyclerView
 * shows one month per page, snapped by a LinearSnapHelper. The adapter reports day taps to
 * OnSelectionChange, which keeps a single selected view and date and forwards the tap to the
 * external listener. A scroll listener records which month page is snapped once scrolling stops
 * and refreshes the header and arrows. setCalendarData reloads the adapter and decides which month
 * to show. Every constructor calls init, which creates all views, the adapter and the snap helper.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.adapter.RidesCalendarAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.CalendarDayClickListener;
import via.rider.util.DateTimeUtils;
import via.rider.util.TypefaceUtils;

public class RidesCalendar extends LinearLayout implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RidesCalendar.class);


    /**
     * Static, so all calendars share one formatter. The pattern gives the full month name and a
     * four-digit year in the device locale, as read when the class loads.
     */
    private static final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private CustomTextView headerText;
    private LinearLayout weekdaysBar;
    private RecyclerView calendarRecyclerView;

    private RidesCalendarAdapter adapter;

    private LinearSnapHelper snapHelper;

    /**
     * Index of the month page last seen snapped. It is reapplied by setVisibility and compared in
     * the scroll listener so that the header is only redrawn on a real change.
     */
    private int currentPosition = 0;

    /**
     * The day view holding the current selection. Together with selectedDate it forms the
     * single-selection state kept by OnSelectionChange.
     */
    private View selectedView = null;

    private Date selectedDate = null;

    private CalendarDayClickListener dayClickListener;

    public RidesCalendar(Context context) {
        super(context);
        init();
    }

    /**
     * When nothing is snapped yet, for example before the first layout, findSnapView gives no view
     * and the position is negative. In that case the header falls back to the first month, but
     * only if the adapter has any months.
     */
    private void updateHeaderForSnapView() {
        if (calendarRecyclerView != null && snapHelper != null) {
            int currentItemPosition = calendarRecyclerView.getChildLayoutPosition(
                    snapHelper.findSnapView(calendarRecyclerView.getLayoutManager()));
            if (currentItemPosition < 0 && getItemsCount() > 0) {
                updateMonthHeader(0);
            } else if (currentItemPosition >= 0) {
                updateMonthHeader(currentItemPosition);
            }
        }
    }

    private int getItemsCount() {
        if (calendarRecyclerView != null && calendarRecyclerView.getAdapter() != null) {
            return calendarRecyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    /**
     * The stored date counts only while its view is still in the selected state. If that view's
     * selected flag was cleared elsewhere, this returns null even though selectedDate is set.
     */
    public Date getSelectedDate() {
        if (selectedView != null && selectedView.isSelected()) {
            return selectedDate;
        } else {
            return null;
        }
    }
    public boolean hasSelectedDate() {
        return getSelectedDate() != null;
    }

    @Override
    public void onClick(View v) {
        // Steps one page from the currently snapped month and scrolls only if the target is in
        // range. For example, at month 0, PREV gives -1 and nothing happens. With 3 months at
        // position 2, NEXT gives 3, which is not less than 3, so nothing happens. The header
        // itself is updated later by the scroll listener, once the scroll settles.
        int currentItemPosition = calendarRecyclerView.getChildLayoutPosition(
                snapHelper.findSnapView(calendarRecyclerView.getLayoutManager()));

        switch (v.getId()) {
            case R.id.ivCalendarPrevMonthBtn:
                logger.debug("on PREV month click");
                currentItemPosition--;
                if (currentItemPosition >= 0) {
                    calendarRecyclerView.smoothScrollToPosition(currentItemPosition);
                }
                break;

            case R.id.ivCalendarNextMonthBtn:
                logger.debug("on NEXT month click");
                currentItemPosition++;
                if (currentItemPosition < getItemsCount()) {
                    calendarRecyclerView.smoothScrollToPosition(currentItemPosition);
                }
                break;
        }
    }

    public void setDayClickListener(CalendarDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            calendarRecyclerView.scrollToPosition(currentPosition);
        }
    }

    private class CalendarScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the idle state is handled, so the header changes once per completed swipe, not
            // on every intermediate frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
                if (currentPosition != position) {
                    currentPosition = position;
                    updateMonthHeader(currentPosition);
                }
            }
        }
    }

    private void init() {
        // The view lookups must precede addWeekdayLabels and setupRecyclerView, because both use
        // the fields set here.
        inflate(getContext(), R.layout.rides_calendar_layout, this);

        prevMonthButton = findViewById(R.id.ivCalendarPrevMonthBtn);
        prevMonthButton.setOnClickListener(this);

        nextMonthButton = findViewById(R.id.ivCalendarNextMonthBtn);
        nextMonthButton.setOnClickListener(this);

        headerText = findViewById(R.id.tvCalendarHeaderText);
        weekdaysBar = findViewById(R.id.llWeekdaysBar);

        calendarRecyclerView = findViewById(R.id.rvCalendar);
        calendarRecyclerView.setHasFixedSize(true);

        addWeekdayLabels();

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The header shows the current month until the adapter has months. Until then, the
        // updateMonthHeader call below finds no data and changes nothing.
        headerText.setText(monthYearFormat.format(new Date()));

        // The method reference routes every day tap from the adapter through OnSelectionChange,
        // which keeps selection in this view.
        adapter = new RidesCalendarAdapter(this::OnSelectionChange);

        calendarRecyclerView.addOnScrollListener(new CalendarScrollListener());
        calendarRecyclerView.setLayoutManager(new CalendarLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        calendarRecyclerView.setAdapter(adapter);

        snapHelper = new LinearSnapHelper();
        // The snap helper keeps one month centred after each fling. Every position lookup in this
        // class depends on it through findSnapView.
        snapHelper.attachToRecyclerView(calendarRecyclerView);

        calendarRecyclerView.scrollToPosition(currentPosition);
        updateMonthHeader(currentPosition);
    }

    private void OnSelectionChange(View view, Date date, boolean notifyChange) {
        // Different day: the previous view is deselected and the tapped view is toggled. For
        // example, with A selected, tapping B deselects A and selects B with B's date, while
        // tapping the already-selected view again toggles it off and clears the date.
        if (!DateTimeUtils.isSameDay(selectedDate, date)) {
            logger.debug("CHECK_CALENDAR, !isSameDate: " + selectedDate + ", " + date);
            if (selectedView != null && !view.equals(selectedView)) {
                selectedView.setSelected(false);
            }
            view.setSelected(!view.isSelected());
            selectedView = view;
            selectedDate = view.isSelected() ? date : null;
        } else {
            logger.debug("CHECK_CALENDAR, isSameDate: " + selectedDate + ", " + date);
            // Same day as stored: the view is forced selected rather than toggled, so repeated
            // reports of the stored date do not clear it.
            view.setSelected(true);
            selectedView = view;
        }

        // The listener hears only changes flagged with notifyChange, so the adapter can restore a
        // selection without firing a user-tap event.
        if (dayClickListener != null && notifyChange) {
            logger.debug("CHECK_CALENDAR, notifySelectionChange1: " + notifyChange);
            dayClickListener.onDayClick(view, date, notifyChange);
        }
    }

    private void addWeekdayLabels() {
        // The column order follows the order of the string array. Each label gets width 0 and
        // weight 1, so all columns share the bar equally.
        String[] labels = getResources().getStringArray(R.array.weekdays);
        for (String label : labels) {
            CustomTextView textView = new CustomTextView(getContext());
            textView.setTypeface(TypefaceUtils.getTypeface(getContext(), R.string.typeface_regular));
            textView.setGravity(Gravity.CENTER);
            textView.setText(label);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPreschedulingPrimary));
            weekdaysBar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void updateMonthHeader(int position) {
        // The guard ignores negative positions and an adapter with no months or too few months, so
        // callers may pass an unchecked snap position.
        if (position >= 0 && adapter != null && adapter.getMonths() != null && adapter.getMonths().size() > position) {
            headerText.setText(monthYearFormat.format(adapter.getMonths().get(position)));

            // Arrow states, worked for 5 months: at position 0 only NEXT is enabled, at 4 only
            // PREV is enabled, and at 1 to 3 both are enabled. With a single month, both are
            // disabled.
            if (getItemsCount() == 1) {
                nextMonthButton.setEnabled(false);
                prevMonthButton.setEnabled(false);
            } else if (position == getItemsCount() - 1) {
                nextMonthButton.setEnabled(false);
                prevMonthButton.setEnabled(true);
            } else if (position == 0) {
                nextMonthButton.setEnabled(true);
                prevMonthButton.setEnabled(false);
            } else {
                nextMonthButton.setEnabled(true);
                prevMonthButton.setEnabled(true);
            }
        }
    }

    public void setCalendarData(List<PrescheduledSeriesRide> seriesRides, @Nullable Date selectedDate, @Nullable Date selectedDropOffDate, boolean isFirstDayClickable) {
        // The default is the currently snapped month, so reloading data keeps the user's page
        // unless a better target is found below.
        int itemToScroll = 0;
        if (calendarRecyclerView != null && snapHelper != null) {
            itemToScroll = calendarRecyclerView.getChildLayoutPosition(
                    snapHelper.findSnapView(calendarRecyclerView.getLayoutManager()));
        }
        if (adapter != null) {
            // With no selected date, the adapter is given the current moment instead.
            adapter.setData(seriesRides, selectedDate != null ? selectedDate : new Date(),
                    selectedDropOffDate, isFirstDayClickable);
            // A selected month at index 0 does not override the snapped page. For example, if the
            // snapped page is 2 and the selected month is 0, the target stays 2. After use, the
            // adapter's scroll-to-selected flag is turned off.
            if (adapter.getSelectedMonthPosition() > 0) {
                itemToScroll = adapter.getSelectedMonthPosition();
                adapter.setScrollToSelectedMonth(false);
            }
            // Nothing is snapped and no date was given, so the target becomes the month containing
            // today.
            if ((itemToScroll < 0) && (selectedDate == null)) {
                itemToScroll = adapter.getMonthPosition(new Date());
            }
        }

        // Only a positive target triggers a scroll. Zero or negative falls back to the header of
        // whatever is snapped.
        if ((itemToScroll > 0)) {
            final int positionToScroll = itemToScroll;
            // Posting defers the scroll to the view's message queue, so it runs after the current
            // pass has handled the new adapter data.
            calendarRecyclerView.post(() -> calendarRecyclerView.scrollToPosition(positionToScroll));
            if (positionToScroll != currentPosition) {
                currentPosition = positionToScroll;
                updateMonthHeader(currentPosition);
            }
        } else {
            updateHeaderForSnapView();
        }
    }

    public RidesCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RidesCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RidesCalendar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
