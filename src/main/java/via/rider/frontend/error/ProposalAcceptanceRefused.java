package via.rider.frontend.error;

/**
 * The proposal can no longer be accepted.
 */
public class ProposalAcceptanceRefused extends TException {

    /**
     * Carries only the message; no replacement proposal is attached.
     */
    public ProposalAcceptanceRefused(String message) {
        super(message);
    }
}
