package via.rider.listeners;

/**
 * Told when a long operation of an activity starts and finishes.
 */
public interface ActivityProgressListener {

    void onStart();

    void onFinish();
}
