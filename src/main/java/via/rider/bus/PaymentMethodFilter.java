/*
 * A shared instance with pass-through methods: withOptions returns the same instance for chaining,
 * mapMethods returns the given map unchanged, and onTimeslotSelected does nothing.
 */
package via.rider.bus;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.response.TimeslotsResponse;

public final class PaymentMethodFilter {
    private static PaymentMethodFilter instance;
    private PaymentMethodFilter(){

    }


    /**
     * The instance is created on the first call; the private constructor means this is the only
     * way to obtain one.
     */
    public static PaymentMethodFilter getInstance() {

        if(instance ==null){
            instance = new PaymentMethodFilter();
        }

        return instance;
    }

    public void filterPaymentMethods(List<PaymentMethodOption> optionsList){
        List paymentMethodTypes = (List) Observable.fromIterable(optionsList).map(PaymentMethodOption::getPaymentMethodType).toList().blockingGet();
    }

    public PaymentMethodFilter withOptions(SuggestedProposalPresenter suggestedProposalPresenter){

        return this;
    }

    public Map<Integer, ServicePolygon> mapMethods(Map<Integer, ServicePolygon> methodServices){

        return methodServices;
    }

    public void onTimeslotSelected(TimeslotsResponse response) {

    }
}
