/*
 * Dialog click listener that finishes the activity held by the owning promo-code response
 * listener, whichever button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class PromoCodesDialogDismissListener implements DialogInterface.OnClickListener {

    final PromoCodesActivity.UsePromoCodeResponseListener owner;

    PromoCodesDialogDismissListener(PromoCodesActivity.UsePromoCodeResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
