/*
 * Reads the settings for adding passengers: a title, the label of the confirm button, a cap on the
 * total number of passengers and a list of PlusOneType entries. Jackson builds it through the
 * annotated constructor, passing the uuid to BaseResponse, and the getters give the same JSON
 * names back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.account.PlusOneType;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Passenger types the rider may add and the limits on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PassengersConfig extends BaseResponse {
    private String title;
    private String confirmationButtonTitle;
    /**
     * Primitive int, so a reply without maximum_total_passengers_count yields 0 under Jackson's
     * default settings instead of null.
     */
    private int maximumTotalPassengersCount;
    /**
     * A list despite the singular key plus_one_type; null, not empty, when the key is absent.
     */
    private List<PlusOneType> plusOneType;

    @JsonCreator
    public PassengersConfig(@JsonProperty("uuid") String uuid,
                            @JsonProperty("title") String title,
                            @JsonProperty("confirmation_button_title") String confirmationButtonTitle,
                            @JsonProperty("maximum_total_passengers_count") int maximumTotalPassengersCount,
                            @JsonProperty("plus_one_type") List<PlusOneType> plusOneType) {
        super(uuid);
        this.title = title;
        this.confirmationButtonTitle = confirmationButtonTitle;
        this.maximumTotalPassengersCount = maximumTotalPassengersCount;
        this.plusOneType = plusOneType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("confirmation_button_title")
    public String getConfirmationButtonTitle() {
        return confirmationButtonTitle;
    }

    @JsonProperty("maximum_total_passengers_count")
    public int getMaximumTotalPassengersCount() {
        return maximumTotalPassengersCount;
    }

    @JsonProperty("plus_one_type")
    public List<PlusOneType> getPlusOneType() {
        return plusOneType;
    }
}
