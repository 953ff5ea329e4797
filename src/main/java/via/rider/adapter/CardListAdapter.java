/*
 * Lists the rider's profile choices, each with an icon and name from its persona type and, when
 * enabled, its payment method's name and icon. The constructor and setItems copy the caller's
 * choices into the adapter's own list; clearItems empties it. One layout serves every row. A tap
 * passes the row's PersonaChoice to the selection listener.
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

import via.rider.model.PersonaChoice;
import via.rider.util.ProfilePaymentUtils;

/**
 * The rider's profiles (personal, business), each with its default payment method. A tap hands
 * the chosen profile to the selection listener.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {

    /**
     * Receives the PersonaChoice of the tapped row, with its persona and payment method as they
     * were bound.
     */
    public interface CardSelectionListener {
        void onCardSelected(PersonaChoice personaChoice);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileIcon;
        private final TextView profileName;
        private final TextView paymentMethod;
        private final ImageView paymentMethodIcon;

        CardViewHolder(View itemView) {
            super(itemView);
            profileIcon = itemView.findViewById(R.id.ivProfileIcon);
            profileName = itemView.findViewById(R.id.tvProfileName);
            paymentMethod = itemView.findViewById(R.id.tvProfilePaymentMethod);
            paymentMethodIcon = itemView.findViewById(R.id.ivProfilePaymentMethodIcon);
        }
    }

    private final Context context;
    private final List<PersonaChoice> items = new ArrayList<>();
    /**
     * Fixed at construction: when false, no row shows a payment method, whether or not its choice
     * has one.
     */
    private final boolean showPaymentMethod;
    private final CardSelectionListener listener;

    public CardListAdapter(Context context, List<PersonaChoice> items, boolean showPaymentMethod,
                           CardSelectionListener listener) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
        this.showPaymentMethod = showPaymentMethod;
        this.listener = listener;
    }

    /**
     * Replaces all rows with a copy of the given list and redraws; null leaves the list empty.
     */
    public void setItems(List<PersonaChoice> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as setItems(null): every row goes and the list redraws empty.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.profile_card_list_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        final PersonaChoice choice = items.get(position);
        // The name and icon are set only when the persona and its type exist; otherwise these
        // views keep whatever the holder showed before.
        if (choice.getPersona() != null && choice.getPersona().getPersonaType() != null) {
            holder.profileName.setText(choice.getPersona().getPersonaType().getTextId());
            holder.profileIcon.setImageResource(choice.getPersona().getPersonaType().getToolbarIconId());
        }
        // Both payment views are shown or hidden together. They are hidden when the flag is off or
        // the choice has no payment method, which also resets a recycled holder.
        if (showPaymentMethod && choice.getPaymentMethod() != null) {
            holder.paymentMethod.setVisibility(View.VISIBLE);
            holder.paymentMethodIcon.setVisibility(View.VISIBLE);
            holder.paymentMethod.setText(ProfilePaymentUtils.getPaymentMethodDisplayName(choice.getPaymentMethod()));
            holder.paymentMethodIcon.setImageResource(ProfilePaymentUtils.getPaymentMethodIconRes(choice.getPaymentMethod(), true, false));
        } else {
            holder.paymentMethod.setVisibility(View.GONE);
            holder.paymentMethodIcon.setVisibility(View.GONE);
        }
        // The lambda captures this row's choice, so each rebind replaces it.
        holder.itemView.setOnClickListener(v -> listener.onCardSelected(choice));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
