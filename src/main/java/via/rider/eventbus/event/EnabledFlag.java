/*
 * Carries one boolean enabled flag, set once at construction and only read afterwards.
 */
package via.rider.eventbus.event;

public class EnabledFlag {
    private boolean enabled;
    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
