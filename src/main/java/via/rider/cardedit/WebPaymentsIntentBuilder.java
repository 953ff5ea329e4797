/*
 * Gathers the inputs for a web payment screen through chained setters and packs them into an
 * Intent for WebPaymentsActivity. The setters can run in any order. setActivity and setWebPage
 * must run before buildIntent, because the Intent is created from the activity and the URL and
 * title are read from the web page. Each value goes into a Bundle under a fully qualified string
 * key, and the receiving activities read it back by that key.
 */
package via.rider.cardedit;

import android.content.Intent;
import android.os.Bundle;

import via.rider.activities.ViaRiderActivity;
import via.rider.activities.WebPaymentsActivity;
import via.rider.access.ScreenName;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.response.PaymentUrl;

public class WebPaymentsIntentBuilder {
    /**
     * Used as the Context when the Intent is created, so it must be set before buildIntent.
     */
    private ViaRiderActivity activity;
    private PaymentUrl webPage;
    private boolean needToCheckSkip;
    private RequirementLevel billingType;
    /**
     * Stays 0 when setProfileId is never called, and that 0 is still written to the bundle.
     */
    private long profileId;
    private SignUpRequest riderInfo;
    private PaymentMethodInit paymentMethod;
    private StoredPaymentMethod cardToEdit;

    public WebPaymentsIntentBuilder setProfileId(long profileId) {
        this.profileId = profileId;
        return this;
    }

    public WebPaymentsIntentBuilder setWebPage(PaymentUrl webPage) {
        this.webPage = webPage;
        return this;
    }

    public WebPaymentsIntentBuilder setBillingType(RequirementLevel billingType) {
        this.billingType = billingType;
        return this;
    }

    public WebPaymentsIntentBuilder setRiderInfo(SignUpRequest riderInfo) {
        this.riderInfo = riderInfo;
        return this;
    }

    public WebPaymentsIntentBuilder setNeedToCheckSkip(boolean needToCheckSkip) {
        this.needToCheckSkip = needToCheckSkip;
        return this;
    }

    public WebPaymentsIntentBuilder setCardToEdit(StoredPaymentMethod cardToEdit) {
        this.cardToEdit = cardToEdit;
        return this;
    }

    public WebPaymentsIntentBuilder setActivity(ViaRiderActivity context) {
        this.activity = context;
        return this;
    }

    /**
     * Reads the fields at call time, so a setter called afterwards affects only Intents built
     * later. Object fields that were never set are written as null extras.
     */
    public Intent buildIntent() {
        Intent intent = new Intent(activity, WebPaymentsActivity.class);
        Bundle bundle = new Bundle();

        // A web page that was never set makes this line throw a NullPointerException.
        bundle.putString("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", this.webPage.getUrl());
        bundle.putString("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", this.webPage.getTitle());
        bundle.putLong("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_PROFILE_ID", this.profileId);
        bundle.putBoolean("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_IS_NEED_TO_CHECK_SKIP",
                this.needToCheckSkip);

        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                this.riderInfo);
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                this.riderInfo);
        bundle.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_METHOD_FOR_INIT",
                this.paymentMethod);
        bundle.putSerializable("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", this.cardToEdit);
        bundle.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_BILLING_TYPE", this.billingType);
        // Every extra is staged in one Bundle, which is then copied into the Intent in a single
        // call.
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns this so the call can sit inside a setter chain without breaking it.
     */
    public WebPaymentsIntentBuilder acceptSource(ScreenName screenName) {
        // The source screen is currently not used.
        return this;
    }
}
