/*
 * Shows subscription options in a RecyclerView and forwards a tapped option to the host activity,
 * which must implement SubscriptionsListListener. setOptions copies the options and event info and
 * calls bindOptions. bindOptions logs a list impression, measures the widest formatted price, and
 * passes that width to a new or refreshed adapter. Options and event info are saved in the
 * instance state and restored in onViewCreated, which also drops the old adapter so the new
 * RecyclerView gets a fresh one.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.ViaRiderActivity;
import via.rider.adapter.SubscriptionOptionsAdapter;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.infra.analytics.EventsLogger;
import via.rider.listeners.SubscriptionsListListener;
import via.rider.util.StringUtils;
import via.rider.util.TypefaceUtils;

public class SubscriptionsListFragment extends Fragment {

    private SubscriptionsListListener listener;
    private HashMap<String, String> eventInfo;
    private RecyclerView recyclerView;
    private SubscriptionOptionsAdapter adapter;

    /**
     * Starts empty; setOptions replaces it with a copy, or it is replaced by the list restored
     * from saved state.
     */
    private ArrayList<SubscriptionOption> options = new ArrayList<>();

    private void bindOptions() {
        if (isAdded()) {
            // Logged on every bind, including rebinds after the view is recreated.
            logListImpression(options.size());

            // Width in pixels, measured with the big price text size and the light typeface. Each
            // wider price sets it to its width plus one dp, truncated: a 120.4px price at density
            // 2.0 gives 122. A null option or amount counts as width 0.
            int maxWidth = 0;
            // calculates the width of the widest subscription price
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
            textPaint.setTypeface(TypefaceUtils.getTypefaceFromAsset(getContext(), getResources().getString(R.string.typeface_light)));
            for (SubscriptionOption subscriptionOption : options) {
                float currentWidth = 0;
                if (subscriptionOption != null && subscriptionOption.getAmountToPayInCents() != null) {
                    currentWidth = textPaint.measureText(StringUtils.formatCents(subscriptionOption.getAmountToPayInCents()));
                }
                if (maxWidth < currentWidth) {
                    float density = getResources().getDisplayMetrics().density;
                    maxWidth = (int) (currentWidth + density);
                }
            }

            if (adapter == null) {
                // The first adapter holds the fragment's own list; later updates pass a copy.
                adapter = new SubscriptionOptionsAdapter((ViaRiderActivity) getActivity(), options, this::onOptionSelected, maxWidth);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.updateOptions(new ArrayList<>(options), maxWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SubscriptionsListListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("event_info_map", eventInfo);
        outState.putSerializable("options", options);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((savedInstanceState != null)) {
            // Restores what onSaveInstanceState stored under the same keys; the casts are
            // unchecked.
            eventInfo = (HashMap<String, String>) savedInstanceState.getSerializable("event_info_map");
            options = (ArrayList<SubscriptionOption>) savedInstanceState.getSerializable("options");
        }

        recyclerView = view.findViewById(R.id.subscription_options_list);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A new view needs a new adapter, so bindOptions takes the creation branch.
        adapter = null;
        bindOptions();
    }

    private void onOptionSelected(SubscriptionOption option, int position) {
        listener.onSubscriptionOptionSelected(option, position, false);
    }

    public void setOptions(Collection<SubscriptionOption> options, Map<String, String> eventInfo) {
        this.options = new ArrayList<>(options);
        this.eventInfo = new HashMap<>(eventInfo);
        bindOptions();
    }

    private void logListImpression(int itemCount) {
        // Copied so that the item count is not written into the stored eventInfo; eventInfo must
        // be set first, because the HashMap copy constructor rejects null.
        Map<String, String> info = new HashMap<>(eventInfo);
        info.put("num_items_in_list", String.valueOf(itemCount));
        EventsLogger.logCustomProperty("viapass_list_impression", MParticle.EventType.Other, info);
    }
}
