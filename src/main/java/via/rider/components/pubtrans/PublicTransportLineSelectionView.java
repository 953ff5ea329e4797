/*
 * A panel for picking a public transport line. It shows a departure time selector above a list of
 * timetable cards, and exactly one of four states is displayed: loading, timetable, empty or
 * error. The host supplies a DateTimeListener, which provides the starting timestamp for the date
 * and time pickers and receives the chosen time. The host calls showLoading, then showTimetable
 * with the response. showTimetable fills the list, stores the station timezone and the departure
 * message, and redraws the time title. Card clicks and the manual select button are routed through
 * setManualSelectListener.
 */
package via.rider.components.pubtrans;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import dc.micro_transit.R;

import org.joda.time.base.BaseDateTime;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import via.rider.components.pubtrans.recycler.PublicTransportLineAdapter;
import via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView;
import via.rider.frontend.response.TimetableResponse;

public class PublicTransportLineSelectionView extends LinearLayout {
    /**
     * Copied from the last non-null timetable response and exposed through getStationTimezone. It
     * is not used when formatting the time title.
     */
    private String stationTimezone;

    /**
     * Must be set before the time selector is tapped, because the click handler reads getTimestamp
     * from it.
     */
    private DateTimeListener dateTimeListener;
    /**
     * Stays null until showLoading or showTimetable is first called.
     */
    private LineSelectionState state;
    /**
     * Starts empty, so before any response arrives the time title begins with a single space.
     */
    private String departureMessage = "";

    private TextView titleView;
    private TextView instructionsView;

    private MultilineSelectorView timeSelector;
    /**
     * Inflated from the layout but hidden in initView. No method here shows it again.
     */
    private MultilineSelectorView destinationSelector;

    private ProgressBar progressBar;
    private PublicTransportLineSelectionRecyclerView recyclerView;
    private View emptyStateView;
    private View errorStateView;

    private View manualSelectButton;

    public PublicTransportLineSelectionView(Context context) {
        super(context);
        initView();
    }

    public PublicTransportLineSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublicTransportLineSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PublicTransportLineSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // All findViewById lookups below depend on this inflation happening first.
        inflate(getContext(), R.layout.view_public_transport_modal, this);

        titleView = findViewById(R.id.textView_toolbar_title);
        instructionsView = findViewById(R.id.tv_instructions);

        timeSelector = findViewById(R.id.msvTime);
        destinationSelector = findViewById(R.id.msvDestination);

        // Tapping opens two dialogs in sequence: first a date picker, then a time picker seeded
        // from the chosen date. The listener is called only after both have been confirmed.
        timeSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickers start at the host's timestamp, in the device default zone, not at
                // the current clock.
                DateTime now = new DateTime(dateTimeListener.getTimestamp());

                DatePickerDialog picker = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePickerDialog months run from 0 to 11, but Joda months run from 1 to
                        // 12. For example, March arrives as 2 and becomes 3. The seconds and
                        // milliseconds from the starting timestamp are kept.
                        DateTime date = now.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day);
                        TimePickerDialog picker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                                // Only the hour and minute change; the date chosen in the first
                                // dialog is kept. The time picker uses 24-hour mode.
                                BaseDateTime time = date.withHourOfDay(hour).withMinuteOfHour(min);
                                dateTimeListener.onDateTimeSelected(time.getMillis());
                            }
                        }, date.getHourOfDay(), date.getMinuteOfHour(), true);
                        picker.show();
                    }
                }, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
                // The month is shifted back to 0-based for the picker; for example, Joda 3 becomes
                // 2.
                picker.show();
            }
        });

        // Uses GONE, so the hidden destination row takes no space in the layout.
        destinationSelector.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pbPublicTransportLines);
        recyclerView = findViewById(R.id.rvPublicTransportLines);
        emptyStateView = findViewById(R.id.vEmptyState);
        errorStateView = findViewById(R.id.vErrorState);

        manualSelectButton = findViewById(R.id.btnManualSelect);
    }

    public LineSelectionState getState() {
        return state;
    }

    private void setState(LineSelectionState state) {
        this.state = state;
        updateVisibility(this.state);
    }

    public void showLoading() {
        // Loading shows only the progress bar. The previous list contents stay in the adapter but
        // are invisible.
        setState(LineSelectionState.Loading);
    }

    public String getStationTimezone() {
        return stationTimezone;
    }

    public void setDateTimeListener(DateTimeListener listener) {
        this.dateTimeListener = listener;
    }

    public void showTimetable(TimetableResponse response, long selectedTime) {
        // A null response and a response that reports isEmpty both lead to the empty state. Only a
        // non-empty response shows the list.
        if (response != null && !response.isEmpty()) {
            setState(LineSelectionState.Timetable);
        } else {
            setState(LineSelectionState.Empty);
        }

        // For a null response, the instructions, list items, timezone and departure message from
        // the previous call are left as they were.
        if (response != null){
            instructionsView.setText(response.getSelectionInstructions());
            recyclerView.setItems(response);
            stationTimezone = response.getTimezone();
            departureMessage = response.getDepartureMessage();
        }

        // The cast relies on PublicTransportLineSelectionRecyclerView installing a
        // LinearLayoutManager. Scrolling to position 0 with offset 0 puts the first card at the
        // top after each load.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0,0);

        // Runs last so that the title uses the departureMessage just stored from the response.
        setTime(selectedTime);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The title has the form "<departureMessage> <short weekday>, <short date> <short time>". It
     * uses the device default zone and locale, not stationTimezone.
     */
    public void setTime(long millis) {
        DateTime time = new DateTime(millis);

        timeSelector.setTitle(departureMessage + " " + time.toString("EEE") + ", " + time.toString(DateTimeFormat.shortDate()) + " " + time.toString(DateTimeFormat.shortTime()));
    }

    /**
     * Both listeners are set together. Card clicks go to the recycler's adapter, and the button
     * callback goes to the manual select button.
     */
    public void setManualSelectListener(PublicTransportLineAdapter.ItemClickListener listener,
                                        OnClickListener callback) {
        recyclerView.setListener(listener);
        manualSelectButton.setOnClickListener(callback);
    }

    public void updateVisibility(LineSelectionState state) {
        // INVISIBLE keeps each view's space in the layout while it is hidden. Each of the four
        // states makes exactly one view visible. A null state hides all four.
        errorStateView.setVisibility(state == LineSelectionState.Error ? VISIBLE : INVISIBLE);
        emptyStateView.setVisibility(state == LineSelectionState.Empty ? VISIBLE : INVISIBLE);
        progressBar.setVisibility(state == LineSelectionState.Loading ? VISIBLE : INVISIBLE);
        recyclerView.setVisibility(state == LineSelectionState.Timetable ? VISIBLE : INVISIBLE);
    }

    /**
     * The picker flow calls getTimestamp when it opens, and calls onDateTimeSelected with epoch
     * milliseconds when a date and time are confirmed.
     */
    public interface DateTimeListener {
        void onDateTimeSelected(long millis);
        long getTimestamp();
    }
}
