/*
 * Enumerates four ride stages, from NONE through to BOOKED.
 */
package via.rider.eventbus.event;

public enum RideStage {
    NONE, PU_DO, PROPOSAL, BOOKED
}
