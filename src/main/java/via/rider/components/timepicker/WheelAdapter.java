package via.rider.components.timepicker;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a {@link WheelPicker} shows, one per wheel row.
 */
public class WheelAdapter {

    private final List<String> data = new ArrayList<>();

    public WheelAdapter() {
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the wheel.
     */
    public WheelAdapter(@NonNull List<String> data) {
        this.data.addAll(data);
    }

    public void setData(@NonNull List<String> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    /**
     * The live internal list: changing it changes the rows, and the picker is not told to redraw.
     */
    public List<String> getData() {
        return data;
    }

    public int getItemCount() {
        return data.size();
    }

    /**
     * The text of the row, or an empty text for a position outside the data.
     */
    @NonNull
    public String getItemText(int position) {
        // Out-of-range positions read blank, so a stale position cannot throw here.
        return position >= 0 && position < data.size() ? data.get(position) : "";
    }
}
