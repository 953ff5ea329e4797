package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.components.icon.DrawableProposalIcon;
import via.rider.components.icon.ProposalIcon;

public class ProposalIconUtils {

    /**
     * The icon drawn for a custom proposal type, "ic_proposal_" + type lower-cased; null when the
     * type is empty or no such drawable exists.
     */
    @Nullable
    public static ProposalIcon getCustomProposalIcon(Context context, @Nullable String proposalType) {
        // A null or empty type gives no icon and skips the lookup.
        if (TextUtils.isEmpty(proposalType)) {
            return null;
        }
        int resId = ProposalIconUtil.getIconResId(context, "ic_proposal_" + proposalType);
        // 0 means no drawable was found, since Android never uses 0 as a resource id.
        return resId != 0 ? new DrawableProposalIcon(resId) : null;
    }
}
