/*
 * Shows the rider's credit balance, the credit packages that can be bought and an automatic-refill
 * toggle, and sends purchases and refill changes to the server. Loading starts from the API client
 * callbacks, which run fetchRideCreditData inside a session; RideCreditResponseListener then fills
 * either the no-options placeholder or the main screen, including a PurchaseOptionsAdapter. A
 * purchase goes from the confirmation dialog through payment nonce generation and submitPurchase
 * to one of the purchase listeners; a checkbox tap goes through onAutoRefillToggled, an optional
 * nonce and sendAutoRefillRequest to the auto-refill listeners. The progress layout is shown
 * before each request and hidden by every listener, and onClick uses its visibility to refuse
 * toggles while a request runs. The fields purchasePending, autoRefillAllowed and lowBalance are
 * shared by these paths to block double purchases, actions outside the personal profile and
 * unconfirmed refills on a low balance.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;

import dc.micro_transit.R;
import com.forter.mobile.fortersdk.models.TrackType;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.adapter.PurchaseOptionsAdapter;
import via.rider.access.ScreenName;
import via.rider.bus.AppConfig;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.account.AccountBalance;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.model.purchase.BuyRidesInfo;
import via.rider.frontend.model.purchase.CreditPurchaseOption;
import via.rider.frontend.model.purchase.PurchaseType;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.request.UpdateAutoRefillRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.repository.RideCounterRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.TypefaceUtils;

public class RideCreditActivity extends BasePaymentActivity implements View.OnClickListener, PurchaseOptionsAdapter.OptionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);

    private RelativeLayout progressLayout;
    private RecyclerView purchaseOptionsList;
    private RelativeLayout noOptionsHolder;
    private RelativeLayout screenContainer;
    private View autoRefillLayout;
    private CheckableImageView autoRefillCheckbox;
    private View topDivider;
    private CustomTextView autoRefillHelpText;
    private CustomTextView autoRefillHeader;
    private ImageView referFriendsImage;
    /**
     * Recomputed by updateBalance as balance below 1000.0; while true, switching auto-refill on
     * first asks for confirmation with autoRefillConfirmationText.
     */
    private Boolean lowBalance = false;
    /**
     * Replaced from BuyRidesInfo on each profile response; when null or empty, no confirmation
     * dialog appears even on a low balance.
     */
    private String autoRefillConfirmationText;
    /**
     * Blocks a second purchase while one is in flight: set when the confirmation dialog opens,
     * cleared on cancel, on lost connectivity, on nonce failure and by both purchase listeners.
     */
    private Boolean purchasePending = false;
    /**
     * True only for the personal profile; while false the checkbox ignores taps and
     * onPurchaseOptionSelected does nothing. Set by onPersonaChanged and again just before the
     * adapter is built.
     */
    private boolean autoRefillAllowed = true;
    /**
     * Null until a profile response with a non-null options list arrives, so onPersonaChanged
     * checks it before use.
     */
    private PurchaseOptionsAdapter purchaseOptionsAdapter;
    /**
     * Stays null when onCreate returns early for lack of connectivity, which is why
     * setOpenViaPassVisibility checks it.
     */
    private CustomLinkerBar openViaPassBar;
    private View multicurrencyInfo;
    private CustomTextView remainingCreditText;
    private CustomTextView balanceText;
    private TextView profilesInfoText;
    private RideCounterRepository rideCounterRepository;

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ride_credit_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected ScreenName getScreenType() {
        return ScreenName.RideCredit;
    }

    @Override
    public void onClick(View v) {
        // The checkbox branch flips the box first so later steps, including onAutoRefillToggled,
        // read the requested state; every branch that declines the change flips it back.
        switch (v.getId()) {
            case R.id.billing_auto_refill:
                if (!autoRefillAllowed) {
                    return;
                }

                // State before this tap; a confirmation is only needed when the tap turns the
                // refill on.
                boolean wasChecked = autoRefillCheckbox.isChecked();
                autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());

                // While a request is in progress the toggle is reverted immediately
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
                } else if (lowBalance && !TextUtils.isEmpty(this.autoRefillConfirmationText) && !wasChecked) {
                    DialogUtils.showAlert(
                            RideCreditActivity.this,
                            this.autoRefillConfirmationText,
                            getString(R.string.confirm),
                            (dialog, which) -> RideCreditActivity.this.onAutoRefillToggled(),
                            getString(R.string.cancel),
                            (dialog, which) -> autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked()),
                            false
                    );
                } else {
                    onAutoRefillToggled();
                }
                break;
            case R.id.ivGoToReferFriends:
                // Only reachable when onCreate found the icon in the toolbar and registered this
                // listener on it.
                openReferFriends();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar may not contain the refer-friends icon, so each lookup result is checked
        // before use.
        if (toolbarContainer != null) {
            referFriendsImage = (ImageView) toolbarContainer.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsImage != null) {
                referFriendsImage.setImageResource(AppConfig.ReferFriendsConfig.getToolbarIconResId());
                referFriendsImage.setVisibility(AppConfig.RideCreditConfig.shouldShowReferFriendsInToolbar(getRiderConfigurationRepository()) ? View.VISIBLE : View.GONE);
                referFriendsImage.setOnClickListener(this);
            }
        }

        rideCounterRepository = new RideCounterRepository(this);
        noOptionsHolder = (RelativeLayout) findViewById(R.id.rlRideCreditNoOptionsHolder);
        // Hidden until the profile response decides between the placeholder and the main
        // container.
        noOptionsHolder.setVisibility(View.GONE);
        topDivider = findViewById(R.id.topDivider);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        screenContainer = (RelativeLayout) findViewById(R.id.ride_credit_screen_container);
        purchaseOptionsList = (RecyclerView) findViewById(R.id.purchase_options_list);
        purchaseOptionsList.setHasFixedSize(true);
        purchaseOptionsList.setLayoutManager(new LinearLayoutManager(RideCreditActivity.this));

        autoRefillLayout = findViewById(R.id.llAutorefill);
        autoRefillCheckbox = (CheckableImageView) findViewById(R.id.billing_auto_refill);
        autoRefillCheckbox.setOnClickListener(this);
        autoRefillHelpText = (CustomTextView) findViewById(R.id.auto_refill_help_1);
        autoRefillHeader = (CustomTextView) findViewById(R.id.auto_refill_header);
        multicurrencyInfo = findViewById(R.id.ivMulticurrencyInfo);

        this.remainingCreditText = (CustomTextView) findViewById(R.id.tvRemainingCreditText);
        this.balanceText = (CustomTextView) findViewById(R.id.ride_credit_balance);
        this.profilesInfoText = (TextView) findViewById(R.id.tvProfilesInfo);

        // Start with the empty-balance text so the label is filled before any profile data
        // arrives.
        this.balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        updateBalanceLabel();

        // Without a connection the dialog finishes the activity, and the return skips the pass bar
        // set-up, the spinner and persona styling, leaving openViaPassBar null.
        if (!ConnectivityUtils.isConnected(RideCreditActivity.this)) {
            DialogUtils.showConnectionDialog(RideCreditActivity.this, (dialog, which) -> finish());
            return;
        }

        String taxiServiceName = ViaRiderApplication.getInstance().getDataComponent().getPassName();
        openViaPassBar = (CustomLinkerBar) findViewById(R.id.open_via_pass);
        openViaPassBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, taxiServiceName));
        openViaPassBar.setOnClickListener(linkerView -> {
            Intent intent = new Intent(RideCreditActivity.this, ViaPassActivity.class);
            startActivityWithTransition(intent);
            applyForwardTransition();
        });

        // Initial visibility comes from configuration alone; the profile response later narrows it
        // by subscription data.
        if (!AppConfig.RideCreditConfig.isSwitchToViaPassEnabled2()) {
            setOpenViaPassVisibility(View.GONE);
        } else {
            setOpenViaPassVisibility(View.VISIBLE);
        }

        // The spinner stays up until a profile listener hides it; the profile fetch itself is
        // started from the API client callbacks, not here.
        progressLayout.setVisibility(View.VISIBLE);

        // Applies persona colours and the auto-refill rule before data loads; the adapter does not
        // exist yet, so only fields and views change.
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        if (activePersona != null) {
            onPersonaChanged(activePersona.getPersonaType());
        }
    }

    @Override
    protected void setTopDividerVisible(boolean isVisible) {
        topDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setOpenViaPassVisibility(int visibility) {
        if (openViaPassBar != null) {
            openViaPassBar.setVisibility(visibility);
        }
    }

    /**
     * Shows the spinner and requests the profile; RideCreditResponseListener builds the screen on
     * success and BalanceErrorListener reports failure, both hiding the spinner again.
     */
    private void fetchRideCreditData(RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);
        new GetProfileRequest(
                getCredentials(),
                getCityId(),
                createRequestHeaders(),
                false,
                new RideCreditResponseListener(),
                new BalanceErrorListener())
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    /**
     * Integer division truncates to whole units, so 2550 cents gives 25; the result is only
     * measured as text to align the option rows.
     */
    private int getCreditValueInDollars(CreditPurchaseOption option) {
        return option.getAmountGrantedInCents().intValue() / 100;
    }

    /**
     * Replaces the main container with the placeholder, filling its balance, illustration,
     * coming-soon text and promo-code button.
     */
    private void showNoOptionsView(AccountBalance accountBalance) {
        CustomTextView remainingCredit = (CustomTextView) noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
        CustomTextView remainingCreditValue = (CustomTextView) noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
        LinearLayout promoCodeButton = (LinearLayout) noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
        ResizableImageView bottomIllustration = (ResizableImageView) noOptionsHolder.findViewById((R.id.ivBottomIllustration));

        CustomTextView tvComingSoon = (CustomTextView) findViewById(R.id.tvRideCreditComingSoon);
        if (AppConfig.RideCreditConfig.shouldShowRideCreditComingSoonText()) {
            tvComingSoon.setVisibility(View.VISIBLE);
        } else {
            tvComingSoon.setVisibility(View.GONE);
        }

        // The illustration is picked by comparing the city id with two state constants, falling
        // back to the generic image for any other city.
        if (getCityId() == AppConstants.StateIds.stateEightId) {
            bottomIllustration.setImageResource(R.drawable.ic_bottom_illustration_london);
        } else if (getCityId() == AppConstants.StateIds.stateFourteenId) {
            bottomIllustration.setImageResource(R.drawable.ic_bottom_illustration_amsterdam);
        } else {
            bottomIllustration.setImageResource(R.drawable.ic_bottom_illustration_generic);
        }

        // Same label rule as updateBalanceLabel: a personal-balance wording when the rider has
        // more than one persona.
        remainingCredit.setText(ProfilePaymentUtils.hasMultiplePersonas() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);

        // A null or empty balance string falls back to the empty-balance text; otherwise the
        // string is trimmed before formatting.
        if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            remainingCreditValue.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            remainingCreditValue.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        promoCodeButton.setOnClickListener(view -> {
            Intent intent = new Intent(RideCreditActivity.this, PromoCodesActivity.class);
            startActivityWithTransition(intent);
        });

        // The main container is hidden so only the placeholder remains visible.
        screenContainer.setVisibility(View.GONE);
        noOptionsHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPurchaseOptionSelected(final CreditPurchaseOption option) {
        if (!purchasePending && autoRefillAllowed) {
            purchasePending = true;
            DialogUtils.showAlert(RideCreditActivity.this,
                    option.getOptionConfirmation(), getString(R.string.confirm),
                    (dialog, which) -> {
                        // Connectivity is checked again after confirmation; purchasePending is
                        // cleared so the rider can retry.
                        if (!ConnectivityUtils.isConnected(RideCreditActivity.this)) {
                            DialogUtils.showConnectionDialog(RideCreditActivity.this, null);
                            purchasePending = false;
                            return;
                        }

                        progressLayout.setVisibility(View.VISIBLE);

                        // The amount is passed in cents with the option currency and the option id
                        // as a string; on success submitPurchase gets the nonce, or null when the
                        // Optional is empty.
                        addSubscription(generatePaymentNonce(new PaymentRequestInfo(option.getAmountToPayInCents().intValue(), option.getCurrency(), false, true), PurchaseType.PURCHASE_CREDIT, String.valueOf(option.getId()))
                                .subscribe(nonce -> RideCreditActivity.this.submitPurchase(option, nonce.orElse(null)), error -> {
                                    logger.error("Unable to generate nonce");
                                    // The generic payment error is skipped for a null error and
                                    // for a NonceCreationException that carries a handled error,
                                    // which was already shown; the spinner and pending flag are
                                    // reset in every case.
                                    if (error != null && !(error instanceof NonceCreationException && ((NonceCreationException) error).getHandledError() != null)) {
                                        DialogUtils.showAlert(RideCreditActivity.this,
                                                getString(R.string.gpay_regular_error));
                                    }
                                    progressLayout.setVisibility(View.GONE);
                                    purchasePending = false;
                                })
                        );
                    },
                    getString(R.string.cancel),
                    (dialog, which) -> purchasePending = false, false);
        }
    }

    /**
     * Sends the purchase for the option id with the nonce, which may be null; both listeners keep
     * the option for analytics.
     */
    private void submitPurchase(@NonNull CreditPurchaseOption option, @Nullable PaymentNonce nonce) {
        new MakePurchaseRequest(getCredentials(),
                getCityId(),
                option.getId(),
                null,
                createRequestHeaders(),
                nonce,
                new CreditPurchaseResponseListener(option),
                new CreditPurchaseErrorListener(option)).send();
    }

    /**
     * Shows a voucher warning when the personal persona's default payment method is a voucher;
     * otherwise shows a generic profile note only when more than one persona exists.
     */
    private void updateProfilesInfo() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        StoredPaymentMethod paymentMethod = activePersona != null ? ProfilePaymentUtils.getPaymentMethodById(activePersona.getDefaultPaymentMethodId()) : null;

        // If paymentMethod is non-null, activePersona was non-null, so the second
        // getActivePersona2 call is not null-checked.
        if (paymentMethod != null
                && PaymentMethodType.VOUCHER.equals(paymentMethod.getPaymentMethod())
                && PersonaType.PERSONAL.equals(ProfilePaymentUtils.getActivePersona2().getPersonaType())) {
            this.profilesInfoText.setText(
                    getString(
                            R.string.voucher_warning,
                            getString(R.string.ride_credit_title),
                            ProfilePaymentUtils.getPaymentMethodDisplayName(paymentMethod)
                    )
            );
            this.profilesInfoText.setVisibility(View.VISIBLE);
        } else {
            boolean multiProfileModeEnabled = ProfilePaymentUtils.getPersonaCount() > 1;
            this.profilesInfoText.setVisibility(!multiProfileModeEnabled ? View.GONE : View.VISIBLE);
            this.profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
        }
    }

    private void updateBalanceLabel() {
        this.remainingCreditText.setText(
                ProfilePaymentUtils.hasMultiplePersonas()
                        ? R.string.ride_credit_balance_personal
                        : R.string.ride_credit_balance
        );
    }

    /**
     * Updates the balance text, stores the balance string as the activity result and recomputes
     * lowBalance. Example: 750 gives lowBalance true; exactly 1000 gives false because the
     * comparison is strict.
     */
    private void updateBalance(AccountBalance balance) {
        if (!TextUtils.isEmpty(balance.getBalanceAsString())) {
            this.balanceText.setText(getString(R.string.ride_credit_balance_value, balance.getBalanceAsString().trim()));
        } else {
            this.balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        // Each call replaces the previous result, so the caller receives the latest balance when
        // this activity finishes.
        final Intent intent = new Intent();
        intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", balance.getBalanceAsString());
        setResult(RESULT_OK, intent);
        lowBalance = balance.getBalanceRideCredit().doubleValue() < 1000.0;
    }

    private void onAutoRefillToggled() {
        // The box already shows the requested state here, so true means the rider is turning the
        // refill on.
        final boolean autoRefillWasChecked = autoRefillCheckbox.isChecked();

        // Offline: the box is flipped back and no request or analytics event is sent.
        if (!ConnectivityUtils.isConnected(RideCreditActivity.this)) {
            DialogUtils.showConnectionDialog(RideCreditActivity.this, null);
            autoRefillCheckbox.setChecked(!autoRefillWasChecked);
            return;
        }

        AnalyticsTracker.trackEvent(
                TrackType.TAP, "AUTO_REFILL_CREDIT");

        progressLayout.setVisibility(View.VISIBLE);

        // The event name follows the requested state; ride_id is the literal string NULL unless
        // the rider is in a ride whose id is present.
        EventsLogger.logCustomProperty(
                autoRefillWasChecked ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put(
                            "ride_id",
                            RideCreditActivity.this.isInRide() && RideCreditActivity.this.rideInfo.getRideId().isPresent()
                                    ? String.valueOf(RideCreditActivity.this.rideInfo.getRideId().orElse(null))
                                    : "NULL"
                    );
                }}
        );

        // Enabling needs a nonce for a first recurring credit purchase, requested without payment
        // info or id; disabling skips nonce generation.
        if (autoRefillWasChecked) {
            addSubscription(generatePaymentNonce(null, PurchaseType.FIRST_RECURRING_PURCHASE_CREDIT, null)
                    .subscribe(nonce -> RideCreditActivity.this.sendAutoRefillRequest(true, nonce), error -> {
                        logger.error("Unable to generate nonce");
                        // An APIError from nonce generation takes the same path as a server error,
                        // including announcements and checkbox reset.
                        if (error instanceof APIError) {
                            new AutoRefillErrorListener(true).onErrorResponse((APIError) error);
                        } else {
                            // A NonceCreationException that carries a handled error has already
                            // been shown to the user, so no second dialog appears; the checkbox
                            // and spinner are then only reset.
                            boolean alreadyHandled = error instanceof NonceCreationException && ((NonceCreationException) error).getHandledError() != null;

                            if (!alreadyHandled)
                                new AutoRefillErrorListener(true).handleError(error);
                            else
                                new AutoRefillErrorListener(true).resetAutoRefillState();
                        }
                    }));
        } else {
            // Disabling sends an empty Optional, which becomes a null nonce in the request.
            sendAutoRefillRequest(false, Optional.empty());
        }
    }

    /**
     * The error listener gets the requested state so it can flip the box back to the opposite
     * value on failure.
     */
    private void sendAutoRefillRequest(boolean autoRefillWasChecked, Optional<PaymentNonce> nonce) {
        new UpdateAutoRefillRequest(getCredentials(), getCityId(),
                autoRefillWasChecked,
                createRequestHeaders(),
                nonce.orElse(null),
                new AutoRefillResponseListener(RideCreditActivity.this),
                new AutoRefillErrorListener(autoRefillWasChecked)).send();
    }

    @Override
    public void onApiClientConnected2(Bundle connectionHint) {
        super.onApiClientConnected2(connectionHint);
        logger.debug("onConnected()");

        // Loads the profile once a session is available; each RequestFailureInvestigation tags the
        // failure with this class and the callback that started it.
        runWithSession(
                success -> fetchRideCreditData(new RequestFailureInvestigation(RideCreditActivity.class, "onApiClientConnected")),
                new RequestFailureInvestigation(RideCreditActivity.class, "onApiClientConnected")
        );
    }

    @Override
    public void onApiClientConnectionFailed2(ConnectionResult result) {
        super.onApiClientConnectionFailed2(result);
        logger.debug("onConnectionFailed()");

        // Tries the connection result's own resolution with request code 9000; whether or not that
        // works, the profile load below still runs, so the screen fills even after a failed
        // connection.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
        }

        runWithSession(
                success -> fetchRideCreditData(new RequestFailureInvestigation(RideCreditActivity.class, "onApiClientConnectionFailed")),
                new RequestFailureInvestigation(RideCreditActivity.class, "onApiClientConnectionFailed")
        );
    }

    @Override
    public void onPersonaChanged(PersonaType personaType) {
        if (purchaseOptionsAdapter != null) {
            purchaseOptionsAdapter.setPersonalMode(personaType.equals(PersonaType.PERSONAL));
        }

        // The same flag gates both the auto-refill checkbox and purchases in
        // onPurchaseOptionSelected.
        autoRefillAllowed = personaType.equals(PersonaType.PERSONAL);

        final int disabledColor = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
        final int enabledColor = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);

        this.remainingCreditText.setTextColor(autoRefillAllowed ? enabledColor : disabledColor);
        this.balanceText.setTextColor(
                autoRefillAllowed ? enabledColor : disabledColor
        );
        autoRefillHeader.setTextColor(
                autoRefillAllowed ? enabledColor : disabledColor
        );
        autoRefillHelpText.setTextColor(
                autoRefillAllowed ? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : disabledColor
        );
        autoRefillCheckbox.setImageResource(
                autoRefillAllowed ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled
        );

        this.profilesInfoText.setTextColor(
                autoRefillAllowed
                        ? ContextCompat.getColor(this, R.color.ride_credit_autorefill_color)
                        : disabledColor
        );

        updateProfilesInfo();
    }

    /**
     * Stores the account, then builds either the placeholder or the full screen, and hides the
     * spinner on every branch.
     */
    private class RideCreditResponseListener implements ResponseListener<AccountResponse> {
        @Override
        public void onResponse(AccountResponse response) {

            // The account is stored before onAccountUpdated and before reading persona or payment
            // data from ProfilePaymentUtils.
            ViaRiderApplication.getInstance().getDataComponent().updateAccount(response);
            ViaRiderApplication.getInstance().getServiceComponent().onAccountResponse(response);

            AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();

            final AppCompatActivity activity = RideCreditActivity.this;

            onAccountUpdated();

            // The placeholder is used only when configuration allows it and the option list is
            // null or empty; otherwise an empty list still goes through the normal path.
            if (AppConfig.RideCreditConfig.shouldShowEmptyRideCreditPlaceholder() &&
                    (response.getCreditPurchaseOptions() == null || response.getCreditPurchaseOptions().isEmpty())) {
                showNoOptionsView(accountBalance);
            } else {
                updateBalance(accountBalance);

                // By operator precedence this reads: (non-empty subscription options, or an active
                // subscription) and the pass switch enabled in configuration.
                if ((response.getSubscriptionPurchaseOptions() != null && !response.getSubscriptionPurchaseOptions().isEmpty() ||
                        response.getRiderAccount().getActiveSubscription() != null)
                        && AppConfig.RideCreditConfig.isSwitchToViaPassEnabled2()) {
                    setOpenViaPassVisibility(View.VISIBLE);
                } else {
                    setOpenViaPassVisibility(View.GONE);
                }

                BuyRidesInfo buyRidesInfo = response.getBuyRidesInfo();

                // Without BuyRidesInfo the screen cannot be filled, so a server error dialog is
                // shown and its button finishes the activity.
                if (buyRidesInfo != null) {
                    updateBalanceLabel();
                    autoRefillConfirmationText = response.getBuyRidesInfo().getAutorefillConfirmationText();
                    // The checkbox is set to the server's auto-refill state, overriding any local
                    // toggle.
                    autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());
                    autoRefillHelpText.setText(response.getBuyRidesInfo().getAutorefillSubHeader());

                    // The paint uses the same size and thin typeface as the price text, so
                    // measured widths match what the rows draw.
                    TextPaint creditPaint = new TextPaint();
                    creditPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
                    creditPaint.setTypeface(TypefaceUtils.getTypefaceFromAsset(activity, getResources().getString(R.string.typeface_thin)));

                    // Example: widths 40.2 and 55.7 px at density 2.0 give 42 after the first
                    // option, then 55.7 > 42 gives 57; the raw width is compared with the already
                    // padded maximum.
                    int maxCreditPaddingPx = 0;
                    if (response.getCreditPurchaseOptions() != null) {
                        // Widest credit amount, so all options line up
                        for (CreditPurchaseOption purchaseOption : response.getCreditPurchaseOptions()) {
                            // Null options or options without a granted amount count as zero
                            // width.
                            float creditPaddingPx = (purchaseOption == null || purchaseOption.getAmountGrantedInCents() == null) ? 0 : creditPaint.measureText(String.valueOf(getCreditValueInDollars(purchaseOption)));
                            if (maxCreditPaddingPx < creditPaddingPx) {
                                maxCreditPaddingPx = (int) (creditPaddingPx + getResources().getDisplayMetrics().density);
                            }
                        }

                        // Recomputed so the adapter's personal mode matches the active persona at
                        // build time.
                        Persona persona = ProfilePaymentUtils.getActivePersona2();
                        if (persona != null) {
                            autoRefillAllowed = persona.getPersonaType().equals(PersonaType.PERSONAL);
                        }

                        purchaseOptionsAdapter = new PurchaseOptionsAdapter(
                                RideCreditActivity.this,
                                response.getCreditPurchaseOptions(),
                                RideCreditActivity.this,
                                maxCreditPaddingPx,
                                autoRefillAllowed
                        );

                        purchaseOptionsList.setAdapter(purchaseOptionsAdapter);
                        purchaseOptionsAdapter.notifyDataSetChanged();
                    }

                    // An activated account with an active subscription hides the pass bar even if
                    // the check above showed it.
                    if (response.getRiderAccount().getActivated() && response.getRiderAccount().getActiveSubscription() != null) {
                        setOpenViaPassVisibility(View.GONE);
                    }

                    autoRefillHeader.setText(response.getBuyRidesInfo().getAutorefillHeader());

                    final String multiCurrencyMessage = response.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();

                    // With a message, the info icon opens it in a dialog; without one it turns
                    // INVISIBLE, which keeps its space in the layout.
                    if (multiCurrencyMessage != null) {
                        multicurrencyInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.showAlert(
                                        RideCreditActivity.this,
                                        null,
                                        multiCurrencyMessage,
                                        getString(via.rider.infra.R.string.got_it)
                                );
                            }
                        });
                        multicurrencyInfo.setVisibility(View.VISIBLE);
                    } else {
                        multicurrencyInfo.setVisibility(View.INVISIBLE);
                    }

                    screenContainer.setVisibility(View.VISIBLE);
                    onAccountUpdated();

                    // Widens the checkbox touch area by extra_click_padding on every side; the
                    // action is posted to the layout's queue so it runs after the current pass,
                    // and skipped when the helper returns null.
                    final int padding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
                    Runnable checkboxTouchDelegateAction = ActivityUtil.getTouchDelegateAction(
                            autoRefillCheckbox,
                            true,
                            padding,
                            padding,
                            padding,
                            padding);

                    if (checkboxTouchDelegateAction != null) {
                        autoRefillLayout.post(checkboxTouchDelegateAction);
                    }

                    updateProfilesInfo();
                } else {
                    DialogUtils.showAlert(
                            activity,
                            activity.getString(via.rider.infra.R.string.error_server),
                            (dialog, which) -> activity.finish());
                }
            }

            // Reached after the placeholder, the full screen and the error dialog alike, so the
            // spinner never stays up after a response.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the balance label and shows the error; a TException also finishes the activity
     * when dismissed.
     */
    private class BalanceErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);

            RideCreditActivity.this.updateBalanceLabel();

            try {
                // Rethrowing picks a branch by runtime type: TException first, any other APIError
                // second.
                throw error;
            } catch (TException e) {
                showError(error, (dialog, which) -> finish());
            } catch (APIError e) {
                showError(error, null);
            }
        }
    }

    /**
     * Records the new account, logs a success event, clears the pending state and shows the server
     * message; the balance text changes only when that dialog is dismissed.
     */
    private class CreditPurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {
        private CreditPurchaseOption purchaseOption;

        private CreditPurchaseResponseListener(CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
        }

        @Override
        public void onResponse(MakePurchaseResponse response) {

            if (response.getAccount() != null) {
                ViaRiderApplication.getInstance().getDataComponent().updateAccount(response.getAccount());
            }

            onAccountUpdated();
            if (this.purchaseOption != null) {
                HashMap<String, String> params = new HashMap<>();
                // Cents are turned into a float of whole units, so 1999 is logged as 19.99 and
                // 2000 as 20.0.
                params.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents().intValue() / 100.0F));
                params.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents().intValue() / 100.0F));
                params.put("status", "Success");
                if (RideCreditActivity.this.isInRide()) {
                    params.put("during_ride", "yes");
                } else {
                    params.put("during_ride", "no");
                }
                EventsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, params);
            }

            purchasePending = false;
            progressLayout.setVisibility(View.GONE);

            // The balance text is updated in the dialog's button handler, not here.
            DialogUtils.showAlert(RideCreditActivity.this, response.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (response.getAccount() != null) {
                        updateBalance(response.getAccount().getAccountBalance());
                    }
                }
            });

            // Saves the new credit balance in the repository and clears its balance-goes-to-zero
            // shown flag after every successful purchase.
            if (response.getAccount() != null) {
                rideCounterRepository.setLastBalanceValue(response.getAccount().getAccountBalance().getBalanceRideCredit());
            }
            rideCounterRepository.setBalanceGoesToZeroShown(false);
        }
    }

    /**
     * Logs a failure event with the same fields as the success listener, clears the pending state,
     * then shows an announcement or an error.
     */
    private class CreditPurchaseErrorListener implements ErrorListener {
        private CreditPurchaseOption purchaseOption;

        private CreditPurchaseErrorListener(CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
        }

        @Override
        public void onErrorResponse(APIError error) {
            if (purchaseOption != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents().intValue() / 100.0F));
                params.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents().intValue() / 100.0F));
                params.put("status", "Failure");
                if (RideCreditActivity.this.isInRide()) {
                    params.put("during_ride", "yes");
                } else {
                    params.put("during_ride", "no");
                }
                EventsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, params);
            }

            purchasePending = false;
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (CreditCardInvalid | PaymentError e) {
                if (e.getAnnouncement() != null) {
                    showAnnouncement((e.getAnnouncement()));
                } else {
                    showError(error, null);
                }
            } catch (APIError e) {
                // Other API errors go through AnnouncementHandler first; a plain error appears
                // only when it reports nothing handled.
                boolean isAnnouncementHandled = AnnouncementHandler.handleApiError(
                        RideCreditActivity.this,
                        e
                );

                if (!isAnnouncementHandled) {
                    showError(error, null);
                }
            }
        }
    }

    /**
     * Stores the returned account and updates the balance, after the message dialog is dismissed
     * when there is a message, or at once otherwise.
     */
    private class AutoRefillResponseListener implements ResponseListener<AutoRefillResponse> {
        private Activity activity;

        private AutoRefillResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(final AutoRefillResponse response) {
            progressLayout.setVisibility(View.GONE);

            if (response.getRiderAccount() != null) {
                ViaRiderApplication.getInstance().getDataComponent().updateAccount(response.getRiderAccount());
            }

            onAccountUpdated();

            if (response.getMessage() != null) {
                DialogUtils.showAlert(activity, response.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (response.getRiderAccount() != null) {
                            updateBalance(response.getRiderAccount().getAccountBalance());
                        }
                    }
                });
            } else if (response.getRiderAccount() != null) {
                updateBalance(response.getRiderAccount().getAccountBalance());
            }
        }
    }

    private class AutoRefillErrorListener implements ErrorListener {
        /**
         * The state the failed request tried to set, not the current checkbox state.
         */
        private final boolean ENABLED;

        private AutoRefillErrorListener(boolean isEnabled) {
            this.ENABLED = isEnabled;
        }

        /**
         * Used for non-API throwables from nonce generation: resets the box and spinner, then
         * shows the error.
         */
        void handleError(Throwable e) {
            resetAutoRefillState();
            showError(e, null);
        }

        @Override
        public void onErrorResponse(APIError error) {
            // The box and spinner are reset before any dialog, whatever the error type.
            resetAutoRefillState();

            try {
                throw error;
            } catch (CreditCardInvalid | PaymentError e) {
                if (e.getAnnouncement() != null) {
                    showAnnouncement((e.getAnnouncement()));
                } else {
                    showError(error, null);
                }
            } catch (APIError e) {
                showError(error, null);
            }
        }

        // Reverts the checkbox to the state before the failed request
        private void resetAutoRefillState() {
            // Example: a failed attempt to enable (ENABLED true) leaves the box unchecked.
            autoRefillCheckbox.setChecked(!ENABLED);
            progressLayout.setVisibility(View.GONE);
        }
    }
}
