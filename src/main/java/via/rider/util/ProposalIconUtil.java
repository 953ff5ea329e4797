/*
 * Maps proposal icon names to drawables looked up by name at runtime, adding the ic_proposal_
 * prefix and, for the selected variant, a _selected suffix; zero means none was found.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.Locale;

import via.rider.components.icon.DrawableIcon;
import via.rider.components.icon.Icon;

public final class ProposalIconUtil {

    @DrawableRes
    public static int getIconResId(Context context, String proposalIconName) {
        // Names are lowercased before lookup, so "Shared" with its prefix resolves as
        // "ic_proposal_shared". getIdentifier returns 0 when no drawable has that name.
        return TextUtils.isEmpty(proposalIconName) ? 0 :
                context.getResources().getIdentifier(proposalIconName.toLowerCase(Locale.ENGLISH),
                "drawable", context.getPackageName());
    }

    @Nullable
    public static Icon getProposalIcon(Context context, String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return null;
        }

        iconName = "ic_proposal_" + iconName; //The icon name with prefix!
        int resId = getIconResId(context, iconName);

        return resId != 0 ? new DrawableIcon(resId) : null;
    }

    @DrawableRes
    public static int getSelectedIconResId(Context context, String iconName) {
        return TextUtils.isEmpty(iconName) ? 0
                : getIconResId(context, "ic_proposal_" + iconName + "_selected");
    }
}
