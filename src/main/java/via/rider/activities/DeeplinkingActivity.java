package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import via.rider.bus.AppConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DeepLinkRouter;

/**
 * Entry point of pushes and deep links. Reads the requested page from the "page" extra or from
 * the link's Uri and opens the screen DeepLinkRouter maps it to; when the rider is not logged in
 * or the router has no screen for it, the app starts from HomeActivity with the page extras, so
 * the map can route them once the rider reaches it.
 */
public class DeeplinkingActivity extends AppCompatActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(DeeplinkingActivity.class);

    /**
     * Page names a deep-link Uri may name in its path or host.
     */
    private static final String[] PAGES = {
            DeepLinkRouter.NEXT_JOURNEYS_PAGE, DeepLinkRouter.ZOPIM_CHAT_PAGE, DeepLinkRouter.FAVORITES_PAGE,
            DeepLinkRouter.NOTIFICATIONS_PAGE, DeepLinkRouter.PROFILE_PAGE, DeepLinkRouter.HISTORY_PAGE,
            DeepLinkRouter.FREE_RIDES_PAGE, DeepLinkRouter.VIA_PASS, DeepLinkRouter.PROMO_CODE_PAGE,
            "billing_page", "ride_credit_page", "help_center"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        Uri data = source.getData();
        String page = source.getStringExtra("page");
        String promoCode = source.getStringExtra("promo_code");
        String purchaseSubscriptionId = source.getStringExtra("purchase_subscription_id");
        String campaign = source.getStringExtra("~campaign");
        // The Uri is read only when no "page" extra came; extras also win over the Uri's query
        // parameters.
        if (TextUtils.isEmpty(page) && data != null) {
            // The first name in PAGES order that the Uri matches is taken.
            for (String name : PAGES) {
                if (DeepLinkRouter.matchesUri(data, name)) {
                    page = name;
                    break;
                }
            }
            if (TextUtils.isEmpty(promoCode)) {
                promoCode = DeepLinkRouter.getQueryParam(data, "promo_code");
            }
            if (TextUtils.isEmpty(purchaseSubscriptionId)) {
                purchaseSubscriptionId = DeepLinkRouter.getQueryParam(data, "purchase_subscription_id");
            }
        }
        logger.debug("Deeplink: page = " + page + ", uri = " + data);

        Intent target = null;
        boolean loggedIn = new CredentialsRepository(this).getCredentials().isPresent();
        // Direct routing only for a logged-in rider with a page.
        if (loggedIn && !TextUtils.isEmpty(page)) {
            target = new DeepLinkRouter().buildIntent(this, page, promoCode, purchaseSubscriptionId, campaign,
                    AppConfig.AccountConfig.hasPaidBillingType(),
                    RiderConfigurationRepository.getInstance(this).isInboxEnabled(),
                    new FeatureToggleRepository(this).allowPreschedulingRides());
        }
        // Not logged in, no page, or no screen for it: start from HomeActivity with a cleared
        // task, carrying only the values that are not empty.
        if (target == null) {
            target = new Intent(this, HomeActivity.class);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(page)) {
                target.putExtra("page", page);
            }
            if (!TextUtils.isEmpty(promoCode)) {
                target.putExtra("promo_code", promoCode);
            }
            if (!TextUtils.isEmpty(purchaseSubscriptionId)) {
                target.putExtra("purchase_subscription_id", purchaseSubscriptionId);
            }
            if (!TextUtils.isEmpty(campaign)) {
                target.putExtra("~campaign", campaign);
            }
        }
        // The ride id and the push flag go to whichever screen opens.
        if (source.hasExtra("ride_id")) {
            target.putExtra("ride_id", source.getStringExtra("ride_id"));
        }
        target.putExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA",
                source.getBooleanExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", false));
        startActivity(target);
        // Finished at once, so this screen never stays in the back stack.
        finish();
    }
}
