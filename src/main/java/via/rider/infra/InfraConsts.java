/*
 * Holds shared constants for the infra module: JSON keys for announcement payloads, analytics
 * event names and parameter keys, permission request codes and time factors.
 */
package via.rider.infra;

/**
 * This class will hold all the dedicated constants for the Infra module.
 */
public class InfraConsts {

    public static final String EMPTY_STRING = "";
    /**
     * For example, 2 minutes is 2 × SECONDS_IN_MINUTE × MILLIS_IN_SECOND = 120000 ms.
     */
    public static final long MILLIS_IN_SECOND = 1000;
    public static final long SECONDS_IN_MINUTE = 60;

    /**
     * 30000 ms, thirty seconds; unlike its neighbours it is not final, so any code may reassign it
     * and later readers see the new value.
     */
    public static int DEFAULT_TIMEOUT_IN_MILLIS = 30 * 1000;

    /**
     * Each code is a distinct single bit (1, 2, 4, 8), so no two codes collide and the next free
     * bit is 0x010.
     */
    public static final int LOCATION_REQUEST_CODE = 0x001;
    public static final int STORAGE_REQUEST_CODE = 0x002;
    public static final int CALL_REQUEST_CODE = 0x004;
    public static final int CAMERA_REQUEST_CODE = 0x008;

    public static final int INT_ZERO_VALUE = 0;
    public static final int ARRAY_SIZE_ADJUSTMENT = 1;

    /**
     * Announcement and AnnouncementActionData bind their JSON properties to these keys, so editing
     * a value changes which field is read and written.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_SUBTITLE = "subtitle";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_BUTTONS = "buttons";
    public static final String PARAM_LABEL = "label";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_ACTION_DATA = "action_data";
    public static final String PARAM_URL = "url";
    public static final String PARAM_INTEGRATION_TYPE = "integration_type";
    public static final String PARAM_ANNOUNCEMENT = "announcement";
    public static final String PARAM_ANNOUNCEMENT_ID = "announcement_id";
    public static final String PARAM_UUID = "uuid";
    public static final String PARAM_RESPONSE_ERROR_MESSAGE = "errorMessage";
    public static final String PARAM_RESPONSE_ERROR_TYPE = "errorType";
    public static final String PARAM_SHOW_ONCE = "show_once";

    /**
     * Logged and reported by EventsLogger when no mParticle instance exists.
     */
    public static final String MPARTICLE_INSTANCE_ERROR_MESSAGE = "MParticle instance is null";
    /**
     * EventsLogger adds these two keys to every event it sends, replacing any caller property with
     * the same key.
     */
    public static final String MPARTICLE_PARAM_SESSION_ID = "session_id";
    public static final String MPARTICLE_PARAM_CLIENT_TS = "client_ts";

    public static final String MPARTICLE_PARAM_RETRY_COUNT = "retry_count";
    public static final String MPARTICLE_PARAM_TO_CLIENT_OKHTTP = "toc_okhttp";
    public static final String MPARTICLE_PARAM_TO_CLIENT_ANDROID = "toc_android";
    public static final String MPARTICLE_PARAM_TO_CLIENT_VOLLEY = "toc_volley";
    public static final String MPARTICLE_PARAM_TO_CLIENT_OKHTTP_NEW = "toc_okhttp_new";
    public static final String MPARTICLE_PARAM_TO_FAILED_URL = "failed_url";
    public static final String MPARTICLE_PARAM_TO_ORIGINAL_EXCEPTION = "original_exception";
    public static final String MPARTICLE_EVENT_TIMEOUT_MONITOR = "timeout_monitor";

    public static final String MPARTICLE_PARAM_CONNECTIVITY = "has_connectivity";
    public static final String MPARTICLE_PARAM_PLACE_IN_CODE = "place_in_code";

    /**
     * Event name and parameter keys used by DeepLinkingFailureAnalyticsEvent.
     */
    public static final String MPARTICLE_EVENT_BRANCH_REGISTER_DEEPLINKING_FAILURE = "BranchRegisterDeeplinkingFailure";
    public static final String MPARTICLE_PARAM_FAILURE_ERROR_CODE = "errorcode";
    public static final String MPARTICLE_PARAM_FAILURE_ERROR_DESCRIPTION = "errordescription";
    public static final String MPARTICLE_PARAM_FAILURE_ERROR_DOMAIN = "errordomain";
}
