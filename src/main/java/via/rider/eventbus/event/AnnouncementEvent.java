package via.rider.eventbus.event;

/**
 * Carries a text to be announced for accessibility.
 */
public class AnnouncementEvent {

    private final String text;

    /**
     * The text is stored as given; subscribers read it for the announcement.
     */
    public AnnouncementEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
