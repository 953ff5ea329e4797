// Stand-in for Leanplum's API server, for tests and the start command: the Leanplum SDK's calls
// (start, content updates, inbox messages, read and delete) under /api of the backend stand-in,
// which the app's Leanplum API host setting names. Inbox messages are the ones a test adds.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.RiderBackend.error;
import static backend.RiderBackend.m;

/**
 * The SDK posts a form whose "data" field holds its queued calls ({"data": [{"action": ...,
 * "reqId": ..., "userId": ..., "deviceId": ...}, ...]}); each gets an answer carrying its reqId, in
 * {"response": [...]}. Inboxes are kept per Leanplum user (the app sets the rider id as user id;
 * without one, the device id), each message with its read state.
 */
public class LeanplumApi {

    /** One inbox message. */
    static class Message {
        String title;
        String subtitle;
        long deliveredMs;
        boolean read;
    }

    /** Inboxes by user, each by message id ("message##instance", as the SDK expects). */
    private final Map<String, Map<String, Message>> mInboxes = new LinkedHashMap<>();
    private final RiderBackend mBackend;
    private int mNextId = 1;

    LeanplumApi(RiderBackend backend) {
        mBackend = backend;
        backend.route("/api", (b, q) -> multi(q));
    }

    /** Puts a new unread message in this Leanplum user's inbox. */
    public void addInboxMessage(String userId, String title, String subtitle) {
        synchronized (mBackend) {
            Message msg = new Message();
            msg.title = title;
            msg.subtitle = subtitle;
            msg.deliveredMs = System.currentTimeMillis();
            int id = mNextId++;
            inbox(userId).put(id + "##" + id, msg);
        }
    }

    /** How many messages of this user's inbox are not read yet. */
    public int getUnreadCount(String userId) {
        synchronized (mBackend) {
            return (int) inbox(userId).values().stream().filter(msg -> !msg.read).count();
        }
    }

    private Map<String, Message> inbox(String userId) {
        return mInboxes.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private Object multi(Map<String, String> form) throws RiderBackend.ApiException {
        // Only the presence of appId and clientKey is checked, so any values pass. Leanplum's
        // server rejects keys it does not know.
        if (form.get("appId") == null || form.get("clientKey") == null) {
            throw error(400, "TException", "API keys are missing");
        }
        JsonNode calls;
        try {
            calls = RiderBackend.MAPPER.readTree(form.getOrDefault("data", "{}")).path("data");
        } catch (IOException e) {
            throw error(400, "TException", "data is not JSON");
        }
        List<Object> answers = new ArrayList<>();
        for (JsonNode call : calls) {
            String user = call.hasNonNull("userId") ? call.get("userId").asText() : call.path("deviceId").asText();
            Map<String, Message> inbox = inbox(user);
            Map<String, Object> answer = m("reqId", call.path("reqId").asText(), "success", true);
            switch (call.path("action").asText()) {
                case "start":
                case "getVars":
                    // No variables or in-app messages here; the SDK fetches the inbox when told to.
                    answer.putAll(m("vars", m(), "messages", m(), "regions", m(), "variants", new ArrayList<>(),
                            "syncNewsfeed", !inbox.isEmpty()));
                    break;
                case "getNewsfeedMessages":
                    Map<String, Object> messages = new LinkedHashMap<>();
                    inbox.forEach((id, msg) -> messages.put(id, m("isRead", msg.read, "deliveryTimestamp", msg.deliveredMs,
                            "messageData", m("vars", m("__name__", "", "Title", msg.title, "Subtitle", msg.subtitle)))));
                    answer.put("newsfeedMessages", messages);
                    break;
                case "markNewsfeedMessageAsRead":
                    Message msg = inbox.get(call.path("newsfeedMessageId").asText());
                    if (msg == null) {
                        answer = m("reqId", call.path("reqId").asText(), "success", false,
                                "error", m("message", "No such inbox message"));
                    } else {
                        msg.read = true;
                    }
                    break;
                case "deleteNewsfeedMessage":
                    inbox.remove(call.path("newsfeedMessageId").asText());
                    break;
                default:
                    // Events, user and device attributes, sessions: taken, nothing to answer.
                    break;
            }
            answers.add(answer);
        }
        return m("response", answers);
    }
}
