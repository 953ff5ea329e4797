/*
 * Maps a page type string to its SocialFollow subclass, and returns null with a logged warning for
 * any other type.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.share.PageInfo;
import via.rider.infra.logging.ViaLogger;

/**
 * Creates a {@link SocialFollow} action based on the input configuration
 */
public class SocialFollowFactory {
    protected static final ViaLogger LOG = ViaLogger.getLogger(ShareOptionFactory.class);

    @Nullable
    public static SocialFollow createFollowAction(PageInfo item) {
        SocialFollow result;
        // Matching is exact and case-sensitive, so "instagram" returns null. A null type makes the
        // String switch throw NullPointerException.
        switch (item.getType()){
            case "Twitter":
                result = new SocialFollow.TwitterFollow(item);
                break;
            case "Facebook":
                result = new SocialFollow.FacebookFollow(item);
                break;
            case "Instagram":
                result = new SocialFollow.InstagramFollow(item);
                break;
            default:
                result = null;
                LOG.warning("Social Implementation Missing for Type: " + item.getType());
                break;
        }

        return result;
    }
}
