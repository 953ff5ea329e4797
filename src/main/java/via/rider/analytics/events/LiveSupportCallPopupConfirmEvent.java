package via.rider.analytics.events;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

/**
 * Navigation event sent when the live support call popup is confirmed.
 */
public class LiveSupportCallPopupConfirmEvent  extends RiderAnalyticsEvent {

    /**
     * Report when the user confirms the live support call popup.
     *
     * @param phase The trip phase
     * @param status The trip state
     * @param phoneNumber phone number
     */
    public LiveSupportCallPopupConfirmEvent(@NonNull String phase,
                                            @NonNull String status,
                                            @NonNull String phoneNumber) {
        // All three values are annotated NonNull and are stored as given.
        getParameters().put("phase", phase);
        getParameters().put("status", status);
        getParameters().put("phone_number", phoneNumber);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "live_support_call_popup_confirm";
    }
}
