/*
 * Shows the recurring-series options and tracks one selection. The constructor copies the option
 * list. onBindViewHolder fills each row and marks it selected when its type equals the current
 * selection's type. A row click replaces the selection, redraws every row through
 * notifyDataSetChanged so the old row loses its selected state, and then reports the option to the
 * listener. Rows are matched by getType, not by identity, so a passed-in selected object that is a
 * different instance of the same type still marks its row.
 */
package via.rider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.proposal.timeslot.RecurringSeriesOption;

/**
 * The recurrence options of a scheduled ride (one time, daily, weekly), each with title and
 * subtitle; the selected one is marked. A tap hands the option to the listener.
 */
public class SeriesTypeAdapter extends RecyclerView.Adapter<SeriesTypeAdapter.SeriesTypeViewHolder> {

    public interface SeriesTypeListener {
        void onSeriesTypeSelected(RecurringSeriesOption selectedSeriesType);
    }

    static class SeriesTypeViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        SeriesTypeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvSeriesTypeTitle);
            subtitle = itemView.findViewById(R.id.tvSeriesTypeSubtitle);
        }
    }

    /**
     * Copied from the constructor argument, so later changes to the caller's list do not reach the
     * adapter; a null argument leaves it empty.
     */
    private final List<RecurringSeriesOption> seriesTypes = new ArrayList<>();
    private final SeriesTypeListener listener;
    /**
     * Null means no row is selected; only the row click handler replaces it after construction.
     */
    private RecurringSeriesOption selected;

    public SeriesTypeAdapter(List<RecurringSeriesOption> seriesTypes, RecurringSeriesOption selected,
                             SeriesTypeListener listener) {
        if (seriesTypes != null) {
            this.seriesTypes.addAll(seriesTypes);
        }
        this.selected = selected;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SeriesTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.series_type_item, parent, false);
        return new SeriesTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesTypeViewHolder holder, int position) {
        final RecurringSeriesOption option = seriesTypes.get(position);
        holder.title.setText(option.getTitle());
        holder.subtitle.setText(option.getSubTitle());
        // Hides the subtitle when it is null or empty, so the row does not show a blank line;
        // setText above still runs with that value.
        holder.subtitle.setVisibility(option.getSubTitle() == null || option.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(selected != null && selected.getType() == option.getType());
        holder.itemView.setOnClickListener(v -> {
            selected = option;
            // A full redraw is needed because the previously selected row's position is not
            // stored. The listener must be non-null, since the click calls it without a check.
            notifyDataSetChanged();
            listener.onSeriesTypeSelected(option);
        });
    }

    @Override
    public int getItemCount() {
        return seriesTypes.size();
    }
}
