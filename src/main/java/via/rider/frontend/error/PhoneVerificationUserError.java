package via.rider.frontend.error;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Phone verification failed because of the rider's input (e.g. a wrong code).
 */
public class PhoneVerificationUserError extends TException {

    private Boolean illegalPhone;

    public PhoneVerificationUserError(String message) {
        super(message);
    }

    @Override
    protected void readDetails(JsonNode root, ObjectMapper mapper) {
        JsonNode node = root.get("illegal_phone");
        // asBoolean turns a non-zero number or the text "true" into true and anything else into
        // false. Only an absent or JSON null key gives null.
        illegalPhone = node == null || node.isNull() ? null : node.asBoolean();
    }

    /**
     * Whether the server judged the phone number itself invalid ("illegal_phone"); null when it
     * did not say.
     */
    public Boolean isIllegalPhone() {
        return illegalPhone;
    }
}
