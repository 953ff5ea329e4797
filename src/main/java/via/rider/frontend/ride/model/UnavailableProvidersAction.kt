/*
 * Maps JSON type and text as plain strings; the nested enum's only kind is RETRY.
 */
package via.rider.frontend.ride.model

import com.fasterxml.jackson.annotation.JsonProperty

data class UnavailableProvidersAction(
    @JsonProperty("type")
    val type: String?,
    @JsonProperty("text")
    val text: String?
)
{
    enum class ActionKind { RETRY }
}
