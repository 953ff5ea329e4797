/*
 * Screen for entering a promo code and returning it to the caller as the result. A code passed in
 * the "promo_code" extra prefills the field and keeps Done enabled even if the field is cleared;
 * otherwise Done is enabled only while the field has text. Tapping Done returns the entered text
 * under "PromoCodeActivity.PROMOCODE.EXTRA" with RESULT_OK, hides the keyboard and finishes. The
 * toolbar title is replaced by the account's promo menu name when one is set.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.bus.AccountManager;
import via.rider.bus.AppConfig;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.infra.utils.KeyboardUtils;

public class PromoCodeActivity extends BaseToolbarActivity implements View.OnClickListener {
    private CustomEditText promoCodeEditText;
    private CustomTextView titleTextView;
    private CustomTextView doneButton;

    /**
     * True only when the launching intent has a non-empty "promo_code" extra. Both the text
     * watcher and onCreate check it.
     */
    private boolean hasPromoCodeExtra() {
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("promo_code"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbarDone) {
            final Intent data = new Intent();
            // The text may be empty here when a prefilled code was cleared, since Done stays
            // enabled in that case.
            data.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", promoCodeEditText.getText().toString());
            setResult(RESULT_OK, data);
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCodeEditText = findViewById(R.id.promo_code_et);
        doneButton = findViewById(R.id.toolbarDone);
        doneButton.setOnClickListener(this);

        // On API 16 and below, the field's content description is set explicitly for TalkBack.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            promoCodeEditText.setContentDescription(getResources().getString(R.string.talkback_promo_code));
        }

        promoCodeEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Need to enable the button also if promoCode received in the intent.
				boolean enable = !(TextUtils.isEmpty(s) && !hasPromoCodeExtra());
				doneButton.setEnabled(enable);
				// The TalkBack description is updated together with the enabled state so that the
				// two always match.
				doneButton.setContentDescription(getString(enable ? R.string.talkback_promo_code_btn_enabled :
						R.string.talkback_promo_code_btn_disabled));
			}
		});

        if(toolbar != null) {
            titleTextView = (CustomTextView) toolbar.findViewById(R.id.tvScreenTitle);
            AccountManager accountManager = ViaRiderApplication.getInstance().getDataComponent();
            if (!TextUtils.isEmpty(accountManager.getPromoMenuName())) {
                titleTextView.setText(accountManager.getPromoMenuName());
            }
        }

        // setText fires the watcher registered above, and setSelection then puts the cursor after
        // the prefilled code.
        if (hasPromoCodeExtra()) {
            final String promoCode = getIntent().getStringExtra("promo_code");
            promoCodeEditText.setText(promoCode);
            promoCodeEditText.setSelection(promoCode.length());
            doneButton.setEnabled(true);
        }

        // The footer image is shown only when the profile config asks for it.
        findViewById(R.id.ivBottom).setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.promo_code_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

}
