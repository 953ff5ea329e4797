package via.rider.listeners;

/**
 * Told when a map camera animation finished.
 */
public interface AnimationFinishedCallback {

    /**
     * Called when the camera animation has ended.
     */
    void onFinished();
}
