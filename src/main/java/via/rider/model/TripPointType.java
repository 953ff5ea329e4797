/*
 * Maps the two trip endpoints onto their matching stop types.
 */
package via.rider.model;

public enum TripPointType {
    /**
     * Each constant points to the StopType of the same name.
     */
    PICKUP(StopType.PICKUP),
    DROPOFF(StopType.DROPOFF);

    private final StopType type;

    TripPointType(StopType type) {
        this.type = type;
    }

    public StopType getType() {
        return type;
    }
}
