/*
 * ETA data for one stop read from JSON: the stop's PlaceSuggestion, eta and completion times,
 * description texts and a walking distance. The annotated constructor fills nine final fields, and
 * each getter writes its value back under the same key, so the keys in the constructor and the
 * getters must stay matched.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.geo.PlaceSuggestion;

/**
 * POJO that holds eta information.
 *
 */
public class StopEta implements Serializable {
    private final PlaceSuggestion location;
    /**
     * eta_ts and time_to_completion are Double wrappers, so missing values stay null; they are
     * passed on as received, with no unit conversion here.
     */
    private final Double etaTime;
    private final Double timeToCompletion;
    private final String etaDescription;
    /**
     * Only this field has a NON_NULL rule, so a null internal eta drops the internal_eta_ts key,
     * while other nulls follow the mapper's default.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long mInternalEta;
    /**
     * Holds the list passed in without copying it, so the getter hands out that same instance.
     */
    private final List<String> etaDescriptionList;
    private final String descriptionPrefix;
    private final String walkingDistanceDescription;
    /**
     * A primitive int: with Jackson's default settings a missing walking_distance_in_meters
     * becomes 0, which cannot be told apart from a real zero.
     */
    private final int walkingDistanceInMeters;

    @JsonProperty("description_prefix")
    public String getDescriptionPrefix() {
      return descriptionPrefix;
    }

    @JsonProperty("eta_description")
    public String getEtaDescription() {
      return etaDescription;
    }

    @JsonProperty("eta_description_list")
    public List<String> getEtaDescriptionList() {
      return etaDescriptionList;
    }

    @JsonProperty("eta_ts")
    public Double getEtaTime() {
        return etaTime;
    }

    @JsonProperty("internal_eta_ts")
    public Long getInternalEta() {
        return mInternalEta;
    }

    @JsonProperty("location")
    public PlaceSuggestion getLocation() {
        return location;
    }

    @JsonProperty("time_to_completion")
    public Double getTimeToCompletion() {
      return timeToCompletion;
    }

  @JsonProperty("walking_distance_description")
  public String getWalkingDistanceDescription() {
    return walkingDistanceDescription;
  }

  @JsonProperty("walking_distance_in_meters")
  public int getWalkingDistanceInMeters() {
    return walkingDistanceInMeters;
  }

  @JsonCreator
    public StopEta(
        @JsonProperty("location") PlaceSuggestion location,
        @JsonProperty("eta_ts") Double etaTime,
        @JsonProperty("time_to_completion") Double timeToCompletion,
        @JsonProperty("eta_description") String etaDescription,
        @JsonProperty("internal_eta_ts") Long eta,
        @JsonProperty("eta_description_list") List<String> etaDescriptionList,
        @JsonProperty("description_prefix") String descriptionPrefix,
        @JsonProperty("walking_distance_description") String walkingDistanceDescription,
        @JsonProperty("walking_distance_in_meters") int walkingDistanceInMeters) {
        this.location = location;
        this.etaTime = etaTime;
        this.timeToCompletion = timeToCompletion;
        this.etaDescription = etaDescription;
        // The parameter named eta fills mInternalEta and comes from internal_eta_ts, not from
        // eta_ts.
        this.mInternalEta = eta;
        this.etaDescriptionList = etaDescriptionList;
        this.descriptionPrefix = descriptionPrefix;
        this.walkingDistanceDescription = walkingDistanceDescription;
        this.walkingDistanceInMeters = walkingDistanceInMeters;
    }
}
