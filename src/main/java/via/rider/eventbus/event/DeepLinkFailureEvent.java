package via.rider.eventbus.event;

/**
 * Held sticky when a deep link could not be handled: the link, the reason and the error message.
 */
public class DeepLinkFailureEvent {

    private final String deepLink;
    private final String failureReason;
    private final String errorMessage;

    /**
     * All three strings are stored as given. Since the event is held sticky, the last failure
     * reaches subscribers that register later.
     */
    public DeepLinkFailureEvent(String deepLink, String failureReason, String errorMessage) {
        this.deepLink = deepLink;
        this.failureReason = failureReason;
        this.errorMessage = errorMessage;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
