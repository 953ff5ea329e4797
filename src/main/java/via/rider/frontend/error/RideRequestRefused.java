package via.rider.frontend.error;

import java.util.List;

import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * The ride request was refused.
 */
public class RideRequestRefused extends TException {

    public RideRequestRefused(String message) {
        super(message);
    }

    /**
     * The page that explains the refusal: the link of the first button of the error's
     * announcement, or null when there is none.
     */
    public String getUrl() {
        List<AnnouncementButton> buttons = getAnnouncement() != null ? getAnnouncement().getButtons() : null;
        // Any step can be absent. No announcement, no buttons, an empty list, or a first button
        // without action data all give null.
        if (buttons == null || buttons.isEmpty() || buttons.get(0).getActionData() == null) {
            return null;
        }
        return buttons.get(0).getActionData().getUrl();
    }
}
