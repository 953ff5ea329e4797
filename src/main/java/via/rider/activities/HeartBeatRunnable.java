/*
 * Sends a heartbeat through the activity, then reposts itself on the activity's handler after
 * heartbeatIntervalMs, and keeps repeating until the activity is finishing.
 */
package via.rider.activities;

class HeartBeatRunnable implements Runnable {
    private final MapActivity activity;

    HeartBeatRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MapActivity.LOGGER.debug("mHeartBeat.run()");
        // Returning here without reposting is what ends the loop.
        if (activity.isFinishing()) {
            return;
        }

        activity.sendHeartbeat();

        MapActivity.LOGGER.debug("regular heartbeat runnable");
        activity.handler.postDelayed(this, activity.heartbeatIntervalMs);
    }
}
