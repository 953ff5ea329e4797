/*
 * Driver assignment states, matched in JSON by their exact lowercase constant names.
 */
package via.rider.frontend.ride.model;

public enum DriverAssignmentState {
  reassigning,
  assigned
}
