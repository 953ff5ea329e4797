package via.rider.listeners;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Told which action button of an announcement the rider pressed.
 */
public interface AnnouncementListener {

    /**
     * Receives the action bound to the pressed button.
     */
    void onAnnouncementAction(AnnouncementButtonAction action);
}
