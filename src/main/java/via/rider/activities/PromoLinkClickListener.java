/*
 * Dialog button handler that opens the promo links of one promo-code response through the activity
 * held by the response listener, then finishes that activity.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.frontend.response.PromoCodeResponse;

class PromoLinkClickListener implements DialogInterface.OnClickListener {

    final PromoCodesActivity.UsePromoCodeResponseListener responseListener;
    final PromoCodeResponse promoCodeResponse;

    PromoLinkClickListener(PromoCodesActivity.UsePromoCodeResponseListener responseListener, PromoCodeResponse promoCodeResponse) {
        this.responseListener = responseListener;
        this.promoCodeResponse = promoCodeResponse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        responseListener.activity.openPromoLinks(promoCodeResponse);
        responseListener.activity.finish();
    }
}
