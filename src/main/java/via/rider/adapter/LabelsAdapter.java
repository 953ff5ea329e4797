/*
 * Shows the rating labels as toggleable chips and keeps their selected state on the SelectableItem
 * objects themselves. Taps flip selection while the adapter is in normal mode. Setting feedback
 * input mode narrows the shown rows to the selected labels and makes taps do nothing.
 * getSelectedItems reads the same objects, so it reflects every toggle.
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

import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.SelectableItem;

/**
 * The rating labels (chips) of the rate-ride dialog. A tap toggles a label's selection. While the
 * feedback input is open only the selected labels are shown.
 */
public class LabelsAdapter extends RecyclerView.Adapter<LabelsAdapter.LabelViewHolder> {

    static class LabelViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        LabelViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
        }
    }

    /**
     * When set, its text is put before each label's text in the label's content description.
     */
    private final RideSupplier rideSupplier;
    private final List<SelectableItem> labels = new ArrayList<>();
    /**
     * When true, only selected labels are listed and taps are ignored.
     */
    private boolean feedbackInputMode;

    public LabelsAdapter(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setLabels(List<SelectableItem> labels) {
        this.labels.clear();
        if (labels != null) {
            this.labels.addAll(labels);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, in label order, holding the same item objects.
     */
    public List<SelectableItem> getSelectedItems() {
        List<SelectableItem> selected = new ArrayList<>();
        for (SelectableItem item : labels) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void setFeedbackInputMode(boolean feedbackInputMode) {
        this.feedbackInputMode = feedbackInputMode;
        notifyDataSetChanged();
    }

    /**
     * Recomputed on every call, so getItemCount and onBindViewHolder always index the same
     * filtered list.
     */
    private List<SelectableItem> getShownItems() {
        return feedbackInputMode ? getSelectedItems() : labels;
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_label_item, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        final SelectableItem item = getShownItems().get(position);
        holder.label.setText(item.getText());
        holder.label.setSelected(item.isSelected());
        // Example: a supplier text S and a label L give the description S L; with no supplier the
        // description is just L.
        holder.label.setContentDescription(rideSupplier != null
                ? holder.itemView.getContext().getString(rideSupplier.getTextId()) + " " + item.getText()
                : item.getText());
        // Outside feedback mode a tap flips the item's own flag and rebinds only that row, so its
        // selected look updates in place.
        holder.itemView.setOnClickListener(v -> {
            if (!feedbackInputMode) {
                item.setSelected(!item.isSelected());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return getShownItems().size();
    }
}
