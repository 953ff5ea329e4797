/*
 * Builds StateListDrawable icons whose image follows a view's selected or enabled state: payment
 * card brand icons and the pickup and dropoff pins. createCardIcon loads a CardBrand's two
 * drawable resources and wires them through createSelectedStateDrawable. createPrimaryIcon and
 * createSecondaryIcon take their pin resources from AppConfig.PickupDropoffConfig and switch on
 * the enabled state. Each factory that takes a Context returns null when it is null.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import dc.micro_transit.R;

import java.io.Serializable;

import via.rider.bus.AppConfig;

public class CardIconUtils {

    /**
     * The dark resource becomes the selected image and the light one the deselected image. Both
     * are first loaded as VectorDrawableCompat; if that throws Resources.NotFoundException, the
     * same two ids are loaded again through ResourcesCompat, and an exception from that second
     * attempt propagates. cardBrand must be non-null whenever context is.
     */
    public static StateListDrawable createCardIcon(Context context, CardBrand cardBrand) {
        StateListDrawable cardIcon = null;
        if (context != null) {
            try {
                VectorDrawableCompat enabledIcon = VectorDrawableCompat.create(context.getResources(), cardBrand.getDarkIconRes(), context.getTheme());
                VectorDrawableCompat disabledIcon = VectorDrawableCompat.create(context.getResources(), cardBrand.getLightIconRes(), context.getTheme());
                cardIcon = CardIconUtils.createSelectedStateDrawable(enabledIcon, disabledIcon);
            } catch (Resources.NotFoundException nfe) {
                Drawable enabledIcon = ResourcesCompat.getDrawable(context.getResources(), cardBrand.getDarkIconRes(), context.getTheme());
                Drawable disabledIcon = ResourcesCompat.getDrawable(context.getResources(), cardBrand.getLightIconRes(), context.getTheme());
                cardIcon = CardIconUtils.createSelectedStateDrawable(enabledIcon, disabledIcon);
            }
        }
        return cardIcon;
    }

    /**
     * StateListDrawable uses the first entry whose state spec matches, so order matters: selected,
     * then not selected, then an empty spec that matches any state.
     */
    public static StateListDrawable createSelectedStateDrawable(Drawable selectedDrawable, Drawable deselectedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, deselectedDrawable);
        stateListDrawable.addState(new int[]{}, selectedDrawable);
        return stateListDrawable;
    }

    /**
     * Enabled shows the set-pickup pin and disabled shows the Ooz pin. Unlike
     * createEnabledStateDrawable there is no empty-spec entry, and unlike createCardIcon there is
     * no ResourcesCompat fallback.
     */
    public static StateListDrawable createPrimaryIcon(Context context) {
        StateListDrawable primaryIcon = null;
        if (context != null) {
            VectorDrawableCompat enabledIcon = VectorDrawableCompat.create(context.getResources(), AppConfig.PickupDropoffConfig.getSetPickupIconResId(), context.getTheme());
            VectorDrawableCompat disabledIcon = VectorDrawableCompat.create(context.getResources(), AppConfig.PickupDropoffConfig.getOozPinIconResId(), context.getTheme());

            primaryIcon = new StateListDrawable();

            primaryIcon.addState(new int[]{android.R.attr.state_enabled}, enabledIcon);
            primaryIcon.addState(new int[]{-android.R.attr.state_enabled}, disabledIcon);
        }
        return primaryIcon;
    }

    /**
     * Same three-entry pattern as createSelectedStateDrawable, keyed on the enabled state, with
     * the enabled image also used as the catch-all.
     */
    public static StateListDrawable createEnabledStateDrawable(Drawable enabledDrawable, Drawable disabledDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        stateListDrawable.addState(new int[]{}, enabledDrawable);
        return stateListDrawable;
    }

    /**
     * Same as createPrimaryIcon but with the set-dropoff pin; both icons share the Ooz pin for the
     * disabled state.
     */
    public static StateListDrawable createSecondaryIcon(Context context) {
        StateListDrawable secondaryIcon = null;
        if (context != null) {
            VectorDrawableCompat enabledIcon = VectorDrawableCompat.create(context.getResources(), AppConfig.PickupDropoffConfig.getSetDropoffIconResId(), context.getTheme());
            VectorDrawableCompat disabledIcon = VectorDrawableCompat.create(context.getResources(), AppConfig.PickupDropoffConfig.getOozPinIconResId(), context.getTheme());

            secondaryIcon = new StateListDrawable();

            secondaryIcon.addState(new int[]{android.R.attr.state_enabled}, enabledIcon);
            secondaryIcon.addState(new int[]{-android.R.attr.state_enabled}, disabledIcon);
        }
        return secondaryIcon;
    }

    /**
     * Each brand pairs a dark and a light drawable id, which createCardIcon uses as the selected
     * and deselected images. GPAY, OPAL_CONNECT and APPLE_PAY give the same id twice, so their
     * icon looks the same whether selected or not.
     */
    public enum CardBrand implements Serializable {
        CORPORATE(R.drawable.ic_card_buisness_payment_method_dark, R.drawable.ic_card_buisness_payment_method_light),
        CB(R.drawable.ic_card_cb_dark, R.drawable.ic_card_cb_light),
        AMEX(R.drawable.ic_card_amex_dark, R.drawable.ic_card_amex_light),
        DISCOVER(R.drawable.ic_card_discover_dark, R.drawable.ic_card_discover_light),
        MASTER_CARD(R.drawable.ic_card_master_dark, R.drawable.ic_card_master_light),
        VISA(R.drawable.ic_card_visa_dark, R.drawable.ic_card_visa_light),
        JCB(R.drawable.ic_card_jcb_dark, R.drawable.ic_card_jcb_light),
        VENMO(R.drawable.ic_card_venmo_dark, R.drawable.ic_card_venmo_light),
        GPAY(R.drawable.ic_card_google_pay_light, R.drawable.ic_card_google_pay_light),
        PAYPAL(R.drawable.ic_card_pay_pal_dark, R.drawable.ic_card_pay_pal_light),
        OPAL_PAY(R.drawable.ic_card_opal_pay_dark, R.drawable.ic_card_opal_pay_light),
        OPAL_CONNECT(R.drawable.ic_opal_connect_large, R.drawable.ic_opal_connect_large),
        CASH(R.drawable.ic_card_cash_dark, R.drawable.ic_card_cash_light),
        VOUCHER(R.drawable.ic_card_voucher_dark, R.drawable.ic_card_voucher_light),
        APPLE_PAY(R.drawable.ic_card_apple_pay_dark, R.drawable.ic_card_apple_pay_dark),
        DEFAULT(R.drawable.ic_card_default_dark, R.drawable.ic_card_default_light),
        GENERIC(R.drawable.ic_general_payment_icon_dark, R.drawable.ic_general_payment_icon);

        @DrawableRes
        private int darkIconRes;
        @DrawableRes
        private int lightIconRes;

        CardBrand(@DrawableRes int darkIconRes, @DrawableRes int lightIconRes) {
            this.darkIconRes = darkIconRes;
            this.lightIconRes = lightIconRes;
        }

        @DrawableRes
        public int getDarkIconRes() {
            return darkIconRes;
        }

        @DrawableRes
        public int getLightIconRes() {
            return lightIconRes;
        }
    }
}
