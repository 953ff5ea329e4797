/*
 * Pairs a numeric key with a display label. Both are set once in the constructor.
 */
package via.rider.model;

import java.io.Serializable;

public class LabeledId implements Serializable {

    private long key;
    private String label;

    public LabeledId(long key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getKey() {
        return key;
    }
}
