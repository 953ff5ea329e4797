/*
 * Maps the JSON keys header, body and action onto nullable fields, with action nesting a
 * type-and-text object.
 */
package via.rider.frontend.ride.model

import com.fasterxml.jackson.annotation.JsonProperty

data class UnavailableProvider(
    @JsonProperty("header")
    val header: String?,
    @JsonProperty("body")
    val body: String?,
    @JsonProperty("action")
    val action: UnavailableProvidersAction?
)
