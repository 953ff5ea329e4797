/*
 * Holds the result of a ride proposal: a single Proposal, a list of RideProposal options, the
 * supplier, pricing and currency text, a zoom time, expense-code settings and a list of
 * unavailable providers. Jackson supplies every value through the @JsonCreator constructor. The
 * getters repeat the same keys for serialization.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.ride.model.CodeEntryHint;
import via.rider.frontend.ride.model.LabelRequirement;
import via.rider.frontend.entity.ride.Proposal;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.UnavailableProvider;

public class RideProposalResponse extends BaseResponse {

    private final List<RideProposal> proposals;
    /**
     * proposal and rideSupplier are protected, so subclasses can read them directly as well as
     * through the getters; the other fields are private.
     */
    protected final Proposal proposal;
    protected final RideSupplier rideSupplier;
    /**
     * When no pricing message is given, NON_NULL keeps "pricing_message" out of serialized output
     * rather than writing null. Unlike the other fields, this one is not final.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("pricing_message")
    private String mPricingMessage;
    private final String currencyCode;
    /**
     * This is a primitive int, so under Jackson's default settings a missing or null
     * "zoom_time_in_seconds" arrives as 0, which callers cannot tell apart from an explicit 0.
     */
    private final int zoomTimeInSeconds;
    private final LabelRequirement expenseCodeType;
    /**
     * Expense code type and details come from separate keys and are stored independently, with no
     * check that they agree.
     */
    private final CodeEntryHint expenseCodeDetails;
    private final List<UnavailableProvider> mUnavailableProviders;

    @JsonCreator
    public RideProposalResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("proposal") Proposal proposal,
                                @JsonProperty("proposals") List<RideProposal> proposals,
                                @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                                @JsonProperty("pricing_message") String pricingMessage,
                                @JsonProperty("currency_code") String currencyCode,
                                @JsonProperty("zoom_time_in_seconds") int zoomTimeInSeconds,
                                @JsonProperty("expense_code_type") LabelRequirement expenseCodeType,
                                @JsonProperty("expense_code_details") CodeEntryHint expenseCodeDetails,
                                @JsonProperty("unavailable_providers") List<UnavailableProvider> unavailableProviders) {
        super(uuid);

        this.proposals = proposals;
        this.proposal = proposal;
        this.rideSupplier = rideSupplier;
        this.mPricingMessage = pricingMessage;
        this.currencyCode = currencyCode;
        this.zoomTimeInSeconds = zoomTimeInSeconds;
        this.expenseCodeType = expenseCodeType;
        this.expenseCodeDetails = expenseCodeDetails;
        this.mUnavailableProviders = unavailableProviders;
    }

    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return currencyCode;
    }

    @JsonProperty("expense_code_details")
    public CodeEntryHint getExpenseCodeDetails() {
        return expenseCodeDetails;
    }

    @JsonProperty("expense_code_type")
    public LabelRequirement getExpenseCodeType() {
        return expenseCodeType;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("proposals")
    public List<RideProposal> getProposals() {
        return proposals;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("unavailable_providers")
    @Nullable
    public List<UnavailableProvider> getUnavailableProviders() {
        return mUnavailableProviders;
    }

    @JsonProperty("zoom_time_in_seconds")
    public int getZoomTimeInSeconds() {
        return zoomTimeInSeconds;
    }
}
