/*
 * Pairs a RideSchedule slot with its label; both references are final and are set only by the
 * constructor.
 */
package via.rider.eventbus.event;

import via.rider.components.timepicker.timeslots.RideSchedule;

public class TimeSlotEvent {

  private final RideSchedule slot;

  private final String label;

  public TimeSlotEvent(RideSchedule slot, String label) {
    this.slot = slot;
    this.label = label;
  }

  public RideSchedule getSlot() {
    return slot;
  }

  public String getLabel() {
    return label;
  }
}
