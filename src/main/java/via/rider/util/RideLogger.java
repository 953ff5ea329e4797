/*
 * Static wrappers that write booking-flow debug lines, each prefixed RIDE_FLOW so the steps can be
 * found together in the log.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.logging.ViaLogger;

/**
 * Writes the steps of the booking flow to the ride log.
 */
public class RideLogger {

    private static final ViaLogger logger = ViaLogger.getLogger(RideLogger.class);

    /**
     * The message always says no location was selected, whatever locationId is passed.
     */
    public static void logStep(String locationId) {
        logger.debug("RIDE_FLOW, no location selected, locationId = " + locationId);
    }

    public static void logSetDropoff(String requestedBy, boolean isManualSelection) {
        logger.debug("RIDE_FLOW, set dropoff, requestedBy = " + requestedBy + ", manual = " + isManualSelection);
    }

    public static void logRequestProposal(String requestBy) {
        logger.debug("RIDE_FLOW, request proposal, requestedBy = " + requestBy);
    }

    public static void logRequestProposalOriginState(LatLng originLatLng) {
        // String concatenation writes a null origin as "null".
        logger.debug("RIDE_FLOW, request proposal, origin = " + originLatLng);
    }

    public static void logUpdatePassengersCountPostBooking() {
        logger.debug("RIDE_FLOW, update passengers count post booking");
    }
}
