/*
 * Maps a deep-link page name to the activity it opens and builds the launch Intent. matchesUri
 * tests whether a URI targets a page, resolveActivity picks the activity class, and buildIntent
 * wraps it in an Intent with page-specific extras. The billing, ride credit and pass pages resolve
 * only when resolveBilling allows them, and the inbox and next-journeys pages only when their
 * feature flags are on. Unknown or gated pages resolve to null, so buildIntent returns null too.
 * The static helpers read query parameters and the referring link from link data.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.MyNextJourneysActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.SpreadTheLoveActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.AccountResponseRepository;

public class DeepLinkRouter {

    /**
     * Shared by resolveBilling to log the billing flag before and after it is corrected.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(DeepLinkRouter.class);

    public static final String NEXT_JOURNEYS_PAGE = "next_journeys_page";
    public static final String ZOPIM_CHAT_PAGE = "zopim_chat_page";
    public static final String FAVORITES_PAGE = "favorites_page";
    public static final String NOTIFICATIONS_PAGE = "notifications_center";
    public static final String PROFILE_PAGE = "profile_page";
    public static final String HISTORY_PAGE = "history_page";
    public static final String FREE_RIDES_PAGE = "free_rides_page";
    private static final String BILLING_PAGE = "billing_page";
    private static final String RIDE_CREDIT_PAGE = "ride_credit_page";
    public static final String VIA_PASS = "viapass_page";
    private static final String HELP_PAGE = "help_center";
    public static final String PROMO_CODE_PAGE = "promo_code_page";

    public static boolean matchesUri(Uri data, String pageName) {
        return data != null && ((!TextUtils.isEmpty(data.getPath()) && data.getPath().contains(pageName)) ||
                (!TextUtils.isEmpty(data.getAuthority()) && data.getAuthority().equalsIgnoreCase(pageName)));
    }

    /**
     * Returns null when resolveActivity gives no class for the page, so callers must check the
     * result before starting it.
     */
    public Intent buildIntent(@NonNull Context context, @NonNull String page, @Nullable String promoCode,
                              @Nullable String purchaseSubscriptionId, String campaign, boolean hasBilling,
                              boolean notificationInboxFeatureOn, boolean nextJourneysFeatureOn) {
        Intent intent = null;
        Class<?> className = resolveActivity(page, hasBilling, notificationInboxFeatureOn, nextJourneysFeatureOn);
        if (className != null) {
            intent = new Intent(context, className);
            // A switch on a String throws NullPointerException for null, so page must be non-null;
            // only the promo-code and pass pages add extras of their own.
            switch (page) {
                case PROMO_CODE_PAGE:
                    if (!TextUtils.isEmpty(promoCode)) {
                        intent.putExtra("promo_code", promoCode);
                    }
                    break;
                case VIA_PASS:
                    // The pass page always gets this flag, while the subscription id and campaign
                    // extras are added only when they are non-empty.
                    intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", true);
                    if (!TextUtils.isEmpty(purchaseSubscriptionId)) {
                        intent.putExtra("purchase_subscription_id", purchaseSubscriptionId);
                    }
                    if (!TextUtils.isEmpty(campaign)) {
                        intent.putExtra("~campaign", campaign);
                    }
                    break;
            }
            // Every resolved intent carries the page name, whatever extras were added above.
            intent.putExtra("page", page);
        }
        return intent;
    }

    /**
     * Each gated page returns null rather than a fallback screen when its condition fails; any
     * page name not listed also returns null.
     */
    @Nullable
    protected Class<?> resolveActivity(String page, boolean hasBilling, boolean notificationInboxFeatureOn,
                                       boolean nextJourneysFeatureOn) {
        switch (page) {
            case BILLING_PAGE:
                // resolveBilling may read the stored account response, so even a false hasBilling
                // can open the billing screens.
                return resolveBilling(hasBilling) ? EditCreditCardActivity.class : null;
            case RIDE_CREDIT_PAGE:
                return resolveBilling(hasBilling) ? RideCreditActivity.class : null;
            case VIA_PASS:
                return resolveBilling(hasBilling) ? ViaPassActivity.class : null;
            case NOTIFICATIONS_PAGE:
                return notificationInboxFeatureOn ? InboxActivity.class : null;
            case NEXT_JOURNEYS_PAGE:
                return nextJourneysFeatureOn ? MyNextJourneysActivity.class : null;
            case ZOPIM_CHAT_PAGE:
                return ZopimChatActivity.class;
            case HELP_PAGE:
                return SupportCenterActivity.class;
            case FAVORITES_PAGE:
                return FavoritesActivity.class;
            case HISTORY_PAGE:
                return HistoryActivity.class;
            case PROFILE_PAGE:
                return ProfileActivity.class;
            case PROMO_CODE_PAGE:
                return PromoCodesActivity.class;
            case FREE_RIDES_PAGE:
                return SpreadTheLoveActivity.class;
        }
        return null;
    }

    public static String getQueryParam(@NonNull Uri data, @NonNull String queryParam) {
        // An empty parameter name gives "", while a name that is absent from the URI gives
        // whatever Uri.getQueryParameter returns for a missing key, which is null.
        return data != null && !TextUtils.isEmpty(queryParam) ? data.getQueryParameter(queryParam) : "";
    }

    /**
     * "~referring_link" wins over "link" when both keys exist; null params or neither key give "".
     */
    public static String getReferringLink(@Nullable JSONObject referringParams2) {
        if (referringParams2 != null) {
            if (referringParams2.has("~referring_link")) {
                return referringParams2.optString("~referring_link", "");
            }
            if (referringParams2.has("link")) {
                return referringParams2.optString("link", "");
            }
        }
        return "";
    }

    /**
     * A true input is returned as is; a false input becomes true when the stored account's billing
     * type is anything other than RequirementLevel.NONE, and stays false when that chain cannot be
     * resolved.
     */
    public static boolean resolveBilling(boolean hasBilling) {
        logger.info("Deeplink: with billing before correction: " + hasBilling);
        if (!hasBilling) {
            // A new AccountResponseRepository is created on each call that reaches this branch.
            hasBilling = ObjectUtils.resolve(
                    () -> !RequirementLevel.NONE.equals(
                            new AccountResponseRepository(ViaRiderApplication.getInstance()).getAccountResponse().getRiderAccount().getAccountBalance().getBillingType())
            ).orElse(hasBilling);
        }
        logger.info("Deeplink: with billing after correction: " + hasBilling);
        return hasBilling;
    }
}
