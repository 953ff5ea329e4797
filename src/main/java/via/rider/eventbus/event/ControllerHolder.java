/*
 * Wraps a PickupDropoffPresenter.PickupState so it can travel as an event; the final reference is
 * returned unchanged.
 */
package via.rider.eventbus.event;

import via.rider.controllers.PickupDropoffPresenter;

public class ControllerHolder {

    final PickupDropoffPresenter.PickupState controller;

    public ControllerHolder(PickupDropoffPresenter.PickupState controller) {
        this.controller = controller;
    }

    public PickupDropoffPresenter.PickupState getController() {
        return controller;
    }

}
