package via.rider.eventbus.event;

/**
 * Held sticky when the application hit an error at start: its source, code and message.
 */
public class RiderErrorEvent {

    private final String source;
    private final String code;
    private final String message;

    /**
     * All three strings are stored as given. Since the event is held sticky, the error stays for
     * subscribers that register later.
     */
    public RiderErrorEvent(String source, String code, String message) {
        this.source = source;
        this.code = code;
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
