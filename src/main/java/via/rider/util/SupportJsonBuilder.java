package via.rider.util;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.logging.ViaLogger;

/**
 * JSON texts for support and passenger-count analytics.
 */
public class SupportJsonBuilder {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportJsonBuilder.class);

    /**
     * The passenger count of each type, as [{"id": 1, "title": "Adult", "count": 2}, ...]; a null
     * list gives "[]", and null is returned only when the JSON cannot be built.
     */
    @Nullable
    public static String toPassengersCountJson(@Nullable List<PlusOneType> types) {
        JSONArray array = new JSONArray();
        // A null list and an empty list both give "[]".
        if (types != null) {
            // The try wraps the whole loop, so one failing item discards the list and null is
            // returned, never a partial array.
            try {
                for (PlusOneType type : types) {
                    JSONObject item = new JSONObject();
                    item.put("id", type.getId());
                    // With org.json, putting a null value removes the key, so a null title leaves
                    // "title" out.
                    item.put("title", type.getTitle());
                    item.put("count", type.getCurrentPassengersCount());
                    array.put(item);
                }
            } catch (JSONException e) {
                logger.error("toPassengersCountJson failed", e);
                return null;
            }
        }
        return array.toString();
    }

    /**
     * The support action the rider tapped, as {"action": "contact_support", "action_id": ..., "item_title": ...}.
     */
    public static String contactSupportJson(SupportAction action) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "contact_support");
            json.put("action_id", action.getActionId());
            // A null id or title leaves its key out.
            json.put("item_title", action.getItemTitle());
        } catch (JSONException e) {
            // On failure the keys put so far are still returned, never null.
            logger.error("contactSupportJson failed", e);
        }
        return json.toString();
    }
}
