// Stand-in for the Zopim chat SDK's push payload (library not served by the registry). It reads
// the type, author and message from the push data map.
package com.zopim.android.sdk.model;

import java.util.Map;

public class PushData {

    /**
     * Kind of chat push.
     */
    public enum Type {
        MESSAGE,
        NOT_CHAT
    }

    private final Type type;
    private final String author;
    private final String message;

    private PushData(Type type, String author, String message) {
        this.type = type;
        this.author = author;
        this.message = message;
    }

    /**
     * Keys read: "type" ("message" gives MESSAGE, anything else NOT_CHAT), "author" and "message".
     */
    public static PushData getChatNotification(Map<String, String> data) {
        String typeValue = data.get("type");
        Type type = Type.NOT_CHAT;
        if ("message".equalsIgnoreCase(typeValue)) {
            type = Type.MESSAGE;
        }
        return new PushData(type, data.get("author"), data.get("message"));
    }

    public Type getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }
}
