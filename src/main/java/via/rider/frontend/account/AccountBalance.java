/*
 * Holds a rider's account balance as read from JSON through the annotated creator. It keeps a
 * numeric balance and a numeric ride credit, several pre-formatted strings beside them, and
 * auto-refill and billing-type values. Every field is final and set only in the constructor, so an
 * instance never changes once built. Each getter carries the same key its creator parameter reads,
 * so writing the object back out produces the same JSON keys.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.billing.RequirementLevel;

public class AccountBalance implements Serializable {

    /**
     * Boxed rather than primitive, so a key missing from the JSON leaves this null instead of 0,
     * and callers must check it before unboxing.
     */
    private final Integer balance;
    private final String balanceAsString;
    private final Double balanceRideCredit;
    private final String balanceRideCreditLeft;
    private final Boolean doAutoRefill;
    private final String multiCurrencyStr;
    private final String balanceWithoutPassAsString;
    /**
     * Unlike its neighbours this field keeps the m prefix, but it is still read and written under
     * billing_type.
     */
    private final RequirementLevel mBillingType;

    @JsonCreator
    public AccountBalance(@JsonProperty("balance") Integer balance,
                   @JsonProperty("balance_ride_credit") Double balanceRideCredit,
                   @JsonProperty("balance_str") String balanceAsString,
                   @JsonProperty("balance_ride_credit_left_str") String balanceRideCreditLeft,
                   @JsonProperty("do_auto_refill") Boolean doAutoRefill,
                   @JsonProperty("multiple_currency_str") String multiCurrencyStr,
                   @JsonProperty("balance_without_subscription_str") String balanceWithoutPassAsString,
                   @JsonProperty("billing_type") RequirementLevel billingType) {
        this.balance = balance;
        this.balanceRideCredit = balanceRideCredit;
        this.balanceAsString = balanceAsString;
        this.balanceRideCreditLeft = balanceRideCreditLeft;
        this.doAutoRefill = doAutoRefill;
        this.multiCurrencyStr = multiCurrencyStr;
        this.balanceWithoutPassAsString = balanceWithoutPassAsString;
        mBillingType = billingType;
    }

    @JsonProperty("balance")
    public Integer getBalance() {
        return balance;
    }

    @JsonProperty("balance_str")
    public String getBalanceAsString() {
        return balanceAsString;
    }

    @JsonProperty("balance_ride_credit")
    public Double getBalanceRideCredit() {
        return balanceRideCredit;
    }

    @JsonProperty("balance_ride_credit_left_str")
    public String getBalanceRideCreditLeft() {
        return balanceRideCreditLeft;
    }

    @JsonProperty("balance_without_subscription_str")
    public String getBalanceWithoutPassAsString() {
        return balanceWithoutPassAsString;
    }

    @JsonProperty("billing_type")
    public RequirementLevel getBillingType() {
        return mBillingType;
    }

    @JsonProperty("do_auto_refill")
    public Boolean getDoAutoRefill() {
        return doAutoRefill;
    }

    /**
     * The method name differs from the key, and the annotation, not the method name, decides the
     * JSON property, so renaming this method leaves multiple_currency_str intact.
     */
    @JsonProperty("multiple_currency_str")
    public String getMultiCurrencyMessage() {
        return multiCurrencyStr;
    }
}
