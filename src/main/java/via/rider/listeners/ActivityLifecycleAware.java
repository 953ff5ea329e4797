package via.rider.listeners;

/**
 * Marks a screen that follows its own activity lifecycle (no callbacks of its own).
 */
public interface ActivityLifecycleAware {
}
