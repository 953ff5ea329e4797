/*
 * Event properties for the manual code log, holding the controller's ride_id; a missing id becomes
 * the text "null".
 */
package via.rider.controllers;

import java.util.HashMap;

class ManualCodeProperties extends HashMap<String, String> {
    final AcceptedProposalController controller;

    ManualCodeProperties(AcceptedProposalController controller) {
        this.controller = controller;
        put("ride_id", String.valueOf(controller.getRideIdString()));
    }
}
