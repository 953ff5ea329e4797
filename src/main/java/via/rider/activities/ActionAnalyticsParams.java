/*
 * Builds a string map of analytics values for one support action: its action id name, its title,
 * and its one-based position in the holder's support action list.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.model.support.action.SupportAction;
import via.rider.frontend.response.SupportActionsData;

/**
 * Analytics params for a MapActivity support action.
 */
class ActionAnalyticsParams extends HashMap<String, String> {

    final SupportAction action;
    final SupportActionsData actionsHolder;


    ActionAnalyticsParams(MapActivity activity, SupportAction action, SupportActionsData actionsHolder) {
        super();

        this.action = action;
        this.actionsHolder = actionsHolder;

        put("action_type", this.action.getActionId().name());
        put("action_title", this.action.getItemTitle());
        // The position comes from indexOf plus one, so the first action gives "1" and an action
        // missing from the list gives "0".
        put("index_in_list", String.valueOf(this.actionsHolder.getSupportActionsList().indexOf(this.action) + 1));
    }
}
