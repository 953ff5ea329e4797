/*
 * Maps a content type string to its ShareOption subclass, and returns null with a logged warning
 * for any other type.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.share.ShareContent2;
import via.rider.infra.logging.ViaLogger;

/**
 * Creates a {@link ShareOption} action based on the input configuration
 */
public class ShareOptionFactory {
    protected static final ViaLogger LOG = ViaLogger.getLogger(ShareOptionFactory.class);

    @Nullable
    public static ShareOption createShareOption(ShareContent2 item) {
        ShareOption result;
        // Matching is exact and case-sensitive, so "twitter" returns null. A null type makes the
        // String switch throw NullPointerException.
        switch (item.getType()){
            case "Twitter":
                result = new ShareOption.TwitterShare(item);
                break;
            case "Facebook":
                result = new ShareOption.FacebookShare(item);
                break;
            case "Whatsapp":
                result = new ShareOption.WhatsappShare(item);
                break;
            case "Email":
                result = new ShareOption.EmailShare(item);
                break;
            case "Native":
                result = new ShareOption.NativeShare(item);
                break;
            case "SMS":
                result = new ShareOption.SmsShare(item);
                break;
            default:
                result = null;
                LOG.warning("Social Implementation Missing for Type: " + item.getType());
                break;
        }

        return result;
    }
}
