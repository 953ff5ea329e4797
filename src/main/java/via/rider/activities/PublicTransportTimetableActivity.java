/*
 * Shows the public transport timetable for one point of interest, from a start time, for a trip
 * between an origin and a destination. The POI id and coordinates come from the launch intent
 * built by createIntent, or from saved state after recreation. The POI is then looked up in
 * PoiRepository, and the screen finishes if the POI can't be found. The timetable is requested on
 * every resume and whenever the rider picks a new time. Picking a ride or skipping ends the screen
 * with RESULT_OK, its timestamps and the walking time.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import dc.micro_transit.R;

import via.rider.components.pubtrans.PublicTransportLineSelectionView;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.InfoCard;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.request.TimetableRequest;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.transit.events.TransportManualTimeSelectEvent;
import via.rider.transit.events.TransportSelectDepartureTimeEvent;
import via.rider.transit.events.TransportTimetableImpressionEvent;
import via.rider.transit.events.TransportUpdateScheduleEvent;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;

public class PublicTransportTimetableActivity extends BaseToolbarActivity {

    protected static final ViaLogger logger = ViaLogger.getLogger(PublicTransportTimetableActivity.class);

    /**
     * Start of the timetable window in epoch millis; it is set in onCreate before any load reads
     * it.
     */
    private Long fromTimestamp;
    private Long previousFromTimestamp; // used for analytics
    private PoiEntity poi;
    private String poiId;
    private PublicTransportLineSelectionView timetableView;
    private LatLng origin;
    private LatLng destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timetableView = findViewById(R.id.view_timetable);
        timetableView.setDateTimeListener(new PublicTransportLineSelectionView.DateTimeListener() {
            @Override
            public void onDateTimeSelected(long fromTimeInMillis) {
                // The old value is kept so that the next successful or failed load can report a
                // schedule change to analytics.
                previousFromTimestamp = fromTimestamp;
                fromTimestamp = fromTimeInMillis;
                loadTimetable();
            }

            @Override
            public long getTimestamp() {
                return fromTimestamp;
            }
        });
        timetableView.setManualSelectListener(this::onRideSelected, this::onSkipClicked);

        // On first launch the window starts now; after recreation the values saved in
        // onSaveInstanceState are restored under the same keys.
        if (savedInstanceState == null) {
            fromTimestamp = System.currentTimeMillis();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    poiId = extras.getString("poi_id", null);
                    origin = extras.getParcelable("origin");
                    destination = extras.getParcelable("destination");
                }
            }

        } else {
            fromTimestamp = savedInstanceState.getLong("timetable_from_timestamp");
            poiId = savedInstanceState.getString("poi_id", null);
            origin = savedInstanceState.getParcelable("origin");
            destination = savedInstanceState.getParcelable("destination");
        }

        // A missing id or an id unknown to the repository both leave poi null. The early return
        // keeps setTitle from running in that case.
        if (poiId != null) {
            poi = new PoiRepository().getPoiById(poiId);
        }
        if (poi == null) {
            logger.error("PoiEntity is null, finishing PublicTransportTimetableActivity");
            finish();
            return;
        }
        timetableView.setTitle(poi.getDescription());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the first one after onCreate, sends a fresh timetable request for
        // the current fromTimestamp.
        loadTimetable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("timetable_from_timestamp", fromTimestamp);
        outState.putString("poi_id", poiId);
        outState.putParcelable("origin", origin);
        outState.putParcelable("destination", destination);
    }

    public static Intent createIntent(Context context,
                                      PoiEntity poi,
                                      LatLng origin,
                                      LatLng destination) {
        Intent intent = new Intent(context, PublicTransportTimetableActivity.class);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("poi_id", poi.getPoiId());
        intent.putExtra("origin", origin);
        intent.putExtra("destination", destination);
        return intent;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar_public_transport_timetable;
    }

    private void onSkipClicked(View v) {
        // Skipping logs a manual time selection and returns a result with no ride timestamps.
        RiderAnalytics.trackEvent(new TransportManualTimeSelectEvent(poi.getDescription(), fromTimestamp));
        finishWithRide(null);
    }

    private void loadTimetable() {
        timetableView.setTime(fromTimestamp);
        timetableView.showLoading();
        // The request carries the POI's walking time along with the window start. Origin and
        // destination are converted from Google LatLng to the frontend type.
        TimetableRequest request = new TimetableRequest(
                new PoiRequest(getCredentials(), getCityId(), createRequestHeaders(), poiId,
                        LatLng2.fromGoogle(origin), LatLng2.fromGoogle(destination),
                        fromTimestamp, poi.getWalkingTimeToWlp()),
                timetableResponse -> {
                    timetableView.showTimetable(timetableResponse, fromTimestamp.longValue());
                    RiderAnalytics.trackEvent(new TransportTimetableImpressionEvent(timetableResponse,
                            poi.getDescription(), fromTimestamp, true, null));
                    // A schedule update is reported only after a real time change: with previous
                    // 1000 and current 2000 the event fires; re-picking 2000 gives previous 2000
                    // and no event. On the first load, previous is null.
                    if (previousFromTimestamp != null && previousFromTimestamp.longValue() != fromTimestamp.longValue()) {
                        RiderAnalytics.trackEvent(new TransportUpdateScheduleEvent(poi.getDescription(), previousFromTimestamp, fromTimestamp, true, null));
                    }
                }, error -> showErrorDialog(error, (dialog, which) -> {
            RiderAnalytics.trackEvent(new TransportTimetableImpressionEvent(null,
                    poi.getDescription(), fromTimestamp, false, error.getFrontendError()));
            if (previousFromTimestamp != null && previousFromTimestamp.longValue() != fromTimestamp.longValue()) {
                RiderAnalytics.trackEvent(new TransportUpdateScheduleEvent(poi.getDescription(), previousFromTimestamp, fromTimestamp, false, error.getFrontendError()));
            }
            finish();
        }));

        request.send();
    }

    private void finishWithRide(@Nullable InfoCard ride) {
        Intent data = new Intent();
        // Ride start and end timestamps are added only for a chosen ride. The walking time and
        // RESULT_OK are returned in both cases.
        if (ride != null) {
            data.putExtra("public_transport_ride_timestamp", ride.getFromTimestampInMillis());
            data.putExtra("public_transport_ride_end_timestamp", ride.getToTimestampInMillis());
        }
        data.putExtra("walking_time_to_wlp", poi.getWalkingTimeToWlp());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onRideSelected(InfoCard ride) {
        // The analytics event records the requested window start together with the chosen ride's
        // times and footer.
        RiderAnalytics.trackEvent(new TransportSelectDepartureTimeEvent(poi.getDescription(), fromTimestamp,
                ride.getFromTimestampInMillis(), ride.getToTimestampInMillis(), ride.getFooter()));
        finishWithRide(ride);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_public_transport_timetable;
    }

}
