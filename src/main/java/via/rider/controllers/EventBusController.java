/*
 * Registers with the application's service event bus only when a subclass overrides
 * shouldRegisterEventBus to return true; otherwise both register and unregister do nothing.
 */
package via.rider.controllers;

import via.rider.ViaRiderApplication;

public class EventBusController {
    /**
     * Read by both register and unregister, so a subclass should answer the same way for both
     * calls.
     */
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    public void registerEventBus() {
        if (shouldRegisterEventBus())
            ViaRiderApplication.getInstance().getServiceComponent().register(this);
    }

    public void unregisterEventBus() {
        if (shouldRegisterEventBus())
            ViaRiderApplication.getInstance().getServiceComponent().unregister(this);
    }
}
