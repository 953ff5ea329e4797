/*
 * Shows ride-credit purchase options, each with the credit granted and the price to pay, both
 * built from cent amounts and an optional currency prefix. Every credit text gets the same minimum
 * width so the columns line up. The personalMode flag, set at construction and changed through
 * setPersonalMode, dims and disables every row and blocks the purchase callback while it is false.
 */
package via.rider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.purchase.CreditPurchaseOption;

/**
 * The ride-credit purchase options: credit granted and price to pay. Credit amounts get the same
 * width (the padding the screen measured) so they line up. Outside personal mode the options are
 * shown disabled and cannot be bought.
 */
public class PurchaseOptionsAdapter extends RecyclerView.Adapter<PurchaseOptionsAdapter.OptionViewHolder> {

    /**
     * Receives the tapped option; it is called only while the adapter is in personal mode.
     */
    public interface OptionListener {
        void onPurchaseOptionSelected(CreditPurchaseOption option);
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView credit;
        private final TextView price;

        OptionViewHolder(View itemView) {
            super(itemView);
            credit = itemView.findViewById(R.id.tvPurchaseOptionCredit);
            price = itemView.findViewById(R.id.tvPurchaseOptionPrice);
        }
    }

    private final Context context;
    private final List<CreditPurchaseOption> options = new ArrayList<>();
    private final OptionListener listener;
    /**
     * Minimum width in pixels given to every credit text so amounts of different lengths line up.
     */
    private final int creditWidthPx;
    /**
     * When false, rows are dimmed and taps do nothing; setPersonalMode changes it and rebinds
     * every row.
     */
    private boolean personalMode;

    public PurchaseOptionsAdapter(Context context, List<CreditPurchaseOption> options, OptionListener listener,
                                  int creditWidthPx, boolean personalMode) {
        this.context = context;
        if (options != null) {
            this.options.addAll(options);
        }
        this.listener = listener;
        this.creditWidthPx = creditWidthPx;
        this.personalMode = personalMode;
    }

    public void setPersonalMode(boolean personalMode) {
        this.personalMode = personalMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.purchase_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        final CreditPurchaseOption option = options.get(position);
        // A null currency becomes an empty prefix, so amounts show bare.
        String currency = option.getCurrency() != null ? option.getCurrency() : "";
        holder.credit.setMinWidth(creditWidthPx);
        // Integer division shows whole units only. Example: 1250 cents of credit shows as 12 after
        // the currency prefix.
        holder.credit.setText(option.getAmountGrantedInCents() != null
                ? currency + (option.getAmountGrantedInCents() / 100) : "");
        // The price keeps two cent digits. Example: 1250 gives 12.50 and 705 gives 7.05 after the
        // prefix; a null amount leaves the price blank.
        holder.price.setText(option.getAmountToPayInCents() != null
                ? currency + (option.getAmountToPayInCents() / 100) + String.format(".%02d", option.getAmountToPayInCents() % 100) : "");
        holder.itemView.setEnabled(personalMode);
        // Disabled rows are drawn at half opacity.
        holder.itemView.setAlpha(personalMode ? 1f : 0.5f);
        holder.itemView.setOnClickListener(v -> {
            // The mode is checked again at tap time, and personalMode is read from the adapter
            // field, so a row bound while enabled still calls nothing once personal mode is off.
            if (personalMode) {
                listener.onPurchaseOptionSelected(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
