package via.rider.listeners;

/**
 * Told when an operation starts and finishes, e.g. to show and hide a progress view.
 */
public interface ProgressListener {

    /**
     * Called when the operation starts, before onFinish.
     */
    void onStart();

    void onFinish();
}
