package via.rider.util.places.result;

import via.rider.frontend.geo.LocationType;

/**
 * A chosen place with its details.
 */
public class PlaceResult {
    private final Details details;

    public PlaceResult(Details details) {
        this.details = details;
    }

    public Details getDetails() {
        return details;
    }

    /**
     * What is known about the place: the kind of location it was chosen as.
     */
    public static class Details {
        /**
         * The only detail kept; nothing here checks it for null.
         */
        private final LocationType locationType;

        public Details(LocationType locationType) {
            this.locationType = locationType;
        }

        public LocationType getLocationType() {
            return locationType;
        }
    }
}
