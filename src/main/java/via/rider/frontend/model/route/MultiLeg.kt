/*
 * Carries the display data for one leg: its type, a pickup time with zone, the line's icon, name
 * and colour, and several text fields.
 */
package via.rider.frontend.model.route

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every parameter defaults to null, so Kotlin callers may leave out any field, and Jackson binds
 * each field from its snake_case key.
 */
data class MultiLeg(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("pickup_time") val pickupTime: TimeAndZone? = null,
    @JsonProperty("line_icon_url") val lineIconUrl: String? = null,
    @JsonProperty("line_name") val lineName: String? = null,
    @JsonProperty("line_color") val lineColor: String? = null,
    @JsonProperty("destination_title") val destinationTitle: String? = null,
    @JsonProperty("pickup_description") val pickupDescription: String? = null,
    @JsonProperty("leg_description") val legDescription: String? = null,
    @JsonProperty("final_destination") val finalDestination: String? = null,
    @JsonProperty("leg_instructions") val legInstructions: String? = null,
    @JsonProperty("leg_sec_instructions") val legSecInstructions : String? = null
)
