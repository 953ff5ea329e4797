/*
 * Shows a title, the ride's date and a RecyclerView of repeat options built by SeriesTypeAdapter,
 * with selectedOption passed as the current mark. The dialog doesn't handle picks itself: the
 * listener goes straight to the adapter, and closing is left to dismissDialog, which the caller
 * invokes. The activity is kept only to check that it is still alive before dismissing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import via.rider.adapter.SeriesTypeAdapter;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.util.DateTimeUtils;

/**
 * Lists how a scheduled ride may repeat (one time, daily, weekly) for the ride's date; picking an
 * option goes to the listener, which closes the dialog with dismissDialog.
 */
public class RepeatJourneyDialog extends BaseDialog {

    private final Activity activity;
    private final SeriesTypeAdapter.SeriesTypeListener listener;
    /**
     * May be null, and is passed to the adapter as it is.
     */
    @Nullable
    private final RecurringSeriesOption selectedOption;
    /**
     * A null date leaves the date row with no text, since it isn't formatted.
     */
    private final Date rideDate;
    private final List<RecurringSeriesOption> seriesTypes;

    public RepeatJourneyDialog(@NonNull Activity activity, @NonNull SeriesTypeAdapter.SeriesTypeListener listener,
                               @Nullable RecurringSeriesOption selectedOption, Date rideDate,
                               List<RecurringSeriesOption> seriesTypes) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.selectedOption = selectedOption;
        this.rideDate = rideDate;
        this.seriesTypes = seriesTypes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_repeat_journey);
        ((TextView) findViewById(dc.micro_transit.R.id.tvRepeatTitle)).setText(dc.micro_transit.R.string.scheduler_repeat_btn_text);
        ((TextView) findViewById(dc.micro_transit.R.id.tvRepeatDate)).setText(
                rideDate != null ? DateTimeUtils.formatDayPickerLong(rideDate) : null);
        RecyclerView list = findViewById(dc.micro_transit.R.id.rvRepeatOptions);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new SeriesTypeAdapter(seriesTypes, selectedOption, listener));
    }

    /**
     * Closes the dialog while its activity is still alive.
     */
    public void dismissDialog() {
        // Skips dismiss when the activity is finishing or the dialog is not showing, so a late or
        // repeated call does nothing.
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
