/*
 * Reads the tip screen's data: a title, a currency, the list of preset tip options, a separate
 * manual option, a preselection flag, an optional chosen index and a driver photo address. The
 * constructor stores every value, passes the uuid to BaseResponse, and marks the manual option on
 * its way in, so readers of getManualTippingObject get it already marked.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.TipOption;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Tip options for a ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TippingResponse extends BaseResponse {
    private String title;
    private String currency;
    private List<TipOption> tippingObjects;
    private TipOption manualTippingObject;
    /**
     * Primitive, so a missing is_pre_selected reads as false under Jackson's defaults; chosenIndex
     * below is boxed and stays null instead.
     */
    private boolean preSelected;
    private Integer chosenIndex;
    private String driverPhotoUrl;

    @JsonCreator
    public TippingResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("title") String title,
                           @JsonProperty("currency") String currency,
                           @JsonProperty("tipping_objects") List<TipOption> tippingObjects,
                           @JsonProperty("manual_tipping_object") TipOption manualTippingObject,
                           @JsonProperty("is_pre_selected") boolean preSelected,
                           @JsonProperty("chosen_index") Integer chosenIndex,
                           @JsonProperty("driver_photo_url") String driverPhotoUrl) {
        super(uuid);
        this.title = title;
        this.currency = currency;
        this.tippingObjects = tippingObjects;
        this.manualTippingObject = manualTippingObject;
        // the manual option is the one whose amount the rider types
        if (manualTippingObject != null) {
            // The flag is set on the parsed object itself, the same reference the getter returns;
            // the null check covers replies that send no manual_tipping_object.
            manualTippingObject.setCustom(true);
        }
        this.preSelected = preSelected;
        this.chosenIndex = chosenIndex;
        this.driverPhotoUrl = driverPhotoUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("tipping_objects")
    public List<TipOption> getTippingObjects() {
        return tippingObjects;
    }

    @JsonProperty("manual_tipping_object")
    public TipOption getManualTippingObject() {
        return manualTippingObject;
    }

    @JsonProperty("is_pre_selected")
    public boolean isPreSelected() {
        return preSelected;
    }

    @JsonProperty("chosen_index")
    public Integer getChosenIndex() {
        return chosenIndex;
    }

    @JsonProperty("driver_photo_url")
    public String getDriverPhotoUrl() {
        return driverPhotoUrl;
    }
}
