package via.rider.activities.home.flow;

/**
 * State of the flows the map screen runs beside a booking; here the passenger's own flow (walking
 * to the pickup, shown on the map), which runs and shows until the screen stops or hides it.
 */
public class FlowStateHolder {

    /**
     * One instance for the holder's lifetime.
     */
    private final FlowState passengerFlow = new FlowState();

    public FlowState getPassengerFlow() {
        return passengerFlow;
    }

    /**
     * Whether a flow is running and whether it is shown.
     */
    public static class FlowState {
        /**
         * Both flags start true and only ever go to false; nothing here turns them back on.
         */
        private boolean running = true;
        private boolean shown = true;

        public void stop() {
            running = false;
        }

        public void hide() {
            shown = false;
        }
    }
}
