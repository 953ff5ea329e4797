package via.rider.frontend.error;

/**
 * Phone verification failed because of the rider's input (e.g. a wrong code).
 */
public class PhoneVerificationUserError extends TException {

    public PhoneVerificationUserError(String message) {
        super(message);
    }
}
