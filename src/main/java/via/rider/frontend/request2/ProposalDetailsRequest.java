/*
 * Sends the details tied to one ride proposal: its id, an optional ride supplier, optional payment
 * nonce details, and an expense code and note, together with the common city request fields. The
 * Jackson creator and the getters use the same snake_case keys for every value. The ride supplier
 * and nonce details are left out of the output when they are null.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.ride.model.RideSupplier;

public class ProposalDetailsRequest extends CityRequest2 {

    private final Long proposalId;
    /**
     * NON_NULL on this field carries over to the "ride_supplier" property exposed by the getter,
     * so a null supplier produces no key.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final RideSupplier rideSupplier;

    /**
     * Field and getter both carry "nonce_details" with NON_NULL, so they form one property that is
     * omitted whenever no nonce was given to the constructor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentNonce mNonceDetails = null;

    /**
     * The expense code and note are plain strings taken from "expense_code" and "expense_note" and
     * returned unchanged.
     */
    private final String expenseCode;
    private final String expenseNote;

    @JsonCreator
    public ProposalDetailsRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("proposal_id") Long proposalId,
                                  @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                                  @JsonProperty("client_details") ClientDetails clientDetails,
                                  @JsonProperty("nonce_details") PaymentNonce nonceDetails,
                                  @JsonProperty("expense_code") String expenseCode,
                                  @JsonProperty("expense_note") String expenseNote) {
        super(credentials, cityId, clientDetails);
        this.proposalId = proposalId;
        this.rideSupplier = rideSupplier;
        this.mNonceDetails = nonceDetails;
        this.expenseCode = expenseCode;
        this.expenseNote = expenseNote;
    }

    @JsonProperty("expense_code")
    public String getExpenseCode() {
        return expenseCode;
    }

    @JsonProperty("expense_note")
    public String getExpenseNote() {
        return expenseNote;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentNonce getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
