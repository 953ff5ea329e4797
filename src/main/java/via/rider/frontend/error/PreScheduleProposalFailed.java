package via.rider.frontend.error;

/**
 * No proposal could be made for the prescheduled ride.
 */
public class PreScheduleProposalFailed extends TException {

    /**
     * Message only; it shares no parent with PrescheduledRideError except TException.
     */
    public PreScheduleProposalFailed(String message) {
        super(message);
    }
}
