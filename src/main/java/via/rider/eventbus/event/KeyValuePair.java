/*
 * Pairs two strings as a key and a value; both are stored as given, nulls included, and are never
 * changed.
 */
package via.rider.eventbus.event;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
