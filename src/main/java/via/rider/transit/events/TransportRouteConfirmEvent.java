/*
 * Builds a transaction-type analytics event for confirming a public transport route. It logs URL
 * validity, the proposal id, the number of legs and an optional confirm text.
 */
package via.rider.transit.events;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class TransportRouteConfirmEvent extends RiderAnalyticsEvent {
    public TransportRouteConfirmEvent(boolean valid, String proposalId, int legsSize, @Nullable String confirmText) {
        super();
        getParameters().putAll(new HashMap<String, String>() {{
            // Booleans are logged as "true" or "false" through String.valueOf, not as "Yes" or
            // "No".
            put("url_valid", String.valueOf(valid));
            put("proposal_id", proposalId);
            put("legs_number", String.valueOf(legsSize));
            // A null confirmText is stored as a null value, which HashMap accepts.
            put("confirm_text",confirmText);
        }});
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "public_transportation_route_confirm";
    }
}
