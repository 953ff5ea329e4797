package via.rider.infra.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.InfraConsts;
import via.rider.infra.entity.announcement.Announcement;
import java.io.Serializable;

/**
 * Fields every server response may carry: the request uuid, an optional announcement to show,
 * and the error fields (camelCase, see InfraConsts) the server fills when the call failed.
 * The uuid getter is named getUUID, so Kotlin data classes may still declare their own uuid.
 */
public class BaseResponse implements Serializable {

    /**
     * The field and its getter carry the same name, so Jackson sees a single property.
     */
    @JsonProperty(InfraConsts.PARAM_UUID)
    private String mUuid;

    @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_MESSAGE)
    private String mErrorMessage;

    @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_TYPE)
    private String mErrorType;

    @JsonProperty(InfraConsts.PARAM_ANNOUNCEMENT)
    private Announcement mAnnouncement;

    public BaseResponse(String uuid) {
        this(uuid, null, null, null);
    }

    public BaseResponse(String uuid, String errorMessage, String errorType, Announcement announcement) {
        mUuid = uuid;
        mErrorMessage = errorMessage;
        mErrorType = errorType;
        mAnnouncement = announcement;
    }

    /**
     * The annotation fixes the JSON name, which the getter name alone would not give.
     */
    @JsonProperty(InfraConsts.PARAM_UUID)
    public String getUUID() {
        return mUuid;
    }

    @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_MESSAGE)
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_TYPE)
    public String getErrorType() {
        return mErrorType;
    }

    @JsonProperty(InfraConsts.PARAM_ANNOUNCEMENT)
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
