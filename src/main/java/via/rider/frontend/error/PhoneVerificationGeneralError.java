package via.rider.frontend.error;

/**
 * Phone verification failed for a reason the rider cannot fix.
 */
public class PhoneVerificationGeneralError extends TException {

    public PhoneVerificationGeneralError(String message) {
        super(message);
    }
}
