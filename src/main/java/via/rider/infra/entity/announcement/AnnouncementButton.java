/*
 * Immutable button read from JSON. The constructor and the getters take their key names from the
 * same InfraConsts constants, so reading and writing use identical keys.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.InfraConsts;

/**
 * A button of an announcement: its label, the action it triggers and the action's data.
 */
public class AnnouncementButton implements Serializable {

    /**
     * All three fields are final, and each is null when its key is absent.
     */
    private final String mLabel;
    private final AnnouncementButtonAction mAction;
    private final AnnouncementActionData mActionData;

    /**
     * This class has no ignore-unknown annotation, so whether extra keys fail the parse depends on
     * the mapper; APIManager's mapper turns that failure off.
     */
    @JsonCreator
    public AnnouncementButton(@JsonProperty(InfraConsts.PARAM_LABEL) String label,
                              @JsonProperty(InfraConsts.PARAM_ACTION) AnnouncementButtonAction action,
                              @JsonProperty(InfraConsts.PARAM_ACTION_DATA) AnnouncementActionData actionData) {
        mLabel = label;
        mAction = action;
        mActionData = actionData;
    }

    @JsonProperty(InfraConsts.PARAM_LABEL)
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty(InfraConsts.PARAM_ACTION)
    public AnnouncementButtonAction getAction() {
        return mAction;
    }

    @JsonProperty(InfraConsts.PARAM_ACTION_DATA)
    public AnnouncementActionData getActionData() {
        return mActionData;
    }
}
