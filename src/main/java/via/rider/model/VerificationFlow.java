package via.rider.model;

/**
 * Why a phone number is being verified: for a new account or for an edited profile.
 */
public enum VerificationFlow {
    /**
     * CREATE_PROFILE applies before an account exists; EDIT_PROFILE applies after.
     */
    CREATE_PROFILE, EDIT_PROFILE
}
