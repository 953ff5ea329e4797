/*
 * RecyclerView that sets up its own vertical LinearLayoutManager and PublicTransportLineAdapter in
 * every constructor. Callers can then pass a timetable response and a card click listener without
 * ever touching the adapter. The cast in setItems and setListener relies on that adapter still
 * being installed.
 */
package via.rider.components.pubtrans.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.frontend.response.TimetableResponse;

public class PublicTransportLineSelectionRecyclerView extends RecyclerView {

    public PublicTransportLineSelectionRecyclerView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public PublicTransportLineSelectionRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PublicTransportLineSelectionRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // PublicTransportLineSelectionView casts this layout manager to LinearLayoutManager when
        // it scrolls to the top.
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new PublicTransportLineAdapter());
    }

    public void setItems(TimetableResponse response) {
        // If the adapter was removed, the default layout manager and adapter are installed again
        // before the data is set.
        if (getAdapter() == null) {
            initialize();
        }
        ((PublicTransportLineAdapter)getAdapter()).setData(response);
    }

    public void setListener(PublicTransportLineAdapter.ItemClickListener listener) {
        ((PublicTransportLineAdapter)getAdapter()).setItemClickListener(listener);
    }
}
