package via.rider.frontend.error;

import via.rider.frontend.model.FeedbackEmail;

/**
 * Phone verification failed for a reason the rider cannot fix.
 */
public class PhoneVerificationGeneralError extends TException {

    private FeedbackEmail contactUs;

    public PhoneVerificationGeneralError(String message) {
        super(message);
    }

    /**
     * The support contact the server named for this error ("contact_us"), or null when it named
     * none; the rider is then sent to the general support address.
     */
    public FeedbackEmail getContactUs() {
        return contactUs;
    }
}
