/*
 * Feedback for one ride, mapped to and from JSON: the ride, rider, driver and van ids, a ride
 * rating and a driver rating, free-text comments and a list of label ids. Values are set only in
 * the constructor, and each getter writes its value back under the matching key.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This class is used as a ride feedback model.
 *
 */
public class RideFeedback {

  /**
   * Unlike the other fields, ride_id has no NON_NULL rule of its own, so whether a null ride_id
   * appears in the output depends only on the mapper's default inclusion.
   */
  private Long rideId;

  /**
   * Each NON_NULL field from here on is left out of the JSON when null; e.g. ride id 5 and ride
   * rating 4 with the rest null produce only the ride_id and ride_rating keys.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("rider_id")
  private Long riderId;


  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("driver_id")
  private Long driverId;

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("van_id")
  private Long vanId;

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("ride_rating")
  private Integer rideRating;

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("driver_rating")
  private Integer driverRating;

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("comments")
  private String comments;

  /**
   * Holds the caller's own list instance; an empty list is not null, so it is still written as [].
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("label_ids")
  private List<Integer> mLabelIds;

  @JsonCreator
  public RideFeedback(@JsonProperty("ride_id") Long rideId,
                      @JsonProperty("rider_id") Long riderId,
                      @JsonProperty("driver_id") Long driverId,
                      @JsonProperty("van_id") Long vanId,
                      @JsonProperty("ride_rating") Integer rideRating,
                      @JsonProperty("driver_rating") Integer driverRating,
                      @JsonProperty("comments") String comments,
                      @JsonProperty("label_ids") List<Integer> labelIds) {
    this.rideId = rideId;
    this.riderId = riderId;
    this.driverId = driverId;
    this.vanId = vanId;
    this.rideRating = rideRating;
    this.driverRating = driverRating;
    this.comments = comments;
    this.mLabelIds = labelIds;
  }

  @JsonProperty("comments")
  public String getComments() {
    return comments;
  }

  @JsonProperty("driver_id")
  public Long getDriverId() {
    return driverId;
  }

  @JsonProperty("driver_rating")
  public Integer getDriverRating() {
    return driverRating;
  }

  @JsonProperty("label_ids")
  public List<Integer> getLabelIds() {
    return mLabelIds;
  }

  @JsonProperty("ride_id")
  public Long getRideId() {
    return rideId;
  }

  @JsonProperty("ride_rating")
  public Integer getRideRating() {
    return rideRating;
  }

  @JsonProperty("rider_id")
  public Long getRiderId() {
    return riderId;
  }

  @JsonProperty("van_id")
  public Long getVanId() {
    return vanId;
  }
}
