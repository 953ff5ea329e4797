/*
 * Shows one proposal's fare breakdown from a layout resource inflated into this view. bind fills
 * the header, the list of label and amount lines and the message texts from the breakdown, the
 * proposal and the ride message. Any text that ends up empty is hidden. The lines go through a
 * small RecyclerView adapter that copies each new list and redraws every row.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dc.micro_transit.R;

import via.rider.frontend.ride.model.FareBreakdown;
import via.rider.frontend.ride.model.RideMessage;
import via.rider.frontend.ride.model.RideProposal;

/**
 * Fare breakdown of one proposal shown in the proposal drawer: a header, the fare lines (only the
 * total unless detailed), an optional ride message and a button back to the proposal list.
 */
public class PricingBreakdownView extends LinearLayout {

    private TextView headerText;
    private RecyclerView linesList;
    private TextView messageHeaderText;
    private TextView messageBodyText;
    private View goToProposalsButton;
    /**
     * Created with the field, so it exists before any constructor calls init and hands it to the
     * list.
     */
    private final PriceLineAdapter adapter = new PriceLineAdapter();

    public PricingBreakdownView(Context context) {
        super(context);
        init();
    }

    public PricingBreakdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PricingBreakdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this once: the layout is inflated with this view as parent, the
     * children are looked up, and the list gets a vertical linear layout manager and the adapter.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_pricing_breakdown, this);
        headerText = findViewById(R.id.tvPricingBreakdownHeader);
        linesList = findViewById(R.id.rvPriceBreakdown);
        messageHeaderText = findViewById(R.id.tvPricingBreakdownMessageHeader);
        messageBodyText = findViewById(R.id.tvPricingBreakdownMessageBody);
        goToProposalsButton = findViewById(R.id.btnGoToProposals);
        linesList.setLayoutManager(new LinearLayoutManager(getContext()));
        linesList.setAdapter(adapter);
    }

    public void setGoToProposalsButtonClickListener(@Nullable OnClickListener listener) {
        goToProposalsButton.setOnClickListener(listener);
    }

    /**
     * Lines with an empty amount are left out. The header falls back to the proposal's category
     * label when the breakdown has none.
     */
    public void bind(@Nullable FareBreakdown fareBreakdown, @Nullable RideProposal proposal, @Nullable RideMessage rideMessage, boolean detailed) {
        String header = fareBreakdown != null ? fareBreakdown.getBreakdownHeader() : null;
        if (TextUtils.isEmpty(header) && proposal != null) {
            header = proposal.getCategoryLabel();
        }
        setText(headerText, header);

        // Built in a fixed order. Without a breakdown the list stays empty and the adapter shows
        // no lines.
        List<Pair<String, String>> lines = new ArrayList<>();
        if (fareBreakdown != null) {
            if (detailed) {
                addLine(lines, fareBreakdown.getBasePriceMessage(), fareBreakdown.getBasePrice());
                addLine(lines, fareBreakdown.getExtraRiderMessage(), fareBreakdown.getExtraRiderPrice());
                addLine(lines, fareBreakdown.getSurchargeMessage(), fareBreakdown.getSurcharge());
                addLine(lines, fareBreakdown.getPriceChangeMessage(), fareBreakdown.getPriceChange());
                addLine(lines, fareBreakdown.getBookingFeeMessage(), fareBreakdown.getBookingFeePrice());
                addLine(lines, fareBreakdown.getTaxMessage(), fareBreakdown.getTax());
                // The toll line takes the toll header as its label and the toll message as its
                // amount.
                addLine(lines, fareBreakdown.getTollHeader(), fareBreakdown.getTollMessage());
            }
            // Added last whether detailed or not, so a non-detailed bind with a total of, say,
            // "$5" gives exactly one line. An empty total is dropped like any other line.
            addLine(lines, getContext().getString(R.string.pricing_breakdown_total), fareBreakdown.getTotal());
        }
        adapter.setLines(lines);

        String messageHeader = rideMessage != null ? rideMessage.getHeader() : null;
        String messageBody = rideMessage != null ? rideMessage.getBody() : null;
        // Only the body falls back, to the breakdown's description. The message header has no
        // fallback and is hidden when empty.
        if (TextUtils.isEmpty(messageBody) && fareBreakdown != null) {
            messageBody = fareBreakdown.getDescription();
        }
        setText(messageHeaderText, messageHeader);
        setText(messageBodyText, messageBody);
    }

    /**
     * Skips a line when its amount is null or empty. The label is not checked, so a line may show
     * an amount with an empty label.
     */
    private static void addLine(List<Pair<String, String>> lines, String label, String amount) {
        if (!TextUtils.isEmpty(amount)) {
            lines.add(new Pair<>(label, amount));
        }
    }

    /**
     * Keeps a text view's visibility in step with its content, so an empty or null value leaves no
     * blank space.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static class PriceLineAdapter extends RecyclerView.Adapter<PriceLineAdapter.LineHolder> {

        private final List<Pair<String, String>> lines = new ArrayList<>();

        /**
         * Copies the given list, so later changes to the caller's list do not reach the adapter,
         * then rebinds every row.
         */
        void setLines(List<Pair<String, String>> newLines) {
            lines.clear();
            lines.addAll(newLines);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a fresh line layout, not attached to the parent; RecyclerView attaches
            // it itself.
            return new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_breakdown_line, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LineHolder holder, int position) {
            Pair<String, String> line = lines.get(position);
            holder.label.setText(line.first);
            holder.amount.setText(line.second);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        static class LineHolder extends RecyclerView.ViewHolder {
            final TextView label;
            final TextView amount;

            LineHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tvPriceLineLabel);
                amount = itemView.findViewById(R.id.tvPriceLineAmount);
            }
        }
    }
}
