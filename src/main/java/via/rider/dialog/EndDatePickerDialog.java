/*
 * Turns the bookable days into a NumberPicker whose indexes map one-to-one onto the stored days,
 * labelled with DateTimeUtils.formatDayPickerLong. The preselected index is the day that matches
 * the current end date, or the last day if none does. On confirm, the picker's index is mapped
 * back to its Calendar and returned as a Date. With no days, the picker is hidden and the old end
 * date, which may be null, is returned unchanged.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.util.DateTimeUtils;

/**
 * Lets the rider pick the last day of a repeating ride from the bookable days; the current end
 * date is preselected. Confirming hands the chosen day to the listener.
 */
public class EndDatePickerDialog extends BaseDialog {

    public interface EndDateListener {
        void onEndDateSelected(Date selectedDate);
    }

    /**
     * Holds a copy of the caller's list, so later changes to that list don't shift the picker's
     * indexes. A null list leaves this empty.
     */
    private final List<Calendar> days = new ArrayList<>();
    @Nullable
    private final Date endDate;
    private final EndDateListener listener;

    public EndDatePickerDialog(@NonNull Activity activity, List<Calendar> days, @Nullable Date endDate,
                               @NonNull EndDateListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        if (days != null) {
            this.days.addAll(days);
        }
        this.endDate = endDate;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_end_date_picker);
        ((TextView) findViewById(dc.micro_transit.R.id.tvEndDateTitle)).setText(
                getContext().getString(dc.micro_transit.R.string.scheduler_end_date_title));
        NumberPicker picker = findViewById(dc.micro_transit.R.id.npEndDate);
        Button done = findViewById(dc.micro_transit.R.id.btnEndDateDone);
        if (days.isEmpty()) {
            picker.setVisibility(View.GONE);
        } else {
            String[] labels = new String[days.size()];
            // Defaults to the last day, and if several days match endDate, the last match wins.
            // With three days and endDate on the second, selected becomes 1. With no match, it
            // stays 2.
            int selected = days.size() - 1;
            for (int i = 0; i < days.size(); i++) {
                Date day = days.get(i).getTime();
                labels[i] = DateTimeUtils.formatDayPickerLong(day);
                if (endDate != null && DateTimeUtils.isSameDay(day, endDate)) {
                    selected = i;
                }
            }
            // The range 0..size-1 is set before setDisplayedValues, because that array must cover
            // the whole range.
            picker.setMinValue(0);
            picker.setMaxValue(labels.length - 1);
            picker.setDisplayedValues(labels);
            picker.setWrapSelectorWheel(false);
            picker.setValue(selected);
        }
        done.setText(R.string.ok);
        done.setOnClickListener(v -> {
            dismiss();
            listener.onEndDateSelected(days.isEmpty() ? endDate : days.get(picker.getValue()).getTime());
        });
    }
}
