/*
 * RecyclerView adapter that shows the cards of one TimetableResponse. setData stores the
 * response's items and timezone and rebinds everything. Each holder gets the timezone so it can
 * format times, and the click listener current at the moment the holder is created.
 */
package via.rider.components.pubtrans.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;

import via.rider.frontend.ride.model.InfoCard;
import via.rider.frontend.response.TimetableResponse;

public class PublicTransportLineAdapter extends RecyclerView.Adapter<PublicTransportLineViewHolder> {
    private ItemClickListener clickListener;

    private String timezone;
    /**
     * Null until the first setData call, so the list reports zero items before then.
     */
    private ArrayList<InfoCard> lines;

    @Override
    public void onBindViewHolder(@NonNull PublicTransportLineViewHolder holder, int position) {
        InfoCard line = lines.get(position);

        // The shared timezone is passed on each bind, so a new response's zone applies to every
        // row after rebinding.
        holder.bind(line, timezone);
    }

    @Override
    public int getItemCount() {
        return (lines != null ? lines.size() : 0);
    }

    public void setData(TimetableResponse response) {
        timezone = response.getTimezone();
        lines = response.getItems();
        // Triggers a full rebind. There are no per-item change notifications.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PublicTransportLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_public_transport_list_item, parent, false);

        // The listener is handed over when the holder is created. Holders created before a later
        // setItemClickListener call keep the earlier listener.
        return new PublicTransportLineViewHolder(view, clickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(InfoCard item);
    }
}
