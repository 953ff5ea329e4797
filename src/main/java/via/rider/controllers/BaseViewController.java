package via.rider.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import via.rider.ViaRiderApplication;

/**
 * Base of the classes that drive one view of the map screen: holds the view and posts events on
 * the application's event bus.
 */
public abstract class BaseViewController<V extends View> extends EventBusController {

    private final V view;

    protected BaseViewController(@NonNull V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    protected Context getContext() {
        // This may not be an activity's context; BasePresenter.getActivityContext covers that
        // case.
        return view.getContext();
    }

    protected Resources getResources() {
        return view.getResources();
    }

    protected void postEvent(Object event) {
        // Events go through the application instance's service component rather than a bus held by
        // this controller.
        ViaRiderApplication.getInstance().getServiceComponent().post(event);
    }

    /**
     * Puts the view back in its initial state; subclasses add their own views.
     */
    public void resetViews() {
    }
}
