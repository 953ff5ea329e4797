package via.rider.frontend.error;

/**
 * This app version is no longer supported.
 */
public class UnsupportedAppVersion extends TException {

    /**
     * Carries just the message; no store link or minimum version.
     */
    public UnsupportedAppVersion(String message) {
        super(message);
    }
}
