/*
 * Lists the button actions an announcement can carry, each tied to the string used for it in JSON.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum AnnouncementButtonAction implements Serializable {
    /**
     * Possible actions on announcements.
     * getActionName() is also used for serialization.
     */
    OK("ok"),
    DISMISS("dismiss"),
    RESEND_EMAIL("resend_email"),
    OPEN_MAIL("open_mail"),
    OPEN_PROMO("open_promo_codes"),
    OPEN_BILLING("open_billing"),
    OPEN_SUBSCRIPTION_FORM("open_subscription_form"),
    ESTIMATE_YES("estimate_yes"),
    ESTIMATE_DISMISS("estimate_dismiss"),
    UPDATE_POSSIBLE("update_possible"),
    UPDATE_IMPOSSIBLE_REBOOK("update_impossible_rebook"),
    UPDATE_IMPOSSIBLE_DISMISS("update_impossible_dismiss"),
    BOARD_RIDE("board_ride"),
    OPEN_CAMERA_PERMISSION("open_camera_permission"),
    OPEN_URL("open_url"),
    OPEN_SSO_LOGIN("open_login_integration");

    /**
     * Wire strings do not always follow constant names: OPEN_SSO_LOGIN is "open_login_integration"
     * and OPEN_PROMO is "open_promo_codes". Renaming a constant leaves the JSON unchanged, while
     * editing a string changes it.
     */
    private String mActionName;

    AnnouncementButtonAction(String actionName) {
        mActionName = actionName;
    }

    @JsonValue
    public String getActionName() {
        return mActionName;
    }
}
