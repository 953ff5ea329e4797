/*
 * Image button that takes its id, icon and content description from a SocialFollow, and on a tap
 * opens that page from the given activity.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.activities.ViaRiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.social.SocialFollow;

/**
 * Icon button in the support centre's follow-us bar that opens one social page.
 */
public class FollowUsButton extends AppCompatImageView {

    private static final ViaLogger logger = ViaLogger.getLogger(FollowUsButton.class);

    public FollowUsButton(Context context) {
        this(context, null);
    }

    public FollowUsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(final ViaRiderActivity activity, final SocialFollow socialFollow) {
        // The id comes from the SocialFollow, so each bound button carries the id that its item
        // defines.
        setId(socialFollow.getViewId());
        setImageResource(socialFollow.getIconRes());
        setContentDescription(socialFollow.getName());
        setOnClickListener(v -> {
            // Any failure while opening the page, errors included, is logged and swallowed, so a
            // tap cannot bring down the screen.
            try {
                socialFollow.openPage(activity);
            } catch (Throwable t) {
                logger.error("Could not open " + socialFollow.getName() + " page", t);
            }
        });
    }
}
