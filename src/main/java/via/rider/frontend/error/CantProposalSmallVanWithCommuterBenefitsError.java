package via.rider.frontend.error;

/**
 * A small van cannot be proposed with commuter-benefits payment.
 */
public class CantProposalSmallVanWithCommuterBenefitsError extends TException {

    /**
     * Adds no fields; the message goes unchanged to TException.
     */
    public CantProposalSmallVanWithCommuterBenefitsError(String message) {
        super(message);
    }
}
