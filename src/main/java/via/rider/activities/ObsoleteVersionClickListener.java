/*
 * Handles the button on the obsolete-version popup. It makes the sign-up next button clickable
 * again, logs a navigation event whose action attribute is "Store link", and then opens the app's
 * own store listing.
 */
package via.rider.activities;

import android.content.DialogInterface;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.analytics.EventsLogger;
import via.rider.util.EmailIntentBuilder;

class ObsoleteVersionClickListener implements DialogInterface.OnClickListener {
    final SignUpActivity signUpActivity;

    ObsoleteVersionClickListener(SignUpActivity signUpActivity) {
        this.signUpActivity = signUpActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button comes from the sign-up activity passed in, so a return from the store finds
        // it usable.
        signUpActivity.nextButton.setClickable(true);

        HashMap<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("action", "Store link");
        EventsLogger.logCustomProperty("ObsoleteVersionPopup", MParticle.EventType.Navigation, eventAttributes);
        EmailIntentBuilder.openMarketForSelf(signUpActivity);
    }
}
