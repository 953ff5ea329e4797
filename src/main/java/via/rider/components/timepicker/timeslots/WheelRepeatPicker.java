/*
 * Shows recurrence options as a wheel of titles and reports the chosen RecurringSeriesOption to a
 * listener. setOptions stores the list, builds a fresh adapter from the titles in list order, and
 * selects the option matching a given type, so wheel position i is options[i]. Selection made from
 * code goes through onItemSettled, which ignores positions outside the list and otherwise moves
 * the wheel and calls onItemSelected. When nothing valid is selected, reads fall back to an OT
 * option with empty strings.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.functions.Function;

import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.WheelAdapter;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;

public class WheelRepeatPicker extends WheelPicker<RecurringSeriesOption> {

    private static final ViaLogger LOG = ViaLogger.getLogger(WheelRepeatPicker.class);

    private WheelAdapter adapter;
    private List<RecurringSeriesOption> options;
    private RepeatOptionSelectionListener optionSelectionListener;

    public WheelRepeatPicker(Context context) {
        this(context, null);
    }

    @Override
    protected void onItemSettled(int position, String item) {
        // Out-of-range positions, an empty list or no list at all leave the wheel unchanged and
        // fire nothing; for example, with 3 options, position 3 is ignored.
        if (options != null && !options.isEmpty() && position >= 0 && options.size() > position) {
            setSelectedItemPosition(position);
            onItemSelected(position, item);
        }
    }

    @Override
    protected String getCurrentTimeText() {
        // This picker has no now-row text.
        return null;
    }

    @Override
    public int getDefaultItemPosition() {
        return 0;
    }

    public RecurringSeriesOption getSelectedItem() {
        // Position i maps to options[i]; an out-of-range position or no options gives a new OT
        // option with empty strings.
        if (options != null && getCurrentItemPosition() >= 0 && options.size() > getCurrentItemPosition()) {
            return options.get(getCurrentItemPosition());
        }
        return new RecurringSeriesOption(RecurringSeriesType.OT, "", "");
    }

    public void setRepeatOptionSelectionListener(RepeatOptionSelectionListener listener) {
        this.optionSelectionListener = listener;
    }

    public void setSelectedItem(@Nullable RecurringSeriesType selectedOption) {
        selectOption(this.options, selectedOption);
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onItemSelected(int position, String item) {
        LOG.debug("Repeat: onItemSelected, pos = " + position + "; item = " + item);
        if (optionSelectionListener != null) {
            // Without options, the listener gets an OT option with empty strings instead of a list
            // entry.
            optionSelectionListener.onRepeatOptionSelected(options != null && !options.isEmpty() ? options.get(position) :
                    new RecurringSeriesOption(RecurringSeriesType.OT, "", ""));
        }
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String formatItem(RecurringSeriesOption item) {
        // A null option shows as an empty row.
        return item != null ? item.getTitle() : "";
    }

    /**
     * sets data with list of RecurringSeriesOptions
     *
     * @param options        list of options for repeated ride scheduling
     * @param initiallySet   optional pre-selected RecurringSeriesType
     * @param packageEndDate not used by this picker
     */
    public void setOptions(@NonNull List<RecurringSeriesOption> options, @Nullable RecurringSeriesType initiallySet, @Nullable Date packageEndDate) {
        LOG.debug("Repeat: set options");
        this.options = options;
        // A new adapter is made on each call and filled synchronously through blockingGet, so the
        // titles are in the wheel before the initial selection below.
        adapter = new WheelAdapter();

        adapter.setData(io.reactivex.Observable.fromIterable(options)
                .map(this::formatItem)
                .toList()
                .blockingGet());

        setAdapter(adapter);

        selectOption(options, initiallySet);
    }

    private void selectOption(@NonNull List<RecurringSeriesOption> options, @Nullable RecurringSeriesType selectedOption) {
        if (selectedOption != null && !ListUtils.isEmpty(options)) {
            // The first option whose type equals the requested one wins. No match, no type or an
            // empty list falls to position 0, which onItemSettled still ignores when the list is
            // empty.
            for (int i = 0; i < options.size(); i++) {
                if (selectedOption.equals(options.get(i).getType())) {
                    onItemSettled(i, options.get(i).getTitle());
                    return;
                }
            }
        }

        onItemSettled(0, "");
    }

    /**
     * Returns the first option of the given type, or null when none matches or no options are set.
     */
    public RecurringSeriesOption findOptionByType(@NonNull RecurringSeriesType type) {
        if (options != null && !options.isEmpty()) {
            for (RecurringSeriesOption repeatOption : options) {
                if (type.equals(repeatOption.getType())) {
                    return repeatOption;
                }
            }
        }
        return null;
    }

    public interface RepeatOptionSelectionListener {
        void onRepeatOptionSelected(@NonNull RecurringSeriesOption repeatOption);
    }
}
