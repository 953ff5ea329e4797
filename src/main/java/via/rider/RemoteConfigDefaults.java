package via.rider;

/**
 * Values of the remote (A/B) variables used while the server has sent none.
 */
public final class RemoteConfigDefaults {

    /**
     * Battery level in percent at or below which battery-efficient mode is offered.
     */
    public static final Integer BATTERY_EFFICIENT_MODE_THRESHOLD = 20;

    /**
     * Private so this holder of constants is never instantiated.
     */
    private RemoteConfigDefaults() {
    }
}
