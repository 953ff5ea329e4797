package via.rider.frontend.error;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.frontend.model.FeedbackEmail;

/**
 * Phone verification failed for a reason the rider cannot fix.
 */
public class PhoneVerificationGeneralError extends TException {

    private FeedbackEmail contactUs;

    public PhoneVerificationGeneralError(String message) {
        super(message);
    }

    @Override
    protected void readDetails(JsonNode root, ObjectMapper mapper) {
        JsonNode node = root.get("contact_us");
        // treeToValue throws JsonProcessingException when the node does not fit FeedbackEmail.
        try {
            contactUs = node == null || node.isNull() ? null : mapper.treeToValue(node, FeedbackEmail.class);
        } catch (JsonProcessingException e) {
            contactUs = null;
        }
    }

    /**
     * The support contact the server named for this error ("contact_us"), or null when it named
     * none; the rider is then sent to the general support address.
     */
    public FeedbackEmail getContactUs() {
        return contactUs;
    }
}
