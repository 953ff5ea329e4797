/*
 * Pairs a nullable numeric timestamp with a nullable timezone string, both read from JSON.
 */
package via.rider.frontend.model.route

import com.fasterxml.jackson.annotation.JsonProperty

data class TimeAndZone(
    @JsonProperty("timestamp")
    val timestamp: Long?,
    @JsonProperty("timezone")
    val timezone: String?
)
