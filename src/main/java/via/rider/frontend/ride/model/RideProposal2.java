/*
 * A ride offer built from JSON: a proposal id and uuid, the full RideInfo being offered, issue,
 * expiry and time-to-expiry values, plus display flags, a label and a type. The flags follow three
 * null policies. Primitives default to false, isNew and isSharedTaxiBeta turn a null Boolean into
 * false, and isHighWay passes null through. Getters write the same snake_case keys back, except
 * the uuid getter, which has no explicit key.
 */
package via.rider.frontend.ride.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideProposal2 {

    /**
     * Protected fields can be read directly by subclasses and same-package classes; the private
     * ones are reachable only through getters.
     */
    protected final Long proposalId;
    private final String mProposalUUID;
    protected final RideInfo rideInfo;
    /**
     * Issue, expiry and time-to-expiry values are stored separately as received; nothing here
     * computes one from the others or checks that they agree.
     */
    protected final Double issueTime;
    protected final Double expiryTime;
    protected final Double timeToExpiry;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final Boolean isSharedTaxiBeta;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final Boolean isNew;
    /**
     * The field and getter share the is_highway key, so the NON_NULL rule applies to this property
     * and a null value is left out of JSON output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_highway")
    protected final Boolean isHighWay;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final String mDescriptionLabel;
    /**
     * Primitive flags; with Jackson's default settings, an absent key gives false.
     */
    private final boolean isLowEmission;
    private final boolean mIsQrBadgeDisplayed;
    private final String mProposalType;

    @JsonCreator
    public RideProposal2(@JsonProperty("proposal_id") Long proposalId,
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

        this.proposalId = proposalId;
        this.mProposalUUID = proposalUUID;
        this.rideInfo = rideInfo;
        this.issueTime = issueTime;
        this.expiryTime = expiryTime;
        this.timeToExpiry = timeToExpiry;
        this.isSharedTaxiBeta = isSharedTaxiBeta;
        this.isNew = isNew;
        this.isHighWay = isHighWay;
        this.mDescriptionLabel = descriptionLabel;
        this.isLowEmission = isLowEmission;
        this.mIsQrBadgeDisplayed = isQrBadgeDisplayed;
        this.mProposalType = proposalType;
    }


    @JsonProperty("description_label")
    public String getDescriptionLabel() {
        return mDescriptionLabel;
    }

    @JsonProperty("expiry_ts")
    public Double getExpiryTime() {
        return expiryTime;
    }

    @JsonProperty("issue_ts")
    public Double getIssueTime() {
        return issueTime;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("type")
    @Nullable
    public String getProposalType() {
        return mProposalType;
    }

    public String getProposalUUID() {
        return mProposalUUID;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("time_to_expiry")
    public Double getTimeToExpiry() {
        return timeToExpiry;
    }

    /**
     * Returns the boxed value unchanged, so it may be null, unlike isNew and isSharedTaxiBeta.
     */
    @JsonProperty("is_highway")
    public Boolean isHighWay() {
        return isHighWay;
    }

    @JsonProperty("is_low_emission")
    public boolean isLowEmission() {
        return isLowEmission;
    }

    @JsonProperty("is_new")
    public boolean isNew() {
        // A null or absent is_new reads as false; for example, a JSON null yields false and true
        // yields true.
        return isNew != null ? isNew : false;
    }

    @JsonProperty("is_qr_badge_displayed")
    public boolean isQrBadgeDisplayed() {
        return mIsQrBadgeDisplayed;
    }

    @JsonProperty("is_shared_taxi_beta")
    public boolean isSharedTaxiBeta() {
        // Applies the same null-to-false rule as isNew.
        return isSharedTaxiBeta != null ? isSharedTaxiBeta : false;
    }


}
