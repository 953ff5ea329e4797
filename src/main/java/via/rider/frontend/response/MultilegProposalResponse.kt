/*
 * Holds the server's answer to a multi-leg route request, mapped by Jackson from snake_case JSON
 * keys to camelCase properties. All fields are declared nullable, so callers must handle each one
 * being null.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.model.route.CallToAction
import via.rider.frontend.model.route.MultiLeg
import via.rider.frontend.model.route.MultiLegHeader as RideTimeHeader
import via.rider.infra.frontend.response.BaseResponse

/**
 * The uuid is also passed up to BaseResponse. The scheduled, ETA and duration headers share one
 * header type, imported under the name RideTimeHeader.
 */
data class MultilegProposalResponse(
        @JsonProperty("uuid")
        val uuid: String?,
        @JsonProperty("request_id")
        val requestId: String?,
        @JsonProperty("scheduled_header")
        val scheduledHeader: RideTimeHeader?,
        @JsonProperty("eta_header")
        val etadHeader: RideTimeHeader?,
        @JsonProperty("duration_header")
        val durationHeader: RideTimeHeader?,
        @JsonProperty("requested_pickup_title")
        val requestedPickupTitle: String?,
        @JsonProperty("requested_dropoff_title")
        val requestedDropoffTitle: String?,
        @JsonProperty("call_to_action")
        val callToAction: CallToAction?,
        @JsonProperty("legs")
        val legs: List<MultiLeg>?
): BaseResponse(uuid)
