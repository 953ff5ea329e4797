/*
 * Shows the rider's history events as date, title and amount rows, and pages in older events as
 * the user scrolls. Binding the last row while loading is false calls the load-more listener with
 * lastEventTimestamp and sets loading to true. The caller then appends the page with addItems,
 * updates setLastEventTimestamp and calls setLoading(false) so the next end of list can load
 * again. A tap on a row hands its HistoryItem to the HistoryItemListener, if one is set.
 */
package via.rider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.history.HistoryDetails;
import via.rider.frontend.entity.history.HistoryItem;
import via.rider.interfaces.HistoryItemListener;

/**
 * Lists the rider's payment events (rides, credit purchases). When the last row is bound and no
 * page is loading, the load-more listener is asked for the page after the last event timestamp.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Called with the timestamp that the next page should start after; the value is whatever
     * setLastEventTimestamp last stored, or 0.
     */
    public interface LoadMoreListener {
        void onLoadMore(double lastTs);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView title;
        private final TextView amount;

        HistoryViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tvHistoryDate);
            title = itemView.findViewById(R.id.tvHistoryTitle);
            amount = itemView.findViewById(R.id.tvHistoryAmount);
        }
    }

    private final List<HistoryItem> items = new ArrayList<>();
    private final HistoryItemListener listener;
    private LoadMoreListener loadMoreListener;
    /**
     * True while a page request is in flight. onBindViewHolder sets it, and only setLoading clears
     * it, so no second request fires before the caller resets it.
     */
    private boolean loading;
    /**
     * Defaults to 0 until setLastEventTimestamp is called.
     */
    private double lastEventTimestamp;

    public HistoryAdapter(List<HistoryItem> items, HistoryItemListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    /**
     * Appends without redrawing the rows already shown. Example: with 20 rows and 10 new items,
     * the 10 are reported as inserted at positions 20 to 29. A null or empty list does nothing.
     */
    public void addItems(List<HistoryItem> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            int start = items.size();
            items.addAll(newItems);
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLastEventTimestamp(Double lastEventTimestamp) {
        // A null timestamp becomes 0.
        this.lastEventTimestamp = lastEventTimestamp != null ? lastEventTimestamp : 0;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        final HistoryItem item = items.get(position);
        // The event timestamp is multiplied by 1000, so it is read as seconds since the epoch. It
        // is shown as a medium date with a short time in the device locale, or blank when absent.
        holder.date.setText(item.getEventTs() != null
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(item.getEventTs() * 1000L))
                : "");
        HistoryDetails details = item.getRideHistoryDetails();
        // A ride's first destination address is the title; events with no ride details or no
        // destination show the payment method name instead.
        if (details != null && details.getDestinationAddress() != null && !details.getDestinationAddress().isEmpty()) {
            holder.title.setText(details.getDestinationAddress().get(0));
        } else {
            holder.title.setText(item.getPaymentMethodName());
        }
        holder.amount.setText(item.getAmountStr());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRideSelected(item);
            }
        });
        // Only the last row triggers loading. Setting loading before the callback keeps a rebind
        // of that same row from sending a second request.
        if (position == items.size() - 1 && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(lastEventTimestamp);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
