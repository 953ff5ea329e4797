/*
 * Ride request mapped to and from JSON: rider id, origin, destination, passenger count, a sensor
 * location, an opening and closing timeslot and a list of plus-one types. Jackson builds it
 * through the annotated constructor, and the getters supply the keys on output, including
 * n_passengers for the passenger count.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.geo.LocationData;
import via.rider.frontend.geo.PlaceLocation;

/**
 * POJO that holds a ride request.
 *
 */
public class RideRequest implements Serializable {
  private final Long riderId;
  private final PlaceLocation origin;
  private final PlaceLocation destination;
  private final Integer passengers;
  private LocationData sensorLocation;
  /**
   * The two timeslot values and the plus-one list are dropped from the output when null, so a
   * request without a timeslot sends neither timeslot key; other null fields follow the mapper's
   * default inclusion.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private final Long openingTimeslotTs;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private final Long closingTimeslotTs;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("plus_one_types")
  private final List<PlusOneType> mPlusOneTypes;

  /**
   * Builds a request with every field null; Java requires each final field to be assigned in every
   * constructor, hence the explicit null assignments.
   */
  public RideRequest() {
    riderId = null;
    origin = null;
    destination = null;
    passengers = null;
    sensorLocation = null;
    openingTimeslotTs = null;
    closingTimeslotTs = null;
    mPlusOneTypes = null;
  }

  @JsonProperty("closing_timeslot_ts")
  public Long getClosingTimeslotTs() {
    return closingTimeslotTs;
  }

  @JsonProperty("destination")
  public PlaceLocation getDestination() {
    return destination;
  }

  @JsonProperty("opening_timeslot_ts")
  public Long getOpeningTimeslotTs() {
    return openingTimeslotTs;
  }

  @JsonProperty("origin")
  public PlaceLocation getOrigin() {
    return origin;
  }

  /**
   * Written under "n_passengers", not the field name; the count is an Integer, so a missing value
   * stays null rather than 0.
   */
  @JsonProperty("n_passengers")
  public Integer getPassengers() {
    return passengers;
  }

  /**
   * Repeats the field's NON_NULL and key settings on the getter; Jackson merges field and getter
   * into one property.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("plus_one_types")
  public List<PlusOneType> getPlusOneTypes() { return mPlusOneTypes; }

  @JsonProperty("rider_id")
  public Long getRiderId() {
    return riderId;
  }

  @JsonProperty("sensor_location")
  public LocationData getSensorLocation() {
    return sensorLocation;
  }

  @JsonCreator
  public RideRequest(
      @JsonProperty("rider_id") Long riderId,
      @JsonProperty("origin") PlaceLocation origin,
      @JsonProperty("destination")PlaceLocation destination,
      @JsonProperty("n_passengers") Integer passengers,
      @JsonProperty("sensor_location") LocationData sensorLocation,
      @JsonProperty("opening_timeslot_ts")Long openingTimeslotTs,
      @JsonProperty("closing_timeslot_ts")Long closingTimeslotTs,
      @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes) {
    this.riderId = riderId;
    this.origin = origin;
    this.destination = destination;
    this.passengers = passengers;
    this.sensorLocation = sensorLocation;
    this.openingTimeslotTs = openingTimeslotTs;
    this.closingTimeslotTs = closingTimeslotTs;
    this.mPlusOneTypes = plusOneTypes;
  }
}
