/*
 * Shows the details of one ride-history entry and offers a support flow for it. onCreate takes a
 * HistoryItem and a HistoryDetails from the intent extras and keeps the item in a field.
 * bindInfoCard then inflates one card, has bindTime, bindRoute, bindDriver and bindPayment fill
 * its sections, and adds it to detailsRoot. The issue button either asks the server for support
 * actions and lists them in a bottom sheet, or falls back to sendFeedback with no action and logs
 * "fallback_email". When an action finishes, showSupportResult swaps the issue header and button
 * for the confirmation logo and text.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import java.util.Collections;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.bus.AppConfig;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.history.HistoryDetails;
import via.rider.frontend.entity.history.HistoryItem;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateTimeUtils;
import via.rider.util.DialogUtils;
import via.rider.util.StringUtils;
import via.rider.util.address.resolver.AddressFormatter;

public class HistoryDetailsActivity extends BaseSupportCenterActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);

    private LinearLayout detailsRoot;
    private View progressBar;
    private View supportContainer;
    private ImageView noShowLogo;
    private CustomTextView noShowText;
    private CustomTextView issueHeader;
    private CustomButton issueButton;
    /**
     * Set from the intent in onCreate just before bindInfoCard runs, because bindTime, bindPayment
     * and the icon lookup read this field; it stays null when either history extra is missing.
     */
    private HistoryItem historyItem;
    private CustomTextView toolbarTitle;
    private HistoryDetailsSupportBottomSheet supportBottomSheet;

    /**
     * Picks the event icon from the item's payment event type and flags. A null item, or an event
     * type with no case here, gets the plain ride icon.
     */
    @DrawableRes
    private int loadContactEmail() {
        if (historyItem != null) {
            switch (historyItem.getPaymentEventType()) {
                case RIDE:
                    // Waived is checked before failed, so a post-ride item that is both waived and
                    // failed shows the waived icon. A post-ride ride that failed and was not
                    // waived falls through to the plain ride icon.
                    if (historyItem.isPostRide() && historyItem.isWaived()) {
                        return R.drawable.ic_history_waived_ride;
                    } else if (historyItem.isPostRide() && !historyItem.isFailed()) {
                        return R.drawable.ic_history_recharge;
                    } else {
                        return R.drawable.ic_history_ride;
                    }
                case RIDE_CANCEL:
                    return (historyItem.isPostRide() ? R.drawable.ic_history_recharge : R.drawable.ic_history_ride_cancelled);
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
            }
        }
        return R.drawable.ic_history_ride;
    }

    /**
     * Shows only the first entry of the origin and destination address lists. Both texts are set
     * only when both lists are non-null and non-empty; otherwise the layout's own texts stay.
     */
    private void bindRoute(@NonNull HistoryDetails historyDetails, @NonNull View routeView) {
        ImageView startEndPointImageView = routeView.findViewById(R.id.ivHistoryDetailsEventLogo);
        CustomTextView startPointTextView = (CustomTextView) routeView.findViewById(R.id.tvHistoryDetailsOrigin);
        CustomTextView endPointTextView = (CustomTextView) routeView.findViewById(R.id.tvHistoryDetailsDestination);

        startEndPointImageView.setImageResource(loadContactEmail());
        if (historyDetails.getOriginAddress() != null && historyDetails.getDestinationAddress() != null &&
                !historyDetails.getDestinationAddress().isEmpty() && !historyDetails.getOriginAddress().isEmpty()) {
            startPointTextView.setText(AddressFormatter.format(historyDetails.getOriginAddress().get(0)));
            endPointTextView.setText(AddressFormatter.format(historyDetails.getDestinationAddress().get(0)));
        }
    }

    /**
     * The historyItem field must already be set, because it is dereferenced here. The passenger
     * label uses the plural string only when the count is above 1, so 3 gives the
     * multiple-passengers text with 3, while 0 or 1 gives the single-passenger text.
     */
    private void bindTime(@NonNull HistoryDetails historyDetails, @NonNull View timeView) {
        CustomTextView dateTextView = (CustomTextView) timeView.findViewById(R.id.tvHistoryDetailsDate);
        CustomTextView timeTextView = (CustomTextView) timeView.findViewById(R.id.tvHistoryDetailsTime);
        CustomTextView passengersTextView = (CustomTextView) timeView.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView passengerIconImageView = timeView.findViewById(R.id.ivHistoryDetailsPassengersIcon);

        passengerIconImageView.setImageResource(getPassengerIcon(historyDetails));
        // A pickup timestamp of 0 or below counts as absent, and the item's event timestamp is
        // used for both date and time instead.
        if (historyItem.getRideHistoryDetails() != null && historyItem.getRideHistoryDetails().getPickupTs() > 0) {
            dateTextView.setText(DateTimeUtils.formatSimpleDate(historyItem.getRideHistoryDetails().getPickupTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateTimeUtils.formatTimeFromSeconds(historyItem.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTextView.setText(DateTimeUtils.formatSimpleDate(historyItem.getEventTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateTimeUtils.formatTimeFromSeconds(historyItem.getEventTs())));
        }
        passengersTextView.setText(historyDetails.getPassengersCount() > 1 ? getString(R.string.history_details_multiple_passengers, historyDetails.getPassengersCount()) :
                getString(R.string.history_details_one_passenger));
    }

    /**
     * Passing detailsRoot as parent with attachToRoot false gives the card the root's layout
     * params without adding it; bindInfoCard adds it only after all sections are bound.
     */
    private View inflateCard(int layoutResId) {
        return LayoutInflater.from(detailsRoot.getContext()).inflate(layoutResId, detailsRoot, false);
    }

    /**
     * Gives the ride id from the item's ride details, or null when the item or its ride details
     * are missing.
     */
    @Override
    @Nullable
    protected Long getFeedbackRideId() {
        return historyItem != null && historyItem.getRideHistoryDetails() != null ? historyItem.getRideHistoryDetails().getRideId() : null;
    }

    /**
     * Counts 1 to 4 map to their own icons; any other count, including 0 or a negative value, gets
     * the four-plus icon.
     */
    @DrawableRes
    private int getPassengerIcon(@NonNull HistoryDetails hd) {
        switch (hd.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * The sign of the direct amount picks the refund (positive) row or the charge (negative) row,
     * and the sign of the credit amount picks a ride-credit row in the same way. A null or zero
     * amount leaves both of its rows as the layout has them. The two checks are independent, so
     * one item can show a direct row and a credit row together.
     */
    private void bindPayment(@NonNull HistoryItem historyItem, @NonNull HistoryDetails historyDetails, @NonNull View paymentView) {
        if (historyItem.getDirectAmount() != null) {
            if (historyItem.getDirectAmount() > 0) {
                LinearLayout positiveValueFailedTextView = paymentView.findViewById(R.id.history_cc_positive_value_failed_tv);
                CustomTextView failedPositivePaymentPlaceholder = paymentView.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
                RelativeLayout positivePaymentLayout = paymentView.findViewById(R.id.hist_details_cc_positive);
                CustomTextView positiveValueTextView = paymentView.findViewById(R.id.history_cc_positive_value_tv);
                CustomTextView positiveInfoTextView = paymentView.findViewById(R.id.history_cc_positive_info_tv);
                // A failed payment shows the failure label and makes the placeholder INVISIBLE,
                // which keeps its space. A successful one sets both to GONE.
                positiveValueFailedTextView.setVisibility(historyItem.isFailed() ? View.VISIBLE : View.GONE);
                failedPositivePaymentPlaceholder.setVisibility(historyItem.isFailed() ? View.INVISIBLE : View.GONE);
                positivePaymentLayout.setVisibility(View.VISIBLE);
                positiveValueTextView.setText(historyItem.getDirectAmountStr());
                positiveValueTextView.setTextColor(historyItem.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this, R.color.breakdown_text_color));
                if (historyItem.getPaymentMethodType() != null) {
                    // GOOGLE_PAY shares the card branch, so a Google Pay refund also quotes the
                    // card digits. An empty digits string is formatted in as "".
                    switch (historyItem.getPaymentMethodType()) {
                        case CREDIT_CARD:
                        case GOOGLE_PAY:
                            // The last four digits go in both as the format argument and as the
                            // single segment passed to applyTypefaces, together with the light and
                            // medium typeface ids.
                            positiveInfoTextView.setText(StringUtils.applyTypefaces(this,
                                    getString(R.string.history_details_refunded_to_card,
                                            !TextUtils.isEmpty(historyItem.getCardFourDigits()) ? historyItem.getCardFourDigits() : ""),
                                    Collections.singletonList(historyItem.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_medium));
                            break;
                        case PAYPAL:
                            positiveInfoTextView.setText(R.string.history_details_refunded_to_paypal);
                            break;
                        default:
                            positiveInfoTextView.setText(R.string.history_details_refunded);
                            break;

                    }
                } else {
                    positiveInfoTextView.setText(R.string.history_details_refunded);
                }
            } else if (historyItem.getDirectAmount() < 0) {
                LinearLayout negativeValueFailedTextView = paymentView.findViewById(R.id.history_cc_negative_value_failed_tv);
                CustomTextView failedPaymentPlaceholder = paymentView.findViewById(R.id.history_cc_failed_payment_placeholder);
                RelativeLayout negativePaymentLayout = paymentView.findViewById(R.id.hist_details_cc_negative);
                CustomTextView negativeValueTextView = paymentView.findViewById(R.id.history_cc_negative_value_tv);
                CustomTextView negativeInfoTextView = paymentView.findViewById(R.id.history_cc_negative_info_tv);
                negativeValueFailedTextView.setVisibility(historyItem.isFailed() ? View.VISIBLE : View.GONE);
                failedPaymentPlaceholder.setVisibility(historyItem.isFailed() ? View.INVISIBLE : View.GONE);
                negativePaymentLayout.setVisibility(View.VISIBLE);
                negativeValueTextView.setText(historyItem.getDirectAmountStr());
                negativeValueTextView.setTextColor(historyItem.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this, R.color.breakdown_text_color));
                // A non-empty payment method name switches to the name templates. Only CREDIT_CARD
                // adds the card digits there, and every other type uses the generic name template.
                if (historyItem.getPaymentMethodType() != null) {
                    String paymentMethodName = historyItem.getPaymentMethodName();
                    if (TextUtils.isEmpty(paymentMethodName)) {
                        switch (historyItem.getPaymentMethodType()) {
                            case CREDIT_CARD:
                                negativeInfoTextView.setText(StringUtils.applyTypefaces(this,
                                        getString(R.string.history_details_charged_to_card,
                                                !TextUtils.isEmpty(historyItem.getCardFourDigits()) ? historyItem.getCardFourDigits() : ""),
                                        Collections.singletonList(historyItem.getCardFourDigits()),
                                        R.string.typeface_light, R.string.typeface_bold));
                                break;
                            case PAYPAL:
                                negativeInfoTextView.setText(R.string.history_details_charged_to_paypal);
                                break;
                            case OPAL_PAY:
                                negativeInfoTextView.setText(R.string.history_details_charged_to_opalpay);
                                break;
                            case CASH:
                                negativeInfoTextView.setText(R.string.history_details_charged_to_cash);
                                break;
                            case VOUCHER:
                                negativeInfoTextView.setText(R.string.history_details_charged_to_voucher);
                                break;
                            // GOOGLE_PAY and any type without its own case get the card string
                            // with empty digits.
                            case GOOGLE_PAY:
                            default:
                                negativeInfoTextView.setText(getString(R.string.history_details_charged_to_card, ""));
                                break;
                        }
                    } else {
                        if (historyItem.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                            negativeInfoTextView.setText(StringUtils.applyTypefaces(this,
                                    getString(R.string.history_details_charged_to_card_template, paymentMethodName,
                                            !TextUtils.isEmpty(historyItem.getCardFourDigits()) ? historyItem.getCardFourDigits() : ""),
                                    Collections.singletonList(historyItem.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_bold));
                        } else {
                            negativeInfoTextView.setText(getString(R.string.history_details_charged_to_template, paymentMethodName));
                        }
                    }
                } else {
                    negativeInfoTextView.setText(getString(R.string.history_details_charged_to_card, ""));
                }
            }
        }
        if (historyItem.getCreditAmount() != null) {
            if (historyItem.getCreditAmount() > 0) {
                RelativeLayout rideCPositiveLayout = paymentView.findViewById(R.id.hist_details_ride_credit_positive);
                CustomTextView rideCreditPositiveValueTextView = paymentView.findViewById(R.id.history_ride_credit_positive_value_tv);
                rideCPositiveLayout.setVisibility(View.VISIBLE);
                rideCreditPositiveValueTextView.setText(historyItem.getCreditAmountStr());
            } else if (historyItem.getCreditAmount() < 0) {
                RelativeLayout rideCNegativeLayout = paymentView.findViewById(R.id.hist_details_ride_credit_negative);
                CustomTextView rideCreditNegativeValueTextView = paymentView.findViewById(R.id.history_ride_credit_negative_value_tv);
                rideCNegativeLayout.setVisibility(View.VISIBLE);
                rideCreditNegativeValueTextView.setText(historyItem.getCreditAmountStr());
            }
        }

        CustomTextView total = paymentView.findViewById(R.id.tvHistoryDetailsTotalValue);
        CustomTextView totalTitle = paymentView.findViewById(R.id.tvHistoryDetailsTotal);

        // The total title depends on whether the item is post-ride. The amount reads the
        // historyItem field, which is non-null here because bindInfoCard checked it before
        // calling.
        totalTitle.setText(historyItem.isPostRide() ? R.string.history_details_total_post_ride : R.string.history_details_total_pre_ride);
        total.setText(getAmountText(this.historyItem, historyDetails));

        paymentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the issue button is handled. With the additional-support toggle off, feedback is sent
     * with no action and a fallback click is logged.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvHistoryDetailsIssueButton) {
            if (featureToggleRepository.showAdditionalSupportOptions()) {
                loadSupportOptions(historyItem);
            } else {
                sendFeedback((SupportAction) null, issueButton);    // fallback logic - additional support options are off
                logIncidentClick("fallback_email");
            }
        }
    }

    /**
     * Support options are requested only when the device is connected, the item and its ride
     * details exist, and credentials are present. Any other case, an API error, or a null or empty
     * action list goes to the same fallback: sendFeedback with no action plus
     * logIncidentClick("fallback_email"). Both callbacks hide the progress bar that is shown
     * before the request.
     */
    private void loadSupportOptions(@Nullable HistoryItem historyItem) {
        Optional credentials = credentialsRepository.getCredentials();
        if (ConnectivityUtils.isConnected(this) &&
                historyItem != null &&
                historyItem.getRideHistoryDetails() != null &&
                credentials.isPresent()) {
            progressBar.setVisibility(View.VISIBLE);
            // The raw Optional forces the cast to Credentials.
            requestSupportActions((Credentials) credentials.get(), historyItem.getRideHistoryDetails().getRideId(),
                    actionsResponse -> {
                        progressBar.setVisibility(View.GONE);
                        logger.error("HistorySupport: response received");
                        if (actionsResponse.getActions() != null && !actionsResponse.getActions().isEmpty()) {
                            // Clicks on an option come back through onSupportActionClick, which
                            // collapses the sheet first.
                            supportBottomSheet.setOptions(actionsResponse.getActions(), this::onSupportActionClick);
                        } else {
                            sendFeedback((SupportAction) null, issueButton);    // fallback logic - empty list
                            logIncidentClick("fallback_email");
                        }
                    }, (APIError error) -> {
                        logger.error("HistorySupport: get support actions list error");
                        progressBar.setVisibility(View.GONE);
                        sendFeedback((SupportAction) null, issueButton);    // fallback logic - api error
                        logIncidentClick("fallback_email");
                    });
        } else {
            sendFeedback((SupportAction) null, issueButton);    // fallback logic - no internet, no credentials
            logIncidentClick("fallback_email");                 // or ride id is missing
        }
    }

    /**
     * Null-safe: gives true only when the ride supplier equals VIA_EXPRESS.
     */
    private boolean isExpress(HistoryDetails details) {
        return details != null && details.getRideSupplier() != null && details.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All views, and the issue button listener, are set up before the no-connection check, so
        // they exist even when the activity finishes straight away.
        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.rlProgressBar);

        detailsRoot = findViewById(R.id.history_details_root);
        supportBottomSheet = findViewById(R.id.hdbsSupportOptions);
        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        issueButton.setOnClickListener(this);

        // With the no-connection flag set, only a dialog is shown, and its button finishes the
        // activity; nothing is bound.
        if (getIntent().hasExtra("extra_no_connection") && getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> finish());
            return;
        }

        // The info card needs both extras. historyItem is assigned first because the bind methods
        // read the field.
        if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
            historyItem = (HistoryItem) getIntent().getSerializableExtra("extra_history_element");
            bindInfoCard((HistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // The toolbar title and live-support texts need only the details extra. Without a live
        // support component, the header and button keep their layout texts.
        if (getIntent().hasExtra("extra_history_details_element")) {
            HistoryDetails historyDetails = (HistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");
            if (toolbar != null) {
                toolbarTitle = toolbar.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                toolbarTitle.setText(isExpress(historyDetails) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }
            if (historyDetails.getLiveSupportComponent() != null) {
                issueHeader.setText(historyDetails.getLiveSupportComponent().getTitle());
                issueButton.setText(historyDetails.getLiveSupportComponent().getButtonTitle());
            }
        }
    }

    /**
     * Sections are bound in a fixed order: time, route, driver, payment. Payment is shown only
     * when the ride cost string is non-empty, the item is set and the account billing type is
     * paid; otherwise it is hidden. The card is attached to detailsRoot last.
     */
    private void bindInfoCard(@NonNull HistoryDetails historyDetails) {
        View eventCard = inflateCard(R.layout.history_details_info_card);
        View eventTimeView = eventCard.findViewById(R.id.rlHistoryDetailsEventTime);
        View addressesView = eventCard.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverInfo = eventCard.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentView = eventCard.findViewById(R.id.llHistoryDetailsPaymentInfo);
        bindTime(historyDetails, eventTimeView);
        bindRoute(historyDetails, addressesView);
        bindDriver(historyDetails, driverInfo);
        if (!TextUtils.isEmpty(historyDetails.getRideCostStr()) && historyItem != null && AppConfig.AccountConfig.hasPaidBillingType()) {
            bindPayment(historyItem, historyDetails, paymentView);
        } else {
            paymentView.setVisibility(View.GONE);
        }
        detailsRoot.addView(eventCard);
    }

    /**
     * With the driver-info toggle on, the driver name is put into the driver text and passed to
     * applyTypefaces as its one segment. With the toggle off, the whole driver section is hidden.
     */
    private void bindDriver(@NonNull HistoryDetails historyDetails, @NonNull View historyDetailsRoot) {
        if (featureToggleRepository.showDriverInfoInWaitForRide()) {
            CustomTextView driverName = historyDetailsRoot.findViewById(R.id.tvHistoryDetailsDriverName);
            driverName.setText(StringUtils.applyTypefaces(this,
                    getString(R.string.history_details_driver, historyDetails.getDriverName()),
                    Collections.singletonList(historyDetails.getDriverName()),
                    R.string.typeface_light, R.string.typeface_medium));

            historyDetailsRoot.setVisibility(View.VISIBLE);
        } else {
            historyDetailsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the item's amount string, then the details' ride cost, and gives "" when both
     * objects are null.
     */
    protected String getAmountText(HistoryItem historyItem, HistoryDetails historyDetails) {
        return historyItem != null ? historyItem.getAmountStr() :
                historyDetails != null ? historyDetails.getRideCostStr() : "";
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * A successful action shows the confirmation; a failed one restores the issue header and
     * button.
     */
    @Override
    protected void onActionExecuted(boolean success) {
        logger.debug("HistorySupport: onSupportActionExecuted, success == " + success);
        showSupportResult(success);
    }

    /**
     * The bottom sheet is collapsed, if open, before the base class handles the action.
     */
    @Override
    public void onSupportActionClick(@NonNull SupportAction action) {
        logger.debug("HistorySupport: onSupportActionClick");
        if (supportBottomSheet.isOpen()) {
            supportBottomSheet.collapse();
        }
        super.onSupportActionClick(action);
    }

    /**
     * The confirmation views and the issue views are always opposite. For example, show true makes
     * the logo and text visible and hides the header and button.
     */
    private void showSupportResult(boolean show) {
        logger.debug("HistorySupport: show the V mark. show == " + show);
        noShowLogo.setVisibility(show ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(show ? View.VISIBLE : View.GONE);
        issueHeader.setVisibility(show ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Back first collapses an open support sheet, and only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(supportBottomSheet.isOpen()){
            supportBottomSheet.collapse();
        } else {
            super.onBackPressed();
        }
    }
}
