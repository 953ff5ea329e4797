/*
 * Gathers a rider's account state as read from JSON: the profile form, the AccountBalance, the
 * activation and auto-renew flags, a referral code, the active subscription, stored payment
 * methods and the email verification state. The profile, balance, flags and referral code are
 * final. Only the email verification state has a setter, so it is the one value updated in place.
 * The nested AccountBalance is built by its own JSON creator before it is passed into this one.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.subscription.ActiveSubscription;
import via.rider.frontend.model.verification.EmailVerificationState;

/**
 * Rider account details
 */
public class RiderAccountInfo implements Serializable {

    private final ProfileForm riderProfile;
    private final AccountBalance accountBalance;
    /**
     * Boxed Boolean, so an absent activated key gives null, and unboxing it in a condition without
     * a null check throws a NullPointerException.
     */
    private final Boolean activated;
    private final String referralCode;
    private final Boolean autoRenewSubscription;
    private ActiveSubscription activeSubscription;
    /**
     * The getter hands back this stored list itself, so changes a caller makes to it are visible
     * through this object.
     */
    private List<StoredPaymentMethod> mPaymentMethodDetails;
    private EmailVerificationState emailVerificationState;

    @JsonCreator
    public RiderAccountInfo(@JsonProperty("rider_profile") ProfileForm riderProfile,
                     @JsonProperty("account_balance") AccountBalance accountBalance,
                     @JsonProperty("activated") Boolean activated,
                     @JsonProperty("referral_code") String referralCode,
                     @JsonProperty("auto_renew_subscription") Boolean autoRenewSubscription,
                     @JsonProperty("active_subscription") ActiveSubscription activeSubscription,
                     @JsonProperty("payment_methods_details") List<StoredPaymentMethod> paymentMethodDetails,
                     @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState) {
        this.riderProfile = riderProfile;
        this.accountBalance = accountBalance;
        this.activated = activated;
        this.referralCode = referralCode;
        this.autoRenewSubscription = autoRenewSubscription;
        this.activeSubscription = activeSubscription;
        mPaymentMethodDetails = paymentMethodDetails;
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    @JsonProperty("activated")
    public Boolean getActivated() {
        return activated;
    }

    @JsonProperty("active_subscription")
    public ActiveSubscription getActiveSubscription() {
        return activeSubscription;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }

    @JsonProperty("payment_methods_details")
    public List<StoredPaymentMethod> getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("referral_code")
    public String getReferralCode() {
        return referralCode;
    }

    @JsonProperty("rider_profile")
    public ProfileForm getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("auto_renew_subscription")
    public Boolean isAutoRenewSubscription() {
        return autoRenewSubscription;
    }

    /**
     * Replaces the stored verification state, and the next serialization writes the new value
     * under email_verification_state while the other fields keep their creator values.
     */
    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }
}
