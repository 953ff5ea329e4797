/*
 * Lists the recurring series types OT, D and W, and JsonValue writes each as its constant name, so
 * W is written as "W".
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum RecurringSeriesType implements Serializable {
    OT, D, W;

    @JsonValue
    public String getValue() {
        return name();
    }
}
