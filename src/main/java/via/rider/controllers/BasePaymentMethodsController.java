/*
 * Base presenter for overlays that list payment methods: subclasses supply a view that is both a
 * map overlay and a payment overlay, and this class maps loading, enabled and account-result
 * changes onto it. updatePaymentView fills the third updateViewState flag from whether a ride id
 * is stored, while setPaymentViewState passes false and showLoadingState passes fixed values.
 * Account results re-enable or disable the view and store a successful response in the
 * application's data component.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.PersonasCallback;
import via.rider.components.map.MapOverlayView;
import via.rider.components.payment.PaymentMethodsOverlay;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RideRepository;

public abstract class BasePaymentMethodsController<T extends MapOverlayView & PaymentMethodsOverlay> extends BasePresenter<T> implements PersonasCallback {
    private static final ViaLogger LOG = ViaLogger.getLogger(BasePaymentMethodsController.class);

    private final RideRepository rideRepository;

    public BasePaymentMethodsController(T view) {
        super(view);
        // Built once from the view's context and read on each updatePaymentView call.
        rideRepository = new RideRepository(view.getContext());
    }

    public void showLoadingState(boolean isLoading) {
        // Only the enabled state depends on isLoading; the view state flags are the same either
        // way.
        getView().setViewEnabled(!isLoading);
        getView().updateViewState(true, false, true, true, false);
    }

    public void setLoading(boolean isLoading) {
        getView().setLoading(isLoading);
    }

    public void setViewEnabled(boolean isEnabled){
        getView().setViewEnabled(isEnabled);
    }

    public void clearPaymentView(){
        getView().clear();
    }

    public void updatePaymentView(boolean paymentFront, boolean paymentBack, boolean isPayButtonsContainer) {
        getView().setViewEnabled(true);
        getView().updateViewState(true, paymentFront, rideRepository.getRideId().isPresent(), paymentBack, isPayButtonsContainer);
    }

    public void setPaymentViewState(boolean paymentFront, boolean paymentBack, boolean isPayButtonsContainer) {
        getView().setViewEnabled(true);
        getView().updateViewState(true, paymentFront, false, paymentBack, isPayButtonsContainer);
    }

    public boolean isViewEnabled(){
        return getView().isViewEnabled();
    }

    @Override
    public void onLoaded(AccountResponse accountResponse) {
        // Ends loading, enables the view and stores the response in the application's data
        // component for other readers.
        LOG.debug ("PROFILES, onGetAccountResponse, BasePaymentMethodsController");
        setLoading(false);
        getView().setViewEnabled(true);

        ViaRiderApplication.getInstance().getDataComponent().setAccountResponse(accountResponse);
    }

    @Override
    public void onAccountFailure(APIError error){
        // The view stays disabled until a later account success enables it.
        LOG.debug ("PROFILES, onGetAccountError, BasePaymentMethodsController");
        setLoading(false);
        getView().setViewEnabled(false);
    }

    public void showPaymentMethods  (){
        getView().showPaymentMethods();
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener){
        getView().setProfileSelectionClickListener(listener);
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener){
        getView().setPaymentMethodClickListener(listener);
    }

}
