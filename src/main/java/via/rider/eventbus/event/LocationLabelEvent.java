/*
 * Attaches a text label to a StopType place; both are fixed at construction and may be null.
 */
package via.rider.eventbus.event;

import via.rider.model.StopType;

public class LocationLabelEvent {

    private StopType place;

    private String label;

    public LocationLabelEvent(StopType place, String label) {
        this.place = place;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public StopType getPlace() {
        return place;
    }
}
