/*
 * Ride states covering acceptance, boarding, finishing, cancelling, missed pickups, no-shows,
 * reassignment and driver search.
 */
package via.rider.frontend.ride.model;

import java.io.Serializable;

public enum RideStatus implements Serializable {
  ACCEPTED,
  BOARDED,
  FINISHED,
  CANCELLED,
  PICKUP_MISSED,
  NO_SHOW,
  REASSIGN,
  SEARCHING_FOR_DRIVER,
  NO_AVAILABLE_DRIVER
}
