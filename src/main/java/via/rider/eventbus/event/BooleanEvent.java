/*
 * Immutable: the constructor fixes the value and getValue returns it unchanged.
 */
package via.rider.eventbus.event;

/**
 * Carries one boolean value.
 */
public class BooleanEvent {

    private final boolean value;

    public BooleanEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
