/*
 * Builds a user-preference analytics event named wav_toggle with two parameters, is_wav and
 * is_promo. Each flag is stored as "Yes" or "No" in the parameter map the superclass provides.
 */
package via.rider.analytics.preference;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class WavToggleEvent extends RiderAnalyticsEvent {


    public WavToggleEvent(boolean isWav, boolean isPromo) {
        super();
        // The superclass owns this map, so these entries are added to it in place after super()
        // has run.
        HashMap<String, String> params = getParameters();
        params.put("is_wav", (isWav ? "Yes" : "No"));
        params.put("is_promo", (isPromo ? "Yes" : "No"));
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }

    @Override
    public String getName() {
        return "wav_toggle";
    }
}
