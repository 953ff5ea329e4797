/*
 * Binds subscription options to rows whose price views all share one minimum width, so prices line
 * up. The constructor and updateOptions share one path that replaces the list contents and the
 * width. updateOptions does not notify RecyclerView itself, so a caller that changes data later
 * must call a notify method to redraw. Each bind loads the header image with Glide tied to the
 * activity. A click reports the option and the holder's adapter position at click time.
 */
package via.rider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.util.StringUtils;

/**
 * The subscription (pass) options: header image and price. All prices share the width the
 * fragment measured from the widest one. A tap hands the option and its position to the listener.
 */
public class SubscriptionOptionsAdapter extends RecyclerView.Adapter<SubscriptionOptionsAdapter.OptionViewHolder> {

    public interface OptionSelectedListener {
        void onOptionSelected(SubscriptionOption option, int position);
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView header;
        private final TextView price;

        OptionViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.ivSubscriptionHeader);
            price = itemView.findViewById(R.id.tvSubscriptionPrice);
        }
    }

    private final ViaRiderActivity activity;
    /**
     * Owned copy, cleared and refilled by updateOptions; null input leaves it empty.
     */
    private final List<SubscriptionOption> options = new ArrayList<>();
    private final OptionSelectedListener listener;
    /**
     * Minimum width in pixels applied to every price view at bind time; a new value only affects
     * rows bound afterwards.
     */
    private int priceWidthPx;

    public SubscriptionOptionsAdapter(ViaRiderActivity activity, List<SubscriptionOption> options,
                                      OptionSelectedListener listener, int priceWidthPx) {
        this.activity = activity;
        this.listener = listener;
        updateOptions(options, priceWidthPx);
    }

    public void updateOptions(List<SubscriptionOption> options, int priceWidthPx) {
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
        this.priceWidthPx = priceWidthPx;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.subscription_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        final SubscriptionOption option = options.get(position);
        // Each row reserves the same width, e.g. with 120 every price view is at least 120 px wide
        // even for a short amount.
        holder.price.setMinWidth(priceWidthPx);
        // The amount is in cents and narrowed with intValue before formatting; a null amount shows
        // an empty price.
        holder.price.setText(option.getAmountToPayInCents() != null
                ? StringUtils.formatCents(option.getAmountToPayInCents().intValue()) : "");
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous row's state; a null or empty URL hides the header.
        if (option.getHeaderImageUrl() != null && !option.getHeaderImageUrl().isEmpty()) {
            holder.header.setVisibility(View.VISIBLE);
            Glide.with(activity).load(option.getHeaderImageUrl()).into(holder.header);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // getAdapterPosition is read when the tap happens, so it reflects the row's position then
        // rather than at bind time; it can be RecyclerView.NO_POSITION if the row has been
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onOptionSelected(option, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
