package via.rider.listeners;

/**
 * A screen's progress listener; the same callbacks as {@link ProgressListener}, so it can be
 * handed wherever one is expected.
 */
public interface ActivityProgressListener extends ProgressListener {
}
