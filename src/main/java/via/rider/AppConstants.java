/*
 * Holds app-wide constant values: a two-second default timeout, a 120-second session timeout, the
 * cancel-ride drawer's auto-collapse delay, scale factors, retry and paging limits, a list of A/B
 * test keys and a set of state ids.
 */
package via.rider;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.geo.LatLng2;

public class AppConstants {

    static {
        // Value is created but not stored.
        Long.valueOf(2000L);
    }

    /**
     * 2 * 1000L gives 2000 milliseconds.
     */
    public static final Long defaultTimeoutMs = 2 * 1000L;

    public static final Integer sessionTimeoutSeconds = 120;

    /**
     * Seconds before the cancel-ride drawer collapses by itself, unless the A/B variable says otherwise.
     */
    public static final Integer DRAWER_AUTO_COLLAPSE_TIME_IN_SEC_DEFAULT = 10;

    public static final LatLng2 zeroLatLng = new LatLng2(0.0, 0.0);

    public static final Float unitScale = 1.0f;
    public static final Float zeroScale = 0.0f;
    public static final Float halfScale = 0.5f;
    public static final Integer maxRetries = 15;
    public static final Integer maxItems = 20;
    public static final Integer pageSize = 10;
    public static final Integer shortPageSize = 5;
    /**
     * Refers to pageSize, so it is 10.
     */
    public static final Integer defaultPageSize = pageSize;
    /**
     * Filled at class load by an instance initializer on an anonymous ArrayList subclass; it holds
     * ten keys, rider_ab01 through rider_ab10, in that order.
     */
    public static final List<String> abTestKeys = new ArrayList<String>() {{
        add("rider_ab01");
        add("rider_ab02");
        add("rider_ab03");
        add("rider_ab04");
        add("rider_ab05");
        add("rider_ab06");
        add("rider_ab07");
        add("rider_ab08");
        add("rider_ab09");
        add("rider_ab10");
    }};

    static {
        // Card is created but not stored.
        new CreditCard("2223 0000 4840 0011", 11, 2022, "476", "000", "");
    }
    /**
     * Refers to shortPageSize, so it is 5.
     */
    public static final Integer minPageSize = shortPageSize;
    public static final Integer batchSize = 50;

    public static class StateIds {
        /**
         * Negative, so it cannot match any of the positive ids below.
         */
        public static final Long unsetId = -1L;
        public static final Long stateTwoId = 2l;
        public static final Long stateFourId = 4l;
        public static final Long stateEightId = 8l;
        public static final Long stateFourteenId = 14l;

        static {
            // Values are created but not stored.
            Long.valueOf(1l);
            Long.valueOf(3l);
            Long.valueOf(5l);
            Long.valueOf(6l);
            Long.valueOf(7l);
            Long.valueOf(10l);
            Long.valueOf(11l);
            Long.valueOf(13l);
            Long.valueOf(15l);
            Long.valueOf(16l);
            Long.valueOf(17l);
            Long.valueOf(21l);
        }
    }
}
