/*
 * Drives one complete ride through the app's own request classes. It applies a promo code, asks
 * for proposals, accepts one, then sends 12 heartbeats. Each request gets its own AtomicReference,
 * set by both listeners, and await waits for it before the next step starts, so the requests reach
 * the backend in this order.
 */
package via.rider.testing;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.PlaceLocation;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.UsePromoCodeRequest;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.frontend.ride.model.RideRequest;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.util.DeviceInfoProvider;

/**
 * Rides once, through the app's own requests: the welcome promo code pays, a shared ride is asked
 * for and accepted, and heartbeats carry it to its end.
 */
public final class DoneRide {

    /**
     * Only static methods; never instantiated.
     */
    private DoneRide() {
    }

    /**
     * Any Throwable delivered to a listener becomes an AssertionError naming the step, with the
     * error as its cause.
     */
    private static Object await(String what, AtomicReference<Object> result) {
        BackendRule.waitFor(what, () -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError(what + " failed", (Throwable) result.get());
        }
        return result.get();
    }

    /** Rides from the city centre about 1 km north; returns the proposal id. */
    public static long ride(Credentials rider) {
        ClientDetails client = new DeviceInfoProvider(RuntimeEnvironment.getApplication()).buildRequest();
        AtomicReference<Object> promo = new AtomicReference<>();
        // City 1 and promo code WELCOME5.
        new UsePromoCodeRequest(rider, 1L, "WELCOME5", client, promo::set, promo::set).send();
        await("the promo code", promo);

        AtomicReference<Object> proposals = new AtomicReference<>();
        // The drop-off is 0.009° of latitude north of the pickup at the same longitude, about 1 km
        // at roughly 111 km per degree.
        RideRequest request = new RideRequest(rider.getId(),
                new PlaceLocation(new LatLng2(40.0, -100.0), null, "Main St 1, Sample City", false),
                new PlaceLocation(new LatLng2(40.009, -100.0), null, "Park Ave 9, Sample City", false),
                1, null, null, null, null);
        new ProposalRequest(rider, 1L, request, null, client, false, false, null, false, false, false, false,
                false, false, proposals::set, proposals::set).send();
        // The accept request below needs the proposal id taken from this answer.
        long proposalId = ((RideProposalResponse) await("proposals", proposals)).getProposal().getProposalId();

        AtomicReference<Object> accepted = new AtomicReference<>();
        new AcceptProposalRequest(rider, 1L, proposalId, RideSupplier.VIA, client, null, null, null,
                accepted::set, accepted::set).send();
        await("the booking", accepted);

        // Each heartbeat is awaited before the next is sent, so they arrive one at a time.
        for (int i = 0; i < 12; i++) {
            AtomicReference<Object> beat = new AtomicReference<>();
            new HeartBeatRequest(rider, proposalId, null, client, 1L, 100, false, 10000, beat::set, beat::set).send();
            await("a heartbeat", beat);
        }
        // Returns the id so callers can refer to the finished ride.
        return proposalId;
    }
}
