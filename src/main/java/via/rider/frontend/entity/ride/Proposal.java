/*
 * Serves only as a Jackson entry point: the creator maps thirteen snake_case keys onto
 * RideProposal2's constructor and adds no fields or behaviour of its own.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideProposal2;

/**
 * One ride offer: its id, type, ride details and badges. The fields are those of
 * {@link RideProposal2}; this is the name the proposal replies and presenters use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Proposal extends RideProposal2 {

    /**
     * Boolean and Double parameters arrive null when their key is absent, while is_low_emission
     * and is_qr_badge_displayed are primitive and become false. The key is_highway feeds the
     * parameter isHighWay.
     */
    @JsonCreator
    public Proposal(@JsonProperty("proposal_id") Long proposalId,
                    @JsonProperty("proposal_uuid") String proposalUUID,
                    @JsonProperty("ride_info") RideInfo rideInfo,
                    @JsonProperty("issue_ts") Double issueTime,
                    @JsonProperty("expiry_ts") Double expiryTime,
                    @JsonProperty("time_to_expiry") Double timeToExpiry,
                    @JsonProperty("is_shared_taxi_beta") Boolean isSharedTaxiBeta,
                    @JsonProperty("is_new") Boolean isNew,
                    @JsonProperty("is_highway") Boolean isHighWay,
                    @JsonProperty("description_label") String descriptionLabel,
                    @JsonProperty("is_low_emission") boolean isLowEmission,
                    @JsonProperty("is_qr_badge_displayed") boolean isQrBadgeDisplayed,
                    @JsonProperty("type") String proposalType) {
        // Arguments must stay in the parent's order. Three Doubles and three Booleans sit side by
        // side, so swapping two of them would still compile but mix up the values.
        super(proposalId, proposalUUID, rideInfo, issueTime, expiryTime, timeToExpiry, isSharedTaxiBeta, isNew,
                isHighWay, descriptionLabel, isLowEmission, isQrBadgeDisplayed, proposalType);
    }
}
