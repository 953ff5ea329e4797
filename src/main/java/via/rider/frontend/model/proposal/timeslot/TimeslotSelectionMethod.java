/*
 * Three timeslot selection methods, which Jackson reads and writes under their constant names.
 */
package via.rider.frontend.model.proposal.timeslot;

import java.io.Serializable;

public enum TimeslotSelectionMethod implements Serializable {
    RANGE, START_TIME, MEDIAN
}
