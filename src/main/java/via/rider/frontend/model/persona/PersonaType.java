/*
 * Maps each persona kind to an Android string resource id and a drawable resource id.
 * SELF_BUSINESS and CORPORATE_BUSINESS are built with the same title and icon, so these getters
 * return equal ids for both.
 */
package via.rider.frontend.model.persona;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import dc.micro_transit.R;

/**
 * Kind of rider profile (persona), with its name and icons.
 */
public enum PersonaType {
    PERSONAL(R.string.profile_personal_title, R.drawable.ic_proposal_personal_profile_ic),
    SELF_BUSINESS(R.string.profile_business_title, R.drawable.ic_proposal_business_profile_ic),
    CORPORATE_BUSINESS(R.string.profile_business_title, R.drawable.ic_proposal_business_profile_ic);

    @StringRes
    private final int textId;
    @DrawableRes
    private final int iconId;

    PersonaType(@StringRes int textId, @DrawableRes int iconId) {
        this.textId = textId;
        this.iconId = iconId;
    }

    @StringRes
    public int getTextId() {
        return textId;
    }

    @DrawableRes
    public int getToolbarIconId() {
        return iconId;
    }

    /**
     * Returns the same iconId as getToolbarIconId, so both places get one drawable per kind.
     */
    @DrawableRes
    public int getPrimaryStatesIconId() {
        return iconId;
    }
}
