package via.rider.infra.frontend.error;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.infra.InfraConsts;
import via.rider.infra.entity.announcement.Announcement;

/**
 * An error of a request: the server's answer with an error (a subtype named by the server, see
 * {@link #fromErrorBody}), or a failure to reach the server at all (a plain APIError whose cause is
 * the network exception).
 */
public class APIError extends Exception {

    /**
     * Package of the error subtypes the server can name in "errorType".
     */
    private static final String ERROR_TYPES_PACKAGE = "via.rider.frontend.error.";
    /**
     * This is the fallback for an errorType that names no usable class.
     */
    private static final String TYPE_GENERAL = "TException";
    private static final String TYPE_AUTH = "AuthError";
    private static final String PARAM_FRONTEND_ERROR = "frontendError";
    /**
     * This is the only status mapped to a type when the body names none.
     */
    private static final int HTTP_UNAUTHORIZED = 401;

    private String mFrontendError;
    private Announcement mAnnouncement;
    private String mApiPath;
    /**
     * This is false until BaseRequest delivers the error.
     */
    private boolean mFinishedRetries;

    public APIError() {
        super();
    }

    public APIError(String message) {
        super(message);
    }

    public APIError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Builds the error for an HTTP answer that is not 2xx. The server describes its error in a
     * JSON body of this form (every field optional):
     * <pre>
     * {
     *   "errorType": "AuthError",          // simple name of a class in via.rider.frontend.error
     *   "errorMessage": "Please log in",   // becomes getMessage()
     *   "frontendError": "Please log in",  // text meant for the rider, getFrontendError()
     *   "announcement": { ... }            // an Announcement (announcement_id, body, buttons ...)
     * }
     * </pre>
     * A known "errorType" gives that subtype; an unknown one gives TException (an error the server
     * described). With no "errorType", HTTP 401 gives AuthError and any other status a plain
     * APIError.
     *
     * @param httpCode  the HTTP status of the answer
     * @param errorBody the answer's body, may be null or not JSON
     * @param apiPath   the path of the called endpoint
     */
    public static APIError fromErrorBody(int httpCode, String errorBody, String apiPath, ObjectMapper mapper) {
        String type = null;
        String message = null;
        String frontendError = null;
        Announcement announcement = null;
        JsonNode details = null;
        // A null or empty body skips parsing.
        if (!TextUtils.isEmpty(errorBody)) {
            try {
                JsonNode root = mapper.readTree(errorBody);
                // A JSON array or plain value is treated like a body that is not JSON.
                if (root != null && root.isObject()) {
                    type = textOf(root, InfraConsts.PARAM_RESPONSE_ERROR_TYPE);
                    message = textOf(root, InfraConsts.PARAM_RESPONSE_ERROR_MESSAGE);
                    frontendError = textOf(root, PARAM_FRONTEND_ERROR);
                    // Details are kept only for an object root, so readDetails runs only then.
                    details = root;
                    JsonNode announcementNode = root.get(InfraConsts.PARAM_ANNOUNCEMENT);
                    if (announcementNode != null && announcementNode.isObject()) {
                        // A malformed announcement stops parsing here; the fields already read are
                        // kept.
                        announcement = mapper.treeToValue(announcementNode, Announcement.class);
                    }
                }
            } catch (Exception e) {
                // Not JSON: the error is classified by its HTTP status alone.
            }
        }
        // An explicit errorType wins over the 401 rule.
        if (TextUtils.isEmpty(type) && httpCode == HTTP_UNAUTHORIZED) {
            type = TYPE_AUTH;
        }
        APIError error = TextUtils.isEmpty(type) ? new APIError(message) : create(type, message);
        error.mFrontendError = frontendError;
        error.mAnnouncement = announcement;
        error.mApiPath = apiPath;
        // This runs on the created subtype, so its override reads its own fields.
        if (details != null) {
            error.readDetails(details, mapper);
        }
        return error;
    }

    /**
     * A subtype reads the extra fields the server sends with it (e.g. "contact_us") here.
     */
    protected void readDetails(JsonNode root, ObjectMapper mapper) {
    }

    /**
     * Builds the error for a call that got no answer (no connection, timeout, unreadable body).
     */
    public static APIError fromFailure(Throwable cause, String apiPath) {
        // cause.getMessage() may be null.
        APIError error = new APIError(cause.getMessage(), cause);
        error.mApiPath = apiPath;
        return error;
    }

    private static APIError create(String type, String message) {
        try {
            // For example, "AuthError" gives via.rider.frontend.error.AuthError. The class must
            // extend APIError and have a public (String) constructor, or the fallback is used.
            Class<?> errorClass = Class.forName(ERROR_TYPES_PACKAGE + type);
            if (APIError.class.isAssignableFrom(errorClass)) {
                return (APIError) errorClass.getConstructor(String.class).newInstance(message);
            }
        } catch (Exception e) {
            // Unknown type: falls back to the general server error below.
        }
        // This recurses at most once: if TException cannot be created either, the result is a
        // plain APIError.
        if (!TYPE_GENERAL.equals(type)) {
            return create(TYPE_GENERAL, message);
        }
        return new APIError(message);
    }

    private static String textOf(JsonNode root, String field) {
        JsonNode node = root.get(field);
        // A missing or JSON-null field gives null. Numbers come back as text, and objects or
        // arrays as an empty string.
        return node == null || node.isNull() ? null : node.asText();
    }

    /**
     * The text the server meant for the rider, if it sent one.
     */
    public String getFrontendError() {
        return mFrontendError;
    }

    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    /**
     * The path of the endpoint whose call failed, e.g. "/ops/rider/heartbeat".
     */
    public String getApiPath() {
        return mApiPath;
    }

    /**
     * True when the request will not be sent again: its retries (if any) are used up.
     */
    public boolean isFinishedRetries() {
        return mFinishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        mFinishedRetries = finishedRetries;
    }
}
