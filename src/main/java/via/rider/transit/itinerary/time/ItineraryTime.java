package via.rider.transit.itinerary.time;

/**
 * Times of a public-transport itinerary.
 */
public final class ItineraryTime {

    /**
     * This class only holds nested types and is never instantiated.
     */
    private ItineraryTime() {
    }

    /**
     * Start and end of a ride in epoch milliseconds; {@code set} is false when the times are not
     * known.
     */
    public static class Range {
        private final boolean set;
        private final long start;
        private final long end;

        /**
         * When set is false, start and end carry no meaning and must not be read.
         */
        public Range(boolean set, long start, long end) {
            this.set = set;
            this.start = start;
            this.end = end;
        }

        public boolean isSet() {
            return set;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
