/*
 * Lists stored payment methods followed by one extra row for adding a method. getItemViewType
 * tells the rows apart by position, and onBindViewHolder wires each row to the
 * PaymentMethodsListener: select, edit and remove on method rows, add-card on the last row. The
 * check mark comes from the selected id and, unless single selection is on, from the method's
 * default flag. Edit and remove icons appear only in edit-payment-methods flows.
 */
package via.rider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.listeners.PaymentMethodsListener;
import via.rider.util.ProfilePaymentUtils;

/**
 * The rider's stored payment methods, followed by an "add payment method" row. The selected
 * method shows a check mark; in the edit-payment-methods flows each row also offers edit and
 * remove (remove only where the method allows it).
 */
public class PaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: every position before the end of the list is a payment method; the single
     * position after it is the add row.
     */
    private static final int TYPE_PAYMENT_METHOD = 0;
    private static final int TYPE_ADD = 1;

    static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final ImageView selected;
        private final ImageView edit;
        private final ImageView remove;

        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivPaymentMethodIcon);
            name = itemView.findViewById(R.id.tvPaymentMethodName);
            selected = itemView.findViewById(R.id.ivPaymentMethodSelected);
            edit = itemView.findViewById(R.id.ivPaymentMethodEdit);
            remove = itemView.findViewById(R.id.ivPaymentMethodRemove);
        }
    }

    /**
     * Holds the add row, which binds only a click listener.
     */
    static class AddViewHolder extends RecyclerView.ViewHolder {
        AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final ProfilePaymentUtils.ProfileFlowType profileFlowType;
    private final List<StoredPaymentMethod> paymentMethods = new ArrayList<>();
    private final PaymentMethodsListener listener;
    /**
     * The id that gets the check mark; -1 when setSelectedPaymentMethodId is given null.
     */
    private long selectedPaymentMethodId;
    /**
     * When true, the default flag no longer adds a check mark, so only the selected id is marked.
     */
    private boolean singleSelection;

    public PaymentMethodsAdapter(Context context, ProfilePaymentUtils.ProfileFlowType profileFlowType,
                                 List<StoredPaymentMethod> paymentMethods, long selectedPaymentMethodId,
                                 PaymentMethodsListener listener) {
        this.context = context;
        this.profileFlowType = profileFlowType;
        if (paymentMethods != null) {
            this.paymentMethods.addAll(paymentMethods);
        }
        this.selectedPaymentMethodId = selectedPaymentMethodId;
        this.listener = listener;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
        notifyDataSetChanged();
    }

    public void setSelectedPaymentMethodId(Long selectedPaymentMethodId) {
        // Null becomes -1, so no row matches unless a method has that id.
        this.selectedPaymentMethodId = selectedPaymentMethodId != null ? selectedPaymentMethodId : -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 methods, positions 0 and 1 are methods and position 2 is the add row.
        return position < paymentMethods.size() ? TYPE_PAYMENT_METHOD : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(inflater.inflate(R.layout.payment_methods_add_item, parent, false));
        }
        return new PaymentMethodViewHolder(inflater.inflate(R.layout.payment_methods_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row is checked by holder class rather than view type; its tap asks the listener
        // to add a card.
        if (holder instanceof AddViewHolder) {
            holder.itemView.setOnClickListener(v -> listener.onAddCardRequested());
            return;
        }
        PaymentMethodViewHolder vh = (PaymentMethodViewHolder) holder;
        final StoredPaymentMethod paymentMethod = paymentMethods.get(position);
        vh.icon.setImageResource(ProfilePaymentUtils.getPaymentMethodIconRes(paymentMethod, true, false));
        vh.name.setText(ProfilePaymentUtils.getPaymentMethodDisplayName(paymentMethod));
        // The Long id is unboxed for the comparison; a method with a null id is never selected.
        boolean isSelected = paymentMethod.getId() != null && paymentMethod.getId() == selectedPaymentMethodId;
        // INVISIBLE keeps the mark's space so names stay aligned. Example: default method D and
        // selected method B both show a mark; with singleSelection on, only B does.
        vh.selected.setVisibility(isSelected || (!singleSelection && paymentMethod.isDefault()) ? View.VISIBLE : View.INVISIBLE);
        // The same flow type applies to every row, so all rows show the edit icon or none do.
        boolean editable = ProfilePaymentUtils.isEditPaymentMethodsFlow(profileFlowType);
        vh.edit.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Remove also needs the method's own permission; without it only edit shows.
        vh.remove.setVisibility(editable && paymentMethod.canRemovePaymentMethod() ? View.VISIBLE : View.GONE);
        vh.itemView.setOnClickListener(v -> listener.onCardSelected(paymentMethod));
        vh.edit.setOnClickListener(v -> listener.onEditCardRequested(paymentMethod));
        vh.remove.setOnClickListener(v -> listener.onRemoveCardRequested(paymentMethod));
    }

    @Override
    public int getItemCount() {
        // One more than the number of methods, so an empty list still shows the add row.
        return paymentMethods.size() + 1;
    }
}
