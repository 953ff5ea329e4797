/*
 * Renders each SuggestionOption of an ArrayAdapter as one text row. It reuses convertView when the
 * list passes one and inflates the row layout otherwise.
 */
package via.rider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import java.util.List;

import via.rider.frontend.ride.model.SuggestionOption;

/**
 * The answer options of a suggestions prompt, one text row each.
 */
public class SuggestionsAdapter extends ArrayAdapter<SuggestionOption> {

    public SuggestionsAdapter(Context context, List<SuggestionOption> options) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default one.
        super(context, 0, options);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.suggestion_option_item, parent, false);
        TextView text = view.findViewById(R.id.tvSuggestionText);
        SuggestionOption option = getItem(position);
        // A null item shows empty text instead of throwing.
        text.setText(option != null ? option.getText() : "");
        return view;
    }
}
