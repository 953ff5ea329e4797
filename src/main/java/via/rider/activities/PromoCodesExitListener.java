/*
 * Dialog click listener that finishes the activity of the given promo code listener, whichever
 * dialog button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class PromoCodesExitListener implements DialogInterface.OnClickListener {

    final PromoCodesActivity.UsePromoCodeResponseListener owner;

    PromoCodesExitListener(PromoCodesActivity.UsePromoCodeResponseListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.activity.finish();
    }
}
