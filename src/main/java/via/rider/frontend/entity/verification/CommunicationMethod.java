/*
 * Verification communication method: SMS or CALL, the only two constants.
 */
package via.rider.frontend.entity.verification;

public enum CommunicationMethod {
    SMS, CALL
}
