/*
 * Verification state with exactly two constants, VERIFIED and NOT_VERIFIED.
 */
package via.rider.frontend.entity.verification;

public enum VerificationState {
    VERIFIED, NOT_VERIFIED
}
