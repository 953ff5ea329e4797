/*
 * Shows a breakdown of a trip price: a base price, an optional distance charge, extra passengers,
 * and one of a promotion row, a peak or night surcharge row or a plain base price row, plus a
 * total. The quote supplies the base price, currency, pricing type and price change. The caller
 * supplies miles, passenger count and passenger cost through setters. Those setters must run
 * before the dialog is first shown, since onCreate binds the views and calls updateViews once,
 * reading the fields at that moment. The close icon dismisses the dialog through dismissIfShowing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.ride.pricing.PricingType;
import via.rider.frontend.response.PricingResponse;
import via.rider.infra.dialog.BaseDialog;

/**
 * Dialog showing pricing and travel info details.
 */
public class PricingInfoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Fields used to build the trip price breakdown; the base price comes from the quote, the other
     * costs default to 0 until their setters are called.
     */
    private Activity activity;
    private CustomTextView basePriceCostView, distanceCostView;
    private CustomTextView total;
    private CustomTextView passengersCostView;
    private CustomTextView typeView;
    private CustomTextView typeCostView;
    private CustomTextView distanceView;
    private CustomTextView passengersView;
    private CustomTextView promoCostView;
    private ImageView passengersIcon;
    private LinearLayout peakNightLayout;
    private LinearLayout promoLayout;
    private LinearLayout passengersLayout;
    private LinearLayout basePriceLayout;
    private LinearLayout distanceLayout;
    private ImageView closeButton;

    private PricingResponse quote;
    private float passengersCost = 0F, totalCost = 0F;
    private double milesDriven;
    private int passengerCount = 0;
    private float distanceCost = 0F;
    /**
     * The quote's base price, in dollars, for the base price row.
     */
    private float basePriceCostWithoutDistances = 0f;

    /**
     * Constructor
     *
     * @param activity the activity
     * @param quote    the actual cost and other dimensions for showing the breakdown of the trip
     */
    public PricingInfoDialog(Activity activity, PricingResponse quote) {
        // The quote must carry a scheme. Its base price in cents is converted to dollars once
        // here, so 250 cents becomes 2.5.
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.quote = quote;
        basePriceCostWithoutDistances = quote.getScheme().getBasePriceCents() / 100F;
    }

    /**
     * Sets the tracked miles for showing distance dimensions
     *
     * @param milesDriven the tracked miles
     */
    public void setMilesDriven(double milesDriven) {
        // Used only to label the distance row, which appears only when distanceCost is above zero.
        this.milesDriven = milesDriven;
    }

    public void setPassengersCount(int passengersCount) {
        // A count above 1 shows the passengers row, and counts 2 to 4 also pick a matching icon.
        this.passengerCount = passengersCount;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is wired to this listener, so any other id falls through without
        // effect.
        switch (v.getId()) {
            case R.id.ivCloseDialog:
                dismissIfShowing();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pricing_info_dialog);

        // Window.setStatusBarColor exists from API 21 (Lollipop) on, so older devices keep their
        // default status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }

        passengersLayout = (LinearLayout) findViewById(R.id.passengers_ll);
        peakNightLayout = (LinearLayout) findViewById(R.id.ll_peak_night_info);
        promoLayout = (LinearLayout) findViewById(R.id.ll_promote_info);
        basePriceLayout = (LinearLayout) findViewById(R.id.ll_base_price_info);
        distanceLayout = (LinearLayout) findViewById(R.id.ll_distance_info);
        passengersIcon = (ImageView) findViewById(R.id.iv_additional_passengers);
        closeButton = (ImageView) findViewById(R.id.ivCloseDialog);
        total = (CustomTextView) findViewById(R.id.tv_pricing_info_total);

        typeView = (CustomTextView) findViewById(R.id.tv_pricing_info_type);
        typeCostView = (CustomTextView) findViewById(R.id.tv_pricing_info_type_cost);
        distanceView = (CustomTextView) findViewById(R.id.tv_pricingi_info_distance);
        distanceCostView = (CustomTextView) findViewById(R.id.tv_pricingi_info_distance_cost);

        passengersView = (CustomTextView) findViewById(R.id.tv_prcing_info_passengers);
        passengersCostView = (CustomTextView) findViewById(R.id.tv_prcing_info_passengers_cost);
        promoCostView = (CustomTextView) findViewById(R.id.tv_prcing_info_promo_cost);
        basePriceCostView = (CustomTextView) findViewById(R.id.tv_base_price_info_cost);

        // Every view must be bound before this call, since updateViews dereferences each of them.
        updateViews();
    }


    /**
     * Updates all views
     */
    private void updateViews() {

        closeButton.setOnClickListener(this);

        // The distance row keeps its inflated visibility unless a positive distance cost is
        // present. A cost of 0 leaves it as the layout defines it.
        if (distanceCost > 0F) {
            distanceView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_miles, milesDriven));
            distanceCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, distanceCost, quote.getCurrency()));
            distanceLayout.setVisibility(View.VISIBLE);
        }

        // total and passengers; a promotion lowers the base price and an increase raises it
        totalCost = basePriceCostWithoutDistances + distanceCost + passengersCost
                + ("decrease".equalsIgnoreCase(quote.getScheme().getPriceChangeType()) ? -1 : 1) * quote.getScheme().getPriceChangeCents() / 100F;
        // Worked example: a base of 500 cents gives 5.0, passengersCost is 2.0 and distance is 0.
        // A "decrease" of 150 cents subtracts 1.5, so the total is 5.5. Any other price change
        // type, including null, adds the change instead.
        total.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_total,
                totalCost, quote.getCurrency()));


        // The passenger cost is written even when the row is hidden below, so the text is ready
        // whatever the count.
        passengersCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost,
                passengersCost, quote.getCurrency()));

        passengersView.setText(ViaRiderApplication.getInstance().getString(
                R.string.pricing_view_riders,
                passengerCount));

        // Counts 2, 3 and 4 map to icons 1, 2 and 3. Any other count keeps the icon from the
        // layout.
        switch (passengerCount) {
            case 2:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_1);
                break;
            case 3:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_2);
                break;

            case 4:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_3);
                break;
            default:
        }

        // A count of 0 or 1 hides the passengers row.
        passengersLayout.setVisibility(passengerCount > 1 ? View.VISIBLE : View.GONE);

        // Same cents-to-dollars conversion used for the total. Each row below shows the amount
        // without a sign.
        float priceChangeInDollars = quote.getScheme().getPriceChangeCents() / 100F;
        // The quote's pricing type is resolved through the PricingType enum and compared below
        // against PEAK and NIGHT.
        PricingType pricingType = PricingType.NA.getPricingType(quote.getPricingType());
        // promotions
        if (quote.getScheme().getPriceChangeType().equalsIgnoreCase("decrease")) {
            // promotion type
            promoCostView.setText(String.format(getContext().getString(R.string.promo_cost), ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost,
                    priceChangeInDollars, quote.getCurrency())));
            promoLayout.setVisibility(View.VISIBLE);
        }// peak and night
        else {
            // The surcharge row needs both an "increase" change and a PEAK or NIGHT type. An
            // increase under any other pricing type falls to the base price row, which lists the
            // base price alone while the total above still includes the increase.
            if (quote.getScheme().getPriceChangeType().equalsIgnoreCase("increase")
                    && (pricingType == PricingType.PEAK || pricingType == PricingType.NIGHT)) {
                typeCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost,
                        priceChangeInDollars, quote.getCurrency()));
                String typeText = pricingType.getText();
                typeView.setText(typeText);
                peakNightLayout.setVisibility(View.VISIBLE);
            } else {
                basePriceLayout.setVisibility(View.VISIBLE);
                basePriceCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost,
                        basePriceCostWithoutDistances, quote.getCurrency()));
            }
        }
    }

    /**
     * Sets actual pricing for passengers
     *
     * @param passengersCost the passengers cost
     */
    public void setPassengersCost(float passengersCost) {
        // Read only in updateViews, both for the passengers row and for the total, so it must be
        // set before the dialog is shown.
        this.passengersCost = passengersCost;
    }

    /**
     * Dismisses this dialog if it is currently show, does nothing if not showing.
     */
    public void dismissIfShowing() {
        // Skips dismissing when the activity is null or finishing, or when the dialog isn't
        // showing, so repeated calls or calls after the activity closes do nothing.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
