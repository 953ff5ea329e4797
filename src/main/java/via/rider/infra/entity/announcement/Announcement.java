/*
 * Immutable announcement payload that Jackson builds through the annotated constructor and writes
 * back under the same property names. isValid accepts it only with a non-empty body and at least
 * one button; title, subtitle and showOnce are not checked.
 */
package via.rider.infra.entity.announcement;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.infra.InfraConsts;

/**
 * Describes an announcement response.
 */
public class Announcement implements Serializable {
    private final long announcementId;
    private final String body;
    private final List<AnnouncementButton> buttons;
    private final String subtitle;
    private final String title;
    /**
     * Read through showOnce(), whose annotation maps it to show_once on output as well as input.
     */
    private final boolean showOnce;

    @JsonCreator
    public Announcement(@JsonProperty(InfraConsts.PARAM_ANNOUNCEMENT_ID) long announcementId,
                        @JsonProperty(InfraConsts.PARAM_BODY) String body,
                        @JsonProperty(InfraConsts.PARAM_BUTTONS) List<AnnouncementButton> buttons,
                        @JsonProperty(InfraConsts.PARAM_SUBTITLE) String subtitle,
                        @JsonProperty(InfraConsts.PARAM_TITLE) String title,
                        @JsonProperty(InfraConsts.PARAM_SHOW_ONCE) boolean showOnce) {
        this.announcementId = announcementId;
        this.body = body;
        // The list is stored as given, with no copy, so a later change to the caller's list shows
        // through getButtons.
        this.buttons = buttons;
        this.subtitle = subtitle;
        this.title = title;
        this.showOnce = showOnce;
    }

    @JsonProperty(InfraConsts.PARAM_ANNOUNCEMENT_ID)
    public long getAnnouncementId() {
        return announcementId;
    }

    @JsonProperty(InfraConsts.PARAM_BODY)
    public String getBody() {
        return body;
    }

    @JsonProperty(InfraConsts.PARAM_BUTTONS)
    public List<AnnouncementButton> getButtons() {
        return buttons;
    }

    @JsonProperty(InfraConsts.PARAM_SUBTITLE)
    public String getSubtitle() {
        return subtitle;
    }

    @JsonProperty(InfraConsts.PARAM_TITLE)
    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        boolean isValid = true;
        // Each condition is ANDed into isValid; for example, body "Hi" with an empty button list
        // gives true & false = false, and a null body counts as empty. The null check before
        // isEmpty keeps a missing buttons list from throwing.
        isValid &= !TextUtils.isEmpty(getBody());
        isValid &= (getButtons() != null) && !getButtons().isEmpty();
        return isValid;
    }

    @JsonProperty(InfraConsts.PARAM_SHOW_ONCE)
    public boolean showOnce() {
        return showOnce;
    }
}
