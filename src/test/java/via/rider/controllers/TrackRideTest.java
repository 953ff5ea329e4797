package via.rider.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.activities.StreetViewActivity;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/**
 * Heartbeats carry the booked ride on board; the map shows the in-ride sheet and the ride's
 * route. While the van is on its way, the pickup address on the sheet opens the street view, and a
 * van running later than booked brings the delay dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void boardedRideShowsTheInRideSheetAndRoute() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        // startMap counts the map as started only once this predicate holds, here once the in-ride
        // sheet is shown.
        MapActivity map = RideFixture.startMap("the in-ride sheet", m -> m.findViewById(R.id.spread_the_love_layout).isShown());

        // The booked ride must already be boarded by the time the sheet shows, not just requested.
        assertEquals("BOARDED", backend.get().getLatestRideStatus(rider.rider.getId()));
        // The route is drawn after the route request answers, so it is waited for separately from
        // the sheet.
        BackendRule.waitFor("the route", () -> map.getMapCameraController().hasRoute());
        assertTrue(backend.get().getRequestedPaths().contains("/ops/rider/route/get"));
    }

    /** The map of a rider whose van is on its way, showing the ride's sheet. */
    private MapActivity vanOnItsWay(RideFixture rider) {
        rider.bookRide();
        // The cancel button on the accepted proposal's sheet being shown is what marks the van as
        // on its way.
        return RideFixture.startMap("the ride's sheet", m -> m.getAcceptedProposalController().getCancelRideButton().isShown());
    }

    @Test
    public void thePickupAddressOpensTheStreetView() {
        MapActivity map = vanOnItsWay(RideFixture.loggedInRider(backend.get()));
        TextView sheetAddress = map.getAcceptedProposalController().getView().findViewById(R.id.tvPickupAddress);
        sheetAddress.performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), opened.getComponent().getClassName());
        // The event travels to the street view as a parcelable extra under this key; its label
        // must be the sheet's pickup text.
        OpenStreetViewEvent event = opened.getParcelableExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG");
        assertEquals(sheetAddress.getText().toString(), event.getLabel());

        // the street view shows the pickup's address and turns the panorama at the ride's street view point to its heading
        StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, opened).setup().get();
        String address = ((TextView) streetView.findViewById(R.id.tvPickupAddress)).getText().toString();
        // The street view may show a shorter address than the sheet, so it only has to be a
        // non-empty prefix of it.
        assertTrue(address, !address.isEmpty() && sheetAddress.getText().toString().startsWith(address));
        // A one-element array lets the async callback hand the panorama out of the lambda.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) streetView.getSupportFragmentManager().findFragmentById(R.id.streetViewPanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // The panorama callback runs on the main looper, so it must be idled before panorama[0] is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(RideFixture.O_LAT, RideFixture.O_LNG), panorama[0].getLocation().position);
        assertEquals(event.getZoom(), panorama[0].getPanoramaCamera().bearing, 0.001);
        assertEquals(View.GONE, streetView.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void aVanLaterThanBookedBringsTheDelayDialog() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        vanOnItsWay(rider);
        backend.get().delayVan(rider.rider.getId(), 600);
        // Each check moves the main looper's clock forward, so scheduled heartbeats run although
        // little real time passes.
        BackendRule.waitFor("the delay dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the next heartbeat
            return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof EtaDelayDialog && d.isShowing());
        });
    }
}
