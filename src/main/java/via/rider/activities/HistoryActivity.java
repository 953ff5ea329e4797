/*
 * Shows the rider's payment history as a paged list and opens a ride's details when a row is
 * picked. onCreate binds the views and asks for the first 30 events from timestamp 0. Each
 * response either creates the adapter or appends to it, and a full page turns on paging: a
 * load-more listener then asks for the next 30 from the adapter's last timestamp. Being offline,
 * lacking credentials or a failed request with nothing listed shows the empty container, and
 * tapping it retries the first page. Picking a ride fetches its details before opening the details
 * screen, or opens it at once with a no-connection flag when offline.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.adapter.HistoryAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.history.HistoryDetails;
import via.rider.frontend.entity.history.HistoryItem;
import via.rider.frontend.request.PaymentEventsRequest;
import via.rider.frontend.request.RideDetailsRequest;
import via.rider.frontend.response.PaymentEventsResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.HistoryItemListener;

public class HistoryActivity extends BaseToolbarActivity implements HistoryItemListener, View.OnClickListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(HistoryActivity.class);

    private RecyclerView recyclerView;
    private ImageView progressSpinner;
    private LinearLayout emptyContainer;
    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private HistoryAdapter.LoadMoreListener loadMoreListener;
    private CustomTextView errorText;
    private RelativeLayout progressLayout;
    /**
     * Set true only when the latest page held at least 30 events; the load-more listener reads it
     * to decide whether to request again.
     */
    private boolean canLoadMore = false;

    private View emptyView;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Builds the listener at most once, because the null check on loadMoreListener skips it on
     * every later full page. It needs the adapter to exist, which holds when it is called from the
     * response handler.
     */
    private void attachLoadMoreListener() {
        if (layoutManager != null && recyclerView != null && loadMoreListener == null) {
            loadMoreListener = new HistoryAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore(double lastTs) {
                    LOGGER.debug("load more");

                    // lastTs is the value handed to the adapter through setLastEventTimestamp.
                    // When paging is off, only the adapter's loading state is cleared, because no
                    // request will answer it.
                    if (canLoadMore) {
                        loadPaymentEvents(lastTs, 30);
                    } else {
                        adapter.setLoading(false);
                    }
                }
            };

            adapter.setLoadMoreListener(loadMoreListener);
        }
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View v) {
        // The container gets this listener in showEmptyState, so a tap restarts from the first
        // page with the loading text.
        if (v.getId() == R.id.history_empty_container) {
            errorText.setText(getResources().getString(R.string.history_loading));
            loadPaymentEvents(0, 30);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyContainer = findViewById(R.id.history_empty_container);
        progressSpinner = findViewById(R.id.history_progress_spinner);
        recyclerView = findViewById(R.id.history_recycler_view);
        errorText = findViewById(R.id.history_error_tv);
        progressLayout = findViewById(R.id.progress_layout);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        errorText.setText(getResources().getString(R.string.history_loading));
        // Timestamp 0 asks for the newest page. The same call with the same limit is used for the
        // retry tap.
        loadPaymentEvents(0, 30);
    }

    private void showEmptyState(boolean show) {
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The retry listener is attached on every call, so any empty state can be tapped to
        // reload.
        emptyContainer.setOnClickListener(this);
        // The message depends on connectivity. The error handler then replaces it with the
        // no-internet text.
        errorText.setText(ConnectivityUtils.isConnected(this) ?
                R.string.history_empty_welcome : R.string.history_no_internet_error);
    }

    private void setProgressLayoutVisible(boolean visible) { progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE); }

    private void loadPaymentEvents(final double timestamp, int limit) {
        // Both a connection and stored credentials are required. Otherwise the else branch ends
        // loading and shows the empty state.
        if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            setSpinnerVisible(true);

            PaymentEventsRequest request = new PaymentEventsRequest(
                    credentialsRepository.getCredentials().get(),
                    timestamp,
                    limit,
                    getCityId(),
                    getClientDetails(),
                    new ResponseListener<PaymentEventsResponse>() {
                        @Override
                        public void onResponse(PaymentEventsResponse response) {
                            // The empty state shows only when this page is empty and no rows are
                            // listed yet. An empty later page, for example after 30 rows, keeps
                            // the list visible. The check runs before any items are added.
                            showEmptyState(((response.getPaymentEvents() == null || response.getPaymentEvents().isEmpty())
                                    && ((recyclerView.getAdapter() == null) || recyclerView.getAdapter().getItemCount() == 0)));
                            // Whether an adapter already exists decides between the first page and
                            // an appended page.
                            if (recyclerView.getAdapter() == null) {
                                //set complete list items
                                adapter = new HistoryAdapter(response.getPaymentEvents(), HistoryActivity.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                //append with paging
                                adapter.addItems(response.getPaymentEvents());
                            }

                            // A page of 30 or more events may have more behind it. With 30 events
                            // paging turns on; with 12 it turns off and onLoadMore only clears
                            // loading.
                            if (response.getPaymentEvents() != null && !response.getPaymentEvents().isEmpty() && response.getPaymentEvents().size() >= 30) {
                                canLoadMore = true;
                                attachLoadMoreListener();
                                // This timestamp is what the load-more listener later receives as
                                // lastTs.
                                adapter.setLastEventTimestamp(response.getLastEventTs());
                            } else {
                                canLoadMore = false;
                            }

                            setSpinnerVisible(false);
                            // The adapter is non-null here, since it was created above if it was
                            // missing.
                            adapter.setLoading(false);

                        }
                    }, new ErrorListener() {
                @Override
                public void onErrorResponse(APIError error) {
                    // The list is hidden only when it holds no rows, so a failed later page leaves
                    // the loaded rows on screen.
                    showEmptyState((recyclerView.getAdapter() == null)
                            || (recyclerView.getAdapter().getItemCount() == 0));
                    errorText.setText(R.string.history_no_internet_error);
                    setSpinnerVisible(false);
                    // The adapter is still null when the first page fails.
                    if (adapter != null) {
                        adapter.setLoading(false);
                    }

                    // The error is caught again right away and passed to showApiError with a null
                    // second argument.
                    APIError apiError = error;
                    try {
                        throw apiError;
                    } catch (APIError apiError1) {
                        showApiError(apiError1, null);
                    }
                }
            });
            request.send();
        } else {
            // In this branch the empty container is always shown, whatever rows are already
            // listed.
            if (adapter != null) {
                adapter.setLoading(false);
            }
            setSpinnerVisible(false);
            showEmptyState(true);
        }
    }

    /**
     * The caller has checked that the ride details are non-null. The ride id and pickup timestamp
     * are sent as strings under the history_ride_click event.
     */
    private void logRideClick(HistoryItem historyItem) {
        HistoryDetails details = historyItem.getRideHistoryDetails();
        Map<String, String> params = new HashMap<>();
        params.put("ride_id", String.valueOf(details.getRideId()));
        params.put("ride_timestamp", String.valueOf(details.getPickupTs()));
        EventsLogger.logCustomProperty("history_ride_click", MParticle.EventType.Other, params);
    }

    /**
     * A fresh rotate animation is loaded on each show. Hiding clears the animation before the view
     * goes to GONE.
     */
    private void setSpinnerVisible(boolean visible) {
        if (visible) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            progressSpinner.startAnimation(animation);
        } else {
            progressSpinner.clearAnimation();
        }

        progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRideSelected(HistoryItem historyItem) {
        // emptyView stays up while the choice is handled and is hidden once details open or the
        // request fails.
        emptyView.setVisibility(View.VISIBLE);

        // Offline, the screen opens from the list item alone with noConnection set, and no request
        // is sent.
        if (!ConnectivityUtils.isConnected(this)) {
            if (historyItem != null && historyItem.getRideHistoryDetails() != null) {
                openRideDetails(historyItem, null, true);
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        if (historyItem != null && historyItem.getRideHistoryDetails() != null) {
            logRideClick(historyItem);
            setProgressLayoutVisible(true);
            // The details request uses the stored credentials and the ride id from the list item.
            // The progress layout covers the wait.
            RideDetailsRequest historyDetailsRequest = new RideDetailsRequest(credentialsRepository.getCredentials().get(), historyItem.getRideHistoryDetails().getRideId(),
                    getCityId(), getClientDetails(),
                    details -> {
                        setProgressLayoutVisible(false);
                        if (details != null) {
                            openRideDetails(historyItem, details.getRideHistoryDetails(), false);
                            emptyView.setVisibility(View.GONE);
                        }
                    }, volleyError -> {
                        emptyView.setVisibility(View.GONE);
                        setProgressLayoutVisible(false);
                    });
            historyDetailsRequest.send();
        }
    }

    /**
     * The ride id and both origin extras come from the list item. Fetched details are added only
     * when present, and the no-connection extra is added only when true.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running details screen to the front instead
     * of stacking a new one.
     */
    private void openRideDetails(@NonNull HistoryItem historyItem, @Nullable HistoryDetails details, boolean noConnection) {
        Intent intent = new Intent(this, HistoryDetailsActivity.class)
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", historyItem.getRideHistoryDetails().getRideId())
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "history")
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "history")
                .putExtra("extra_history_element", historyItem).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (details != null) {
            intent.putExtra("extra_history_details_element", details);
        }

        if (noConnection) {
            intent.putExtra("extra_no_connection", noConnection);
        }

        launchActivity(intent);
    }
}
