/*
 * Carries a payment provider's client data for one payment step: provider type, provider-specific
 * data, the action to take, a purchase id, an amount and a payment method type, on top of the
 * city-scoped fields. Every value is set once in the constructor, read back by the annotated
 * getters and summarised by toString.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.frontend.entity.action.PaymentAction;

public class PaymentClientDataRequest extends CityRequest2
{
    private PaymentProviderType mPaymentProvider;
    private PaymentProviderClientData mProviderClientData;
    private PaymentAction mPaymentAction;
    private String mPurchaseId;
    /**
     * The amount travels as a String, so whatever text the caller passed, such as "12.50", is sent
     * unchanged with no numeric parsing here.
     */
    private String mAmount;
    private PaymentMethodType mPaymentMethodType;

    public PaymentClientDataRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("client_details") ClientDetails clientDetails,
                                    @JsonProperty("payment_provider") PaymentProviderType paymentProvider,
                                    @JsonProperty("client_data") PaymentProviderClientData data,
                                    @JsonProperty("payment_action") PaymentAction payemntAction,
                                    @JsonProperty("purchase_id") String purchaseId,
                                    @JsonProperty("amount") String Amount,
                                    @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType)
    {
        super(whosAsking, cityId, clientDetails);
        mPaymentProvider = paymentProvider;
        mProviderClientData = data;
        mPaymentAction = payemntAction;
        mPurchaseId = purchaseId;
        mAmount = Amount;
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("amount")
    public String getAmount()
    {
        return mAmount;
    }

    @JsonProperty("payment_action")
    public PaymentAction getPaymentAction()
    {
        return mPaymentAction;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType()
    {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProvider()
    {
        return mPaymentProvider;
    }

    @JsonProperty("client_data")
    public PaymentProviderClientData getProviderClientData()
    {
        return mProviderClientData;
    }

    @JsonProperty("purchase_id")
    public String getPurchaseId()
    {
        return mPurchaseId;
    }

    /**
     * Lists only this class's six fields, not the inherited credentials or city id. The two string
     * fields are wrapped in single quotes, so purchase id p1 and amount 5 print as
     * mPurchaseId='p1', mAmount='5', and a null prints as 'null'.
     */
    @Override
    public String toString()
    {
        return "PaymentClientDataReq{" +
                "mPaymentProvider=" + mPaymentProvider +
                ", mProviderClientData=" + mProviderClientData +
                ", mPaymentAction=" + mPaymentAction +
                ", mPurchaseId='" + mPurchaseId + '\'' +
                ", mAmount='" + mAmount + '\'' +
                ", mPaymentMethodType=" + mPaymentMethodType +
                '}';
    }
}
