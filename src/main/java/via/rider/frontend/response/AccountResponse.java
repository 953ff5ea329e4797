/*
 * Jackson builds this account snapshot through the @JsonCreator constructor, from the JSON key
 * named on each parameter, and ignores keys it does not know. Most fields cannot change after
 * that. The rider account and personas have setters, though, so code holding the object can
 * replace them in place. The class implements Serializable, so every object it holds must also be
 * serializable for Java serialization of it to succeed.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.account.WavSettings;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.frontend.model.menu.MenuEntryInfo;
import via.rider.frontend.model.persona.Personas;
import via.rider.frontend.model.purchase.BuyRidesInfo;
import via.rider.frontend.model.purchase.CreditPurchaseOption;
import via.rider.infra.frontend.response.BaseResponse;
import java.io.Serializable;

/**
 * The signed-in rider's account, personas and purchase options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountResponse extends BaseResponse implements Serializable {
    private RiderAccountInfo riderAccount;
    private Personas personas;
    private WavSettings wavInfo;
    private MenuEntryInfo promoCodeInfo;
    private MenuEntryInfo buySubscriptionInfo;
    private BuyRidesInfo buyRidesInfo;
    /**
     * Both option lists keep the references Jackson built, with no copy made, and stay null when
     * their keys are absent.
     */
    private List<CreditPurchaseOption> creditPurchaseOptions;
    private List<SubscriptionOption> subscriptionPurchaseOptions;
    /**
     * Filled from the rider_service_flag key, not a key named after the field. As a primitive int
     * it reads as 0 when the key is absent.
     */
    private int serverProvider;
    /**
     * Also a primitive, so a missing key and an explicit 0 cannot be told apart.
     */
    private int waiveSurchargeThreshold;
    private String message;

    @JsonCreator
    public AccountResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("account") RiderAccountInfo riderAccount,
                           @JsonProperty("personas") Personas personas,
                           @JsonProperty("wav_info") WavSettings wavInfo,
                           @JsonProperty("promo_code_info") MenuEntryInfo promoCodeInfo,
                           @JsonProperty("buy_subscription_info") MenuEntryInfo buySubscriptionInfo,
                           @JsonProperty("buy_rides_info") BuyRidesInfo buyRidesInfo,
                           @JsonProperty("credit_purchase_options") List<CreditPurchaseOption> creditPurchaseOptions,
                           @JsonProperty("subscription_purchase_options") List<SubscriptionOption> subscriptionPurchaseOptions,
                           @JsonProperty("rider_service_flag") int serverProvider,
                           @JsonProperty("waive_surcharge_threshold") int waiveSurchargeThreshold,
                           @JsonProperty("message") String message) {
        // uuid is handed to BaseResponse, and every other parameter is stored unchanged.
        super(uuid);
        this.riderAccount = riderAccount;
        this.personas = personas;
        this.wavInfo = wavInfo;
        this.promoCodeInfo = promoCodeInfo;
        this.buySubscriptionInfo = buySubscriptionInfo;
        this.buyRidesInfo = buyRidesInfo;
        this.creditPurchaseOptions = creditPurchaseOptions;
        this.subscriptionPurchaseOptions = subscriptionPurchaseOptions;
        this.serverProvider = serverProvider;
        this.waiveSurchargeThreshold = waiveSurchargeThreshold;
        this.message = message;
    }

    @JsonProperty("account")
    public RiderAccountInfo getRiderAccount() {
        return riderAccount;
    }

    /**
     * Replaces the account after construction, and the getter then returns the new value. A null
     * is accepted.
     */
    public void setRiderAccount(RiderAccountInfo riderAccount) {
        this.riderAccount = riderAccount;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }

    /**
     * Like setRiderAccount, stores the given personas as they are, null included.
     */
    public void setPersonas(Personas personas) {
        this.personas = personas;
    }

    @JsonProperty("wav_info")
    public WavSettings getWavInfo() {
        return wavInfo;
    }

    @JsonProperty("promo_code_info")
    public MenuEntryInfo getPromoCodeInfo() {
        return promoCodeInfo;
    }

    @JsonProperty("buy_subscription_info")
    public MenuEntryInfo getBuySubscriptionInfo() {
        return buySubscriptionInfo;
    }

    @JsonProperty("buy_rides_info")
    public BuyRidesInfo getBuyRidesInfo() {
        return buyRidesInfo;
    }

    @JsonProperty("credit_purchase_options")
    public List<CreditPurchaseOption> getCreditPurchaseOptions() {
        return creditPurchaseOptions;
    }

    @JsonProperty("subscription_purchase_options")
    public List<SubscriptionOption> getSubscriptionPurchaseOptions() {
        return subscriptionPurchaseOptions;
    }

    /**
     * Named getServerProvider but serialised under rider_service_flag. The annotation keeps that
     * JSON key even if the getter is renamed.
     */
    @JsonProperty("rider_service_flag")
    public int getServerProvider() {
        return serverProvider;
    }

    /**
     * Number of finished rides after which the surcharge is waived; 0 when there is none.
     */
    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return waiveSurchargeThreshold;
    }

    /**
     * A message for the rider about the account, or null when there is none.
     */
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
