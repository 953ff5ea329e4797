/*
 * Referral screen showing the rider's promo code and one button per sharing channel. createIntent
 * carries the promo code and a free-rides flag. onCreate shows any code it was given, then fetches
 * the share configuration; the result can supply the code, and it sets the share message and
 * builds the buttons. showPromoCode shows a code only when free rides are on and the code is
 * non-empty, so codes from the intent and from the server follow the same rule.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import java.util.List;

import via.rider.bus.ShareConfigFetcher;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.frontend.share.ShareContent2;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.SharingConfigCallback;
import via.rider.util.social.ShareOption;
import via.rider.util.social.ShareOptionFactory;

/**
 * Refer friends: shows the rider's promo code and one button per sharing channel the server
 * configures for referrals.
 */
public class SpreadTheLoveActivity extends BaseToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(SpreadTheLoveActivity.class);

    private static final String EXTRA_PROMO_CODE = "via.rider.activities.SpreadTheLoveActivity.EXTRA_PROMO_CODE";
    private static final String EXTRA_FREE_RIDES_ENABLED = "via.rider.activities.SpreadTheLoveActivity.EXTRA_FREE_RIDES_ENABLED";

    private TextView promoCodeView;
    private TextView shareMessageView;
    private LinearLayout shareOptionsContainer;
    private View progressView;

    /**
     * @param promoCode null when free rides are off; the code is then not shown.
     */
    public static Intent createIntent(Context context, @Nullable String promoCode, boolean isFreeRidesEnabled) {
        Intent intent = new Intent(context, SpreadTheLoveActivity.class);
        intent.putExtra(EXTRA_PROMO_CODE, promoCode);
        intent.putExtra(EXTRA_FREE_RIDES_ENABLED, isFreeRidesEnabled);
        return intent;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_spread_the_love;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCodeView = findViewById(R.id.tvPromoCode);
        shareMessageView = findViewById(R.id.tvShareMessage);
        shareOptionsContainer = findViewById(R.id.llShareOptions);
        progressView = findViewById(R.id.progress_layout);

        // First pass uses the caller's code; the code view is hidden when that code is null or
        // empty.
        showPromoCode(getIntent().getStringExtra(EXTRA_PROMO_CODE));

        progressView.setVisibility(View.VISIBLE);
        // Progress stays visible until either callback runs. On failure no buttons are added and
        // the message keeps its layout text.
        new ShareConfigFetcher().fetchShareConfiguration(this, getCredentials(), true, new SharingConfigCallback() {
            @Override
            public void onConfigLoaded(SharingOptionsResponse response) {
                progressView.setVisibility(View.GONE);
                // The server's code is used only when the caller gave none, so a code passed in
                // the intent wins. Example: with an empty intent code, free rides on and a server
                // code present, the server's code is shown.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_PROMO_CODE))) {
                    showPromoCode(response.getPromoCode());
                }
                shareMessageView.setText(response.getShareMessage());
                showShareOptions(response.getReferralSharingOptions());
            }

            @Override
            public void onConfigFailed(Throwable error) {
                progressView.setVisibility(View.GONE);
                logger.error("SpreadTheLove: share configuration failed", error);
            }
        });
    }

    private void showPromoCode(@Nullable String promoCode) {
        // Defaults to false when the extra is missing, so an intent without it never shows a code.
        boolean show = getIntent().getBooleanExtra(EXTRA_FREE_RIDES_ENABLED, false) && !TextUtils.isEmpty(promoCode);
        promoCodeView.setText(show ? promoCode : "");
        promoCodeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showShareOptions(@Nullable List<ShareContent2> items) {
        // Earlier buttons are removed first so a repeated load doesn't stack them; a null list
        // leaves the container empty.
        shareOptionsContainer.removeAllViews();
        if (items == null) {
            return;
        }
        for (ShareContent2 item : items) {
            ShareOption option = ShareOptionFactory.createShareOption(item);
            // Channels for which the factory returns no option get no button.
            if (option == null) {
                continue;
            }
            Button button = new Button(this);
            button.setId(option.getButtonId());
            button.setText(option.getTitleRes());
            button.setContentDescription(getString(option.getLabelRes()));
            // The relative variant puts the icon on the start side, which moves to the right in
            // right-to-left layouts.
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(option.getIconRes(), 0, 0, 0);
            button.setOnClickListener(v -> option.share(this, false));
            shareOptionsContainer.addView(button);
        }
    }
}
