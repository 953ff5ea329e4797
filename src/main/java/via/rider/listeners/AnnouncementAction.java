package via.rider.listeners;

/**
 * The action run when the rider accepts an announcement.
 */
public interface AnnouncementAction {

    /**
     * Takes no arguments, so the action carries whatever state it needs.
     */
    void perform();
}
