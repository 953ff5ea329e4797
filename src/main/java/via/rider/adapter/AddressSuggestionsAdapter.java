/*
 * Shows address search results as a list where a suggestion's type decides its row: section
 * headers (favorites, suggestions, history) or tappable address rows with a name and an address.
 * getItemViewType sorts each suggestion through isHeader, and onCreateViewHolder inflates the
 * matching layout into the one shared holder class. onBindViewHolder fills the header title or the
 * address texts from the same row list that setSuggestions replaces. A tap on an address row
 * passes its Suggestion to the listener given at construction.
 */
package via.rider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressModel;
import via.rider.model.StopType;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionType;

/**
 * The address search results: section headers (favorites, suggestions, history) and address rows
 * with name and address. A tap on an address row hands its suggestion to the click listener.
 */
public class AddressSuggestionsAdapter extends RecyclerView.Adapter<AddressSuggestionsAdapter.SuggestionViewHolder> {

    /**
     * Receives the whole Suggestion of the tapped address row, not only its AddressModel.
     */
    public interface OnSuggestionClickListener {
        void onSuggestionClicked(Suggestion suggestion);
    }

    /**
     * The view types that getItemViewType returns and onCreateViewHolder uses to choose between
     * the header and address layouts.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ADDRESS = 1;

    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvSuggestionTitle);
            subtitle = itemView.findViewById(R.id.tvSuggestionSubtitle);
        }
    }

    private final Context context;
    /**
     * The adapter's own list: the constructor and setSuggestions copy the caller's entries into
     * it, so later changes to the caller's list show only after setSuggestions is called again.
     */
    private final List<Suggestion> suggestions = new ArrayList<>();
    private final StopType addressType;
    private final OnSuggestionClickListener listener;

    public AddressSuggestionsAdapter(Context context, List<Suggestion> suggestions, StopType addressType,
                                     OnSuggestionClickListener listener) {
        this.context = context;
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        this.addressType = addressType;
        this.listener = listener;
    }

    /**
     * Replaces every row and redraws the whole list; a null argument leaves the list empty.
     */
    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        notifyDataSetChanged();
    }

    /**
     * Only these three types are headers; every other type is bound as an address row, and
     * onBindViewHolder then reads its AddressModel item.
     */
    private static boolean isHeader(SuggestionType type) {
        return type == SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE
                || type == SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                || type == SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(suggestions.get(position).getType()) ? TYPE_HEADER : TYPE_ADDRESS;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.address_suggestion_header_item : R.layout.address_suggestion_item;
        return new SuggestionViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        final Suggestion suggestion = suggestions.get(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            // SUGGESTION_TYPE_HEADER_SUGGESTION reaches the default branch, so it gets the
            // suggestions header text.
            switch (suggestion.getType()) {
                case SUGGESTION_TYPE_HEADER_FAVORITE:
                    holder.title.setText(R.string.address_suggestions_header_favorites);
                    break;
                case SUGGESTION_TYPE_HEADER_HISTORY:
                    holder.title.setText(R.string.address_suggestions_header_history);
                    break;
                default:
                    holder.title.setText(R.string.address_suggestions_header_suggestions);
                    break;
            }
            // Headers take no taps, so clearing the listener keeps a tap from reaching
            // onSuggestionClicked.
            holder.itemView.setOnClickListener(null);
            return;
        }
        AddressModel address = suggestion.getItem();
        String name = address.getName();
        // The display address wins when it is set; a null or empty display address falls back to
        // the full address.
        String fullAddress = !TextUtils.isEmpty(address.getDisplayAddress()) ? address.getDisplayAddress() : address.getFullAddress();
        // A row with no name shows its address as the title.
        holder.title.setText(!TextUtils.isEmpty(name) ? name : fullAddress);
        holder.subtitle.setText(fullAddress);
        // The subtitle is hidden when it would only repeat the title. Example: name N with address
        // A shows N over A; no name shows A alone; a name equal to A also shows A alone.
        holder.subtitle.setVisibility(TextUtils.isEmpty(name) || TextUtils.equals(name, fullAddress) ? View.GONE : View.VISIBLE);
        // Rows are tagged with the stop they are searched for, for UI automation.
        holder.itemView.setTag(addressType != null ? addressType.name() + "_" + position : null);
        // The lambda captures this position's suggestion, so each rebind of a recycled holder
        // replaces it.
        holder.itemView.setOnClickListener(v -> listener.onSuggestionClicked(suggestion));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}
