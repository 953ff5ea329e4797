/*
 * Jackson maps a tipping-info reply onto the fields TippingResponse already holds: each JSON key
 * binds to one constructor argument, which is passed straight to the superclass. Keys not listed
 * are ignored instead of failing the parse. By default a missing is_pre_selected becomes false,
 * while a missing chosen_index stays null because it is an Integer.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.TipOption;

/**
 * The tipping options of a ride or proposal, asked for by id; the same content as an in-ride
 * tipping reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TippingInfoResponse extends TippingResponse {

    @JsonCreator
    public TippingInfoResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("title") String title,
                               @JsonProperty("currency") String currency,
                               @JsonProperty("tipping_objects") List<TipOption> tippingObjects,
                               @JsonProperty("manual_tipping_object") TipOption manualTippingObject,
                               @JsonProperty("is_pre_selected") boolean preSelected,
                               @JsonProperty("chosen_index") Integer chosenIndex,
                               @JsonProperty("driver_photo_url") String driverPhotoUrl) {
        super(uuid, title, currency, tippingObjects, manualTippingObject, preSelected, chosenIndex, driverPhotoUrl);
    }
}
