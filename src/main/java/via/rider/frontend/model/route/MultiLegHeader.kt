/*
 * Holds a nullable label, time with zone, and text, each bound to its JSON key.
 */
package via.rider.frontend.model.route

import com.fasterxml.jackson.annotation.JsonProperty

data class MultiLegHeader(
    @JsonProperty("label")
    val label: String?,
    @JsonProperty("time")
    val time: TimeAndZone?,
    @JsonProperty("text")
    val text: String?
)
