/*
 * Event properties for the QR contact support log, holding the controller's ride_id; a missing id
 * becomes the text "null".
 */
package via.rider.controllers;

import java.util.HashMap;

class ContactSupportProperties extends HashMap<String, String> {
    final AcceptedProposalController controller;

    ContactSupportProperties(AcceptedProposalController controller) {
        this.controller = controller;
        put("ride_id", String.valueOf(controller.getRideIdString()));
    }
}
