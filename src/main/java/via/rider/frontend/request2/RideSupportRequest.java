/*
 * Carries a ride request with a pricing scheme id, a primitive second-proposal flag, optional
 * Boolean support flags and a map sent as "ab_tests", on top of the common city request fields.
 * The constructor stores the arguments unchanged and fills a supported-features list that no
 * argument supplies. Null optional flags and a null map are left out of the output. Two getters
 * add constant true values under "sandbox" and "support_flex".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.ride.model.RideRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RideSupportRequest extends CityRequest2 {


    private final RideRequest rideRequest;
    private final Long pricingSchemeId;
    /**
     * This is a primitive boolean, so when Jackson builds the object, a missing
     * "second_proposal_support" key becomes false, and the value is never dropped for being null.
     */
    private final boolean secondProposalSupport;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean supportMultipleProposals;

    /**
     * Values are typed as unknown objects, so any JSON value may appear in the map, and the map is
     * kept by reference as passed.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ab_tests")
    private final Map<String, ? extends Object> mABValues;

    /**
     * Each optional flag from here on is named identically on field and getter, so Jackson joins
     * them into one property and NON_NULL omits the key when the caller passed null. For example,
     * a null supportViaExpress leaves out "support_via_express", while false is still written.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_shared_taxi")
    private final Boolean supportSharedTaxi;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_via_express")
    private final Boolean supportViaExpress;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_announcement")
    private final Boolean supportAnnouncement;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_via_private")
    private final Boolean supportViaPrivate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_mandatory_expense")
    private final Boolean supportMandatoryExpense;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_public_transport")
    private final Boolean supportPublicTransport;

    /**
     * This list is not among the creator parameters; the constructor fills it with a single
     * "MULTI_LEG" entry.
     */
    @JsonProperty("supported_features")
    private List<String> supportedFeatures;

    @JsonCreator
    public RideSupportRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                              @JsonProperty("city_id") Long cityId,
                              @JsonProperty("ride_request") RideRequest rideRequest,
                              @JsonProperty("pricing_scheme_id") Long id,
                              @JsonProperty("client_details") ClientDetails clientDetails,
                              @JsonProperty("second_proposal_support") boolean secondProposalSupport,
                              @JsonProperty("support_multiple_proposals") Boolean supportMultipleProposals,
                              @JsonProperty("ab_tests") Map<String, ? extends Object> abValues,
                              @JsonProperty("support_shared_taxi") Boolean supportSharedTaxi,
                              @JsonProperty("support_via_express") Boolean supportViaExpress,
                              @JsonProperty("support_announcement") Boolean supportAnnouncement,
                              @JsonProperty("support_via_private") Boolean supportViaPrivate,
                              @JsonProperty("support_mandatory_expense") Boolean supportMandatoryExpense,
                              @JsonProperty("support_public_transport") Boolean supportPublicTransport) {
        super(credentials, cityId, clientDetails);
        this.rideRequest = rideRequest;
        pricingSchemeId = id;
        this.secondProposalSupport = secondProposalSupport;
        // A null argument stays null here, so the field's NON_NULL rule then drops
        // "support_multiple_proposals" from the output.
        this.supportMultipleProposals = supportMultipleProposals == null ? null : supportMultipleProposals;
        this.mABValues = abValues;
        this.supportSharedTaxi = supportSharedTaxi;
        this.supportViaExpress = supportViaExpress;
        this.supportAnnouncement = supportAnnouncement;
        this.supportViaPrivate = supportViaPrivate;
        this.supportMandatoryExpense = supportMandatoryExpense;
        this.supportPublicTransport = supportPublicTransport;
        // A new ArrayList is created for each instance, so adding to the list from
        // getSupportedFeatures changes only this request. A fresh request serializes
        // "supported_features": ["MULTI_LEG"].
        supportedFeatures = new ArrayList<>();
        supportedFeatures.add("MULTI_LEG");
    }

    @JsonProperty("ab_tests")
    public Map<String, ? extends Object> getABValues() {
        return mABValues;
    }

    @JsonProperty("pricing_scheme_id")
    public Long getPricingSchemeId() {
        return pricingSchemeId;
    }

    @JsonProperty("ride_request")
    public RideRequest getRideRequest() {
        return rideRequest;
    }

    @JsonProperty("support_public_transport")
    public Boolean getSupportPublicTransport() {
        return supportPublicTransport;
    }

    @JsonProperty("supported_features")
    public List<String> getSupportedFeatures() {
        return supportedFeatures;
    }

    @JsonProperty("support_announcement")
    public Boolean isAnnouncementSupported() {
        return supportAnnouncement;
    }

    @JsonProperty("support_mandatory_expense")
    public Boolean isMandatoryExpenseSupported() {
        return supportMandatoryExpense;
    }

    @JsonProperty("second_proposal_support")
    public boolean isSecondProposalSupported() {
        return secondProposalSupport;
    }

    @JsonProperty("support_shared_taxi")
    public Boolean isSharedTaxiSUpported() {
        return supportSharedTaxi;
    }

    @JsonProperty("support_multiple_proposals")
    public Boolean isSupportMultipleProposals() {
        return supportMultipleProposals;
    }

    @JsonProperty("support_via_express")
    public Boolean isViaExpressSupported() {
        return supportViaExpress;
    }

    @JsonProperty("support_via_private")
    public Boolean isViaPrivateSupported() {
        return supportViaPrivate;
    }

    /**
     * This getter is constant: every instance reports "sandbox" as true, whatever the constructor
     * arguments.
     */
    @JsonProperty("sandbox")
    public boolean getSandbox() {
        return true;
    }

    /**
     * This is likewise constant true for "support_flex"; no field backs it, so no argument changes
     * it.
     */
    @JsonProperty("support_flex")
    public boolean getSupportFlex() {
        return true;
    }
}
