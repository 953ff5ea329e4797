package via.rider.eventbus.event;

import via.rider.model.StopType;

/**
 * Carries the stop whose address changed and its new label.
 */
public class AddressChangedEvent {

    private final StopType place;
    private final String label;

    /**
     * The label is stored as given; it belongs to the stop named by place.
     */
    public AddressChangedEvent(StopType place, String label) {
        this.place = place;
        this.label = label;
    }

    public StopType getPlace() {
        return place;
    }

    public String getLabel() {
        return label;
    }
}
