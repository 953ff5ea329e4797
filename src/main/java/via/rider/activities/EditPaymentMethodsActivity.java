/*
 * Screen that lets a rider add a payment method or, when the intent carries a stored card, replace
 * that card's details. onCreate loads the offered options asynchronously and hands them to
 * AvailablePaymentMethodsView, which calls back onPaymentMethodSelected. Card and voucher choices
 * bind input listeners that gate the save button, while other types save at once. Each save runs
 * through savePaymentMethod, which builds a PaymentMethodInit and then sends either a modify or an
 * add request. On success the account is refetched and the activity finishes with RESULT_OK. The
 * fields activePaymentMethods, isCardScanned and accessFromScreen feed every analytics event.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.payment.AddCcCameraResultEvent;
import via.rider.analytics.payment.AddPaymentCardClickEvent;
import via.rider.analytics.payment.AddPaymentCardEvent;
import via.rider.access.ScreenName;
import via.rider.components.CustomTextView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.components.voucher.VoucherInputView;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.FetchCbBinsRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.ModifyPaymentCardRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityUtils;

/**
 * Lets the user add a payment method from the available options.
 * <p>
 * - if {@link #getCardToEdit()} is null, it allows adding a payment method, if not null, it updates the existing card
 * - the user has to enter the credit card information OR has to approve one of the other {@link #activePaymentMethods} in order to be able to save the selection
 */
public class EditPaymentMethodsActivity extends RiderBaseActivity implements PaymentMethodSelectionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(EditPaymentMethodsActivity.class);
    /**
     * Serializable StoredPaymentMethod; the mere presence of this key switches the screen into
     * edit mode, because isEditingCard checks only for the key.
     */
    public static final String EXTRA_CARD_TO_EDIT = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";
    /**
     * Set on the result only when a card was being edited, so the caller can tell which stored
     * card the result replaces.
     */
    public static final String RESULT_ORIGIN_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
    public static final String EXTRA_USER_PROFILE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_PERSONA_TYPE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";
    /**
     * String ArrayList of commuter benefit bins; when it is missing or empty, onCreate fetches the
     * bins from the server instead.
     */
    public static final String EXTRA_CC_BINS = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";
    /**
     * Read only when the key exists; otherwise profileId stays null and the add request is sent
     * with a null profile.
     */
    public static final String EXTRA_PROFILE_ID = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
    public static final String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
    public static final String RESULT_EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    public static final String RESULT_EXTRA_ERROR = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";

    /**
     * Falls back to ScreenName.Billing when the launching intent names no screen; it is reported
     * in every analytics event.
     */
    private ScreenName accessFromScreen;

    private Long profileId;

    private CustomTextView helpText;
    private RelativeLayout bottomHintLayout;
    private RelativeLayout progressLayout;
    /**
     * Starts as the intent's list and may later be replaced by the asynchronous fetchCcBins
     * response; bindCreditCardView passes along whatever list is held when it runs.
     */
    private List<String> commuterBenefitBins;
    private LinearLayout cardInfoContainer;
    private AvailablePaymentMethodsView paymentMethodsView;
    /**
     * Set only when a CREDIT_CARD or VOUCHER option is selected, and onSaveBilling switches on it;
     * options that save immediately never set it.
     */
    private PaymentMethodOption selectedPaymentMethod;
    /**
     * The filtered options from the last load; it stays null or empty when the load failed, and it
     * is still passed into analytics events.
     */
    private List<PaymentMethodOption> activePaymentMethods;
    /**
     * Set once a scan result reaches the card view and not reset afterwards, so later events on
     * this screen report the card as scanned.
     */
    private boolean isCardScanned;

    /**
     * Enables the save button once the card form is complete.
     */
    private CreditCardView.CardInfoFilledListener cardFilledListener = new CreditCardView.CardInfoFilledListener() {

        // unlock the save button once the credit card is filled
        @Override
        public void onCardInfoChanged(CreditCardForm cardForm) {
            // Runs on each form change, so clearing any field after completion disables the save
            // button again.
            paymentMethodsView.setSaveButtonEnabled(cardForm.isComplete());
        }

        @Override
        public void onInvalidInput() {
            // Only records an analytics event; the save button state is left to onCardInfoChanged.
            EventsLogger.logCustomEvent("Credit card is not valid.");
        }
    };

    /**
     * Enables the save button while a voucher code is entered.
     */
    private ActionCallback<String> codeChangeListener = new ActionCallback<String>() {

        @Override
        public void call(@Nullable String code) {
            // A null or empty code disables saving; any non-empty text enables it, with no format
            // check here.
            paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(code));
        }
    };

    private List<String> getCcBins() {
        // Returns an empty list when the key is absent; onCreate still checks for null, in case
        // the stored value is not a string list.
        return (getIntent().hasExtra(EXTRA_CC_BINS)) ? getIntent().getStringArrayListExtra(EXTRA_CC_BINS) : new ArrayList<String>();
    }

    private StoredPaymentMethod getCardToEdit() {
        // Read from the intent on every call rather than cached; it returns null when no card was
        // passed.
        return (getIntent().hasExtra(EXTRA_CARD_TO_EDIT)) ? (StoredPaymentMethod) getIntent().getSerializableExtra(EXTRA_CARD_TO_EDIT) : null;
    }

    @Nullable
    private String getContactEmail() {
        // Walks the profile chain and yields null if any link is missing; the result is the email
        // given to the option load and the init request.
        return (getUserProfile() != null
                && getUserProfile().getRiderAccount() != null
                && getUserProfile().getRiderAccount().getRiderProfile() != null
                && getUserProfile().getRiderAccount().getRiderProfile().getContact() != null) ? getUserProfile().getRiderAccount().getRiderProfile().getContact().getEmail() : null;
    }

    private AccountResponse getUserProfile() {
        return (getIntent().hasExtra(EXTRA_USER_PROFILE)) ? (AccountResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE) : null;
    }

    /**
     * Tests key presence only, so edit mode does not depend on the stored value being non-null.
     */
    private boolean isEditingCard() {
        return getIntent().hasExtra(EXTRA_CARD_TO_EDIT);
    }

    private void fetchCcBins() {
        // When offline it returns without a retry, leaving commuterBenefitBins as it came from the
        // intent.
        if (!ConnectivityUtils.isConnected(this)) {
            return;
        }

        // On success the list is replaced by a copy of the response bins; on failure only a debug
        // line is logged and the old list stays.
        new FetchCbBinsRequest(getCredentials(), getCityId(), getClientDetails(), cbBinsResp ->
                commuterBenefitBins = new ArrayList<>(cbBinsResp.getCBBins()), e -> {
            logger.debug("fail to get ccbins");
        }).send();
    }

    /**
     * Receives the BiConsumer pair from the option load. Example: in edit mode, if the server
     * offers only PAYPAL and VOUCHER, the filter drops both, the list arrives empty with a null
     * throwable, and the connection dialog is shown with the form hidden.
     */
    private void handlePaymentMethods(@Nullable List<PaymentMethodOption> availablePaymentMethods, @Nullable Throwable throwable) {
        // Stored even when null or empty, so later analytics events report exactly what the load
        // produced.
        activePaymentMethods = availablePaymentMethods;
        if (ListUtils.isEmpty(availablePaymentMethods)) {
            cardInfoContainer.setVisibility(View.GONE);
            if (throwable == null) {
                DialogUtils.showConnectionDialog(this);
            } else {
                showErrorDialog(throwable, null);
            }
        } else {
            paymentMethodsView.setPaymentMethods(availablePaymentMethods, this);
            cardInfoContainer.setVisibility(View.VISIBLE);
        }
        // The progress overlay started in onCreate is hidden in both branches.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Rethrows the error to dispatch on its subtype. CannotUpdateCreditCardError shows the server
     * message as a plain alert, and any other APIError goes through showErrorDialog. Both branches
     * re-enable the save button right away and again on dismissal.
     */
    private void handleUpdateCardError(APIError apiError) {
        try {
            throw apiError;
        } catch (CannotUpdateCreditCardError cannotUpdateCreditCardError) {
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showAlert(this, apiError.getMessage(), (dialogInterface, i) -> paymentMethodsView.setSaveButtonClickable(true));
        } catch (APIError oBEError) {
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(oBEError, (dialogInterface, i) -> paymentMethodsView.setSaveButtonClickable(true));
        }
    }

    // Implementation

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // it must be first
        super.onCreate(savedInstanceState);

        CustomTextView toolbarTitle = (CustomTextView) findViewById(R.id.edit_cc_toolbar_title);

        bottomHintLayout = (RelativeLayout) findViewById(R.id.rlEditCcBottomHint);
        // The bottom hint is forced visible on every launch, whatever its visibility in the
        // layout.
        bottomHintLayout.setVisibility(View.VISIBLE);

        paymentMethodsView = (AvailablePaymentMethodsView) findViewById(R.id.llPaymentMethods);

        cardInfoContainer = findViewById(R.id.rlCardInfoContainer);
        progressLayout = findViewById(R.id.progress_layout);
        helpText = (CustomTextView) findViewById(R.id.billing_help_one);
        // Edit mode asks for new card info; add mode asks the rider to pick a payment method.
        helpText.setText(isEditingCard() ? R.string.enter_new_info : R.string.edit_cards_enter_payment_method);

        if (getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)) {
            accessFromScreen = (ScreenName) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN);
        } else {
            accessFromScreen = ScreenName.Billing;
        }

        if (getIntent().hasExtra(EXTRA_PERSONA_TYPE)) {
            PersonaType personaType = (PersonaType) getIntent().getSerializableExtra(EXTRA_PERSONA_TYPE);
        }

        if (getIntent().hasExtra(EXTRA_PROFILE_ID)) {
            // The -1 default applies only when the stored value is not a long, since the key is
            // known to exist here.
            profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);
        }
        logger.debug("onCreate, profileId = " + profileId);
        // Progress stays visible until handlePaymentMethods runs. The load below is tied to the
        // activity through addDisposable, and its filter keeps only CREDIT_CARD options while a
        // card is being edited.
        progressLayout.setVisibility(View.VISIBLE);

        // retrieve the supported payment methods

        addDisposable(getAvailablePaymentMethods(getContactEmail(), true).toObservable() // loads the payment method options
                .flatMap(Observable::fromIterable)                  // flattens the list of options
                .filter((option) -> !isEditingCard() || PaymentMethodType.CREDIT_CARD.equals(option.getPaymentMethodType())) // filters out the non-creditcard options if the card will be edited
                .toList()                                // builds a new list
                .observeOn(AndroidSchedulers.mainThread())                 // binds to UI control
                .subscribe((paymentMethodOptions, throwable) -> handlePaymentMethods(paymentMethodOptions, throwable)));

        // commuter benefit bins come from the intent, or are fetched when missing

        commuterBenefitBins = getCcBins();
        // Null covers a wrong-typed intent value; an empty list from the intent also triggers a
        // server fetch.
        if (commuterBenefitBins == null || commuterBenefitBins.isEmpty()) {
            fetchCcBins();
        }
    }

    /**
     * Save button handler. It makes the button unclickable first, so repeated taps cannot start a
     * second save, and each failure path in savePaymentMethod and the request callbacks restores
     * clickability.
     */
    public void onSaveBilling(View view) {
        logger.debug("EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name());
        paymentMethodsView.setSaveButtonClickable(false);

        switch (selectedPaymentMethod.getPaymentMethodType()) {
            case CREDIT_CARD:
                final CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
                if (creditCardView != null) {
                    // Card saves follow the screen mode: a modify request when editing, an add
                    // request otherwise.
                    savePaymentMethod(isEditingCard(), selectedPaymentMethod, creditCardView.getCreditCard(), null, null);
                }
                break;
            case VOUCHER:
                final VoucherInputView voucherInputView = paymentMethodsView.getVoucherView();
                if (voucherInputView != null) {
                    // Voucher saves always pass false, so they always go through the add path.
                    savePaymentMethod(false, selectedPaymentMethod, null, null, voucherInputView.getVoucherCode());
                }
                break;
        }
    }

    /**
     * Validates the card form, checks connectivity, records a click event for new methods, asks
     * getPaymentMethodForInit for a PaymentMethodInit, and then sends a modify or add request.
     * Errors from building the init are mapped to alerts here, while request errors are handled in
     * their own callbacks.
     */
    private void savePaymentMethod(final boolean isEditing, final PaymentMethodOption paymentMethod, @Nullable CreditCardForm creditCardForm,
                                   final String nonceOnePay, final String voucherCode) {

        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()) && (creditCardForm == null || !creditCardForm.isComplete())) {
            DialogUtils.showAlert(this, getResources().getString(R.string.error_invalid_credit_card));
            return;
        }

        if (!ConnectivityUtils.isConnected(this)) {
            // The dialog's listener restores clickability, because onSaveBilling disabled it
            // before calling here.
            DialogUtils.showConnectionDialog(this, (dialogInterface, i) -> paymentMethodsView.setSaveButtonClickable(true));
            return;
        }

        // The click event is tracked for new methods only; edits report only through their success
        // or failure events.
        if (!isEditing) {
            trackBillingEvent(paymentMethod);
        }
        progressLayout.setVisibility(View.VISIBLE);

        // used to update the existing card based on its id (if applicable)
        ViewableCardDetails viewableCardDetails = creditCardForm == null ? null : buildPaymentRequest(creditCardForm);
        // Null for adds; when editing, it identifies which stored card the init request targets.
        Long cardId = (getCardToEdit() != null) ? getCardToEdit().getId() : null;

        // creates a request that will get initialized with a payment method type nonce based on the parameters given
        addDisposable(getPaymentMethodForInit(paymentMethod, creditCardForm, voucherCode, getContactEmail(), true, cardId, viewableCardDetails, paymentMethod.isGenericPaymentMethod().booleanValue())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paymentInit -> {
                    // The same isEditing flag that was passed in chooses between modify and add,
                    // so a voucher saved in edit mode still goes to createPaymentMethod.
                    if (isEditing) {
                        requestModifyPaymentCard(paymentMethod, paymentInit);
                    } else {
                        createPaymentMethod(paymentMethod, paymentInit);
                    }
                }, e -> {
                    // Rethrows to dispatch on the exception type; the specific catches must stay
                    // ahead of the Throwable catch, or they would never be reached.
                    try {
                        logger.error("saveCardInfo", e);
                        throw e;
                    } catch (PaymentMethodNotSupportedException ie) {
                        DialogUtils.showAlert(this, getString(R.string.payment_error));
                    } catch (CheckoutException ce) {
                        EventsLogger.logCustomEvent("adyen_checkout_exception");
                        DialogUtils.showAlert(this, getString(R.string.payment_error));
                    } catch (NonceCreationException ne) {
                        if (ne.getErrorCode() != null) {
                            //handled during trackPaypalFailure()
                        } else {
                            DialogUtils.showAlert(this, getString(R.string.payment_error));
                        }
                    } catch (Throwable ignored) {
                        // Any other failure gets the generic server error string from the infra
                        // module.
                        DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
                    }
                    // Runs after every catch branch, so the screen is usable again whatever alert
                    // was shown.
                    paymentMethodsView.setSaveButtonClickable(true);
                    progressLayout.setVisibility(View.GONE);
                    logger.error("Failed to get payment method for init", e);
                    // Tracked after the UI reset; trackPaypalFailure returns at once for
                    // non-PayPal options.
                    trackPaypalFailure(paymentMethod, e);
                }));
    }

    /**
     * Records a failed PayPal attempt. The entry is "onError" when the throwable has a cause and
     * "onCanceled" otherwise, and the code is the NonceCreationException error code when present,
     * else the message. Example: a NonceCreationException with code 5 and no cause gives
     * "onCanceled" and "5".
     */
    private void trackPaypalFailure(PaymentMethodOption paymentOption, Throwable e) {
        if (paymentOption == null || !PaymentMethodType.PAYPAL.equals(paymentOption.getPaymentMethodType())) {
            return;
        }
        Integer errorCode = null;
        if (e instanceof NonceCreationException && ((NonceCreationException) e).getErrorCode() != null) {
            errorCode = ((NonceCreationException) e).getErrorCode();
        }
        String cardNumber = "";
        String voucherCode = "";
        boolean commuterBenefit = false;
        String addPaymentCardMethodEntry = e.getCause() != null ? "onError" : "onCanceled";
        String dataCollector = "paypal sdk";
        String paypalCode = errorCode == null ? e.getMessage() : String.valueOf(errorCode);

        trackPaymentEvent(cardNumber, voucherCode, commuterBenefit, "Fail", paymentOption, addPaymentCardMethodEntry, dataCollector, paypalCode);
    }

    /**
     * Modifies the card passed in the intent: success goes to onCardModified, and an APIError goes
     * to handleUpdateCardError, which leaves the screen open for another try.
     */
    private void requestModifyPaymentCard(@NonNull PaymentMethodOption paymentOption, PaymentMethodInit paymentInit) {
        BaseRequest request = new ModifyPaymentCardRequest(getCredentials(),
                getCityId(),
                getClientDetails(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                paymentInit, response -> onCardModified(response, paymentInit, paymentOption),
                e -> {
            handleUpdateCardError(e);
        });
        request.send();
    }

    /**
     * Restores the button and progress before finishing, and passes a null error, so the result
     * carries the card extra whenever card is non-null.
     */
    private void finishWithCard(@Nullable AddCreditCardResponse card, boolean isEdit) {
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);
        setResultAndFinish(Activity.RESULT_OK, card, isEdit, null);
    }

    private void trackBillingEvent(@NonNull PaymentMethodOption paymentOption) {
        // The event carries the full option list and the chosen option, plus the scan flag and
        // source screen.
        RiderAnalytics.trackEvent(new AddPaymentCardClickEvent("Billing", activePaymentMethods, paymentOption, isCardScanned, accessFromScreen));
    }

    /**
     * Switches the shared save button to voucher mode by detaching the card form listener, so card
     * edits stop toggling it while the voucher is active.
     */
    private void bindVoucherView(PaymentMethodOption paymentOption, @Nullable CreditCardView cardView, @Nullable VoucherInputView voucherView) {
        if (cardView != null) {
            cardView.setCardFilledListener(null);
        }
        if (voucherView != null) {
            voucherView.setOnEditorActionListener((view, actionId, keyEvent) -> {
                // Hardware Enter arrives with a key event, while the IME Done action may come with
                // a null event; either one counts as a submit.
                final boolean isEnterButton = keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                final boolean isEnterAction = actionId == EditorInfo.IME_ACTION_DONE;

                if (isEnterButton || isEnterAction) {
                    // Saves only while the save button is enabled, which codeChangeListener allows
                    // only for a non-empty code.
                    if (paymentMethodsView != null && paymentMethodsView.hasEnabledSaveButton()) {
                        // saves the entered voucher
                        savePaymentMethod(isEditingCard(), paymentOption, null, null, voucherView.getVoucherCode());
                    }
                    // Returns true even when nothing was saved, so the key press does not also run
                    // the editor's default action.
                    return true;
                } else {
                    return false;
                }
            });
            // Binds codeChangeListener, so the save button follows the voucher text from now on.
            voucherView.setCodeChangeListener(codeChangeListener);
            voucherView.setVoucherLinkClickListener((link) -> {
                logger.debug("EditPaymentMethod: voucher link click");
                // An empty link is ignored entirely: no analytics, no progress and no navigation.
                if (!TextUtils.isEmpty(link)) {
                    EventsLogger.logCustomProperty("purchase_voucher_link", "purchase_link", link, MParticle.EventType.Transaction);
                    progressLayout.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideKeyboard(this);

                    // An anonymous Intent subclass whose initializer block adds the URL and the
                    // title extras. The title is the option's purchase link text when set, else
                    // the app name.
                    launchActivity(new Intent(this, GenericWebViewActivity.class) {
                        {
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link);
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", (voucherView.getPaymentMethodInfo() != null
                                    && !TextUtils.isEmpty(voucherView.getPaymentMethodInfo().getPurchaseLinkText()))
                                    ? voucherView.getPaymentMethodInfo().getPurchaseLinkText() : getString(via.rider.infra.R.string.app_name));
                        }
                    });
                    // The progress overlay is only a brief cue: it is cleared 500 ms after launch
                    // whether or not the web view has appeared.
                    ActivityUtil.scheduleOnMainThread(() -> progressLayout.setVisibility(View.GONE), 500);
                }
            });
        }
    }

    /**
     * Tracks success, restores the UI and refreshes the account with isEdit set to true. The
     * voucher code is reported only when the init type is VOUCHER, and this callback reads
     * card.getCreditCard() without a null check.
     */
    private void onCardModified(AddCreditCardResponse card, PaymentMethodInit paymentInit, PaymentMethodOption paymentOption) {
        String voucherCode = PaymentMethodType.VOUCHER.equals(paymentInit.getPaymentMethod()) ? paymentInit.getVoucherCode() : "";
        trackSuccessEvent(paymentOption, "modifyPaymentCard", card.getCreditCard().getLastFourDigits(), card.getCreditCard().isCommuterBenefit(), "Success", voucherCode);

        // Reset before the account refresh starts, and reset again in finishWithCard once the
        // refresh ends.
        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);

        refreshAccountThenFinish(card, true);
    }

    /**
     * Sends a request to add a new payment method
     *
     * @param paymentInit the data object used to call the API
     */
    private void createPaymentMethod(@NonNull PaymentMethodOption paymentOption, @NonNull PaymentMethodInit paymentInit) {

        // Empty for inits without card details, such as voucher or PayPal; it is captured once so
        // both callbacks report the same digits.
        String cardNumber = paymentInit.getCreditCardDetails() == null ? "" : paymentInit.getCreditCardDetails().getViewableCardDetails().getLastFourDigits();

        // profileId from the intent may be null, and the request is built with it as given.
        final BaseRequest requestAddCreditCard = new AddCreditCardRequest(getCredentials(),
                getCityId(),
                getClientDetails(),
                paymentInit,
                profileId,
                response -> onAddCardSuccess(response, cardNumber, paymentInit, paymentOption),
                e -> onAddCardError(e, cardNumber, paymentInit, paymentOption));

        requestAddCreditCard.send();
    }

    /**
     * Reports the failure with the card digits only for CREDIT_CARD and the voucher code only for
     * VOUCHER, sends the frontend error in the code slot, and then shows the error. It does not
     * finish the activity, so the rider can correct the input and save again.
     */
    private void onAddCardError(APIError e, String cardNumber, PaymentMethodInit paymentInit, PaymentMethodOption paymentOption) {
        PaymentMethodType type = ObjectUtils.resolveOrElse(() -> paymentInit.getPaymentMethod(), null);
        String lastFourDigits = PaymentMethodType.CREDIT_CARD.equals(type) ? cardNumber : "";
        String voucherCode = type != null && PaymentMethodType.VOUCHER.equals(type) ? paymentInit.getVoucherCode() : "";
        String method = "onError";
        String dataCollector = "server";
        String paypalCode = e.getFrontendError();
        // The commuter flag is true only when card details exist and resolveOrElse yields true for
        // the nested lookup, with false as its fallback.
        trackPaymentEvent(lastFourDigits, voucherCode, paymentInit.getCreditCardDetails() != null && ObjectUtils.resolveOrElse(
                () -> paymentInit.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Fail", paymentOption, method, dataCollector, paypalCode);

        paymentMethodsView.setSaveButtonClickable(true);
        progressLayout.setVisibility(View.GONE);

        logger.error(EditPaymentMethodsActivity.class.getSimpleName() + ".requestAddCreditCard.onErrorAddCreditCard", e);

        showErrorDialog(e, null);
    }

    /**
     * Unlike the error path, the commuter flag here comes from the server's response card rather
     * than from the submitted init.
     */
    private void onAddCardSuccess(AddCreditCardResponse response, String cardNumber, PaymentMethodInit paymentInit, PaymentMethodOption paymentOption) {
        PaymentMethodType type = ObjectUtils.resolveOrElse(() -> paymentInit.getPaymentMethod(), null);
        String lastFourDigits = PaymentMethodType.CREDIT_CARD.equals(type) ? cardNumber : "";
        String voucherCode = type != null && PaymentMethodType.VOUCHER.equals(type) ? paymentInit.getVoucherCode() : "";
        trackPaymentEvent(lastFourDigits, voucherCode, response.getCreditCard() != null && response.getCreditCard().isCommuterBenefit(),
                "Success", paymentOption, "onSuccess", "", "");
        refreshAccountThenFinish(response, false);
    }

    /**
     * Refreshes the cached account before finishing. A failed refresh is only logged and the
     * activity still finishes with RESULT_OK, so the caller gets the saved card even when the
     * stored account was not updated.
     */
    private void refreshAccountThenFinish(@Nullable AddCreditCardResponse response, boolean isEdit) {

        GetProfileRequest getProfileRequest = new GetProfileRequest(
                getCredentials(),
                getCityId(),
                getClientDetails(),
                false,
                account -> {
                    logger.debug("EditPaymentActivity: account received.");

                    // Stored on the application's data component before finishing, so the account
                    // held there includes the new method by the time the caller resumes.
                    ViaRiderApplication.getInstance().getDataComponent().setAccount(account);

                    finishWithCard(response, isEdit);
                },
                e -> {
                    logger.error("EditPaymentActivity: can't get account.", e);
                    finishWithCard(response, isEdit);
                });

        getProfileRequest.send();
    }

    /**
     * Maps the form to card details. The zip is included only when the form requires one, and the
     * id and default flag come from the card being edited. Example: adding a new card gives a null
     * id and a default flag of false, while editing a default card gives its id and true.
     */
    private ViewableCardDetails buildPaymentRequest(@NonNull CreditCardForm creditCard) {
        return new ViewableCardDetails(
                getUserProfile() != null ? getUserProfile().getRiderAccount().getRiderProfile().getName() : null,
                creditCard.isZipRequired() ? creditCard.getZip().toString() : null,
                creditCard.getNumber().getValue(),
                getCardToEdit() == null ? null : getCardToEdit().getId(),
                creditCard != null && getCardToEdit() != null && getCardToEdit() != null && getCardToEdit().isDefault() ? true : false,
                creditCard.matchesBenefitBin(),
                null,
                false,
                null);
    }

    /**
     * A response takes precedence over an error, so at most one of the card and error extras is
     * set; the origin card and the edit flag are added in every case.
     */
    private void setResultAndFinish(int resultCode, AddCreditCardResponse response, boolean isEdit, APIError error) {
        Intent result = new Intent();
        if (response != null) {
            result.putExtra(RESULT_EXTRA_CARD, response);
        } else if (error != null) {
            result.putExtra(RESULT_EXTRA_ERROR, error);
        }

        if (getCardToEdit() != null) {
            result.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
        }
        result.putExtra(RESULT_EXTRA_IS_EDIT, isEdit);
        setResult(resultCode, result);
        finish();
    }


    /**
     * Common builder for add attempt events; the force-open flag is always false and the source is
     * always "Billing".
     */
    private void trackPaymentEvent(String lastFourDigits, String voucherCode, boolean isCommuterBenefit, String response,
                                   PaymentMethodOption paymentOption, String method, String dataCollector, String paypalCode) {

        boolean forceOpenActivity = false;
        RiderAnalytics.trackEvent(new AddPaymentCardEvent(forceOpenActivity,
                isCommuterBenefit,
                response,
                method,
                dataCollector,
                paypalCode,
                lastFourDigits,
                voucherCode,
                "Billing",
                activePaymentMethods,
                paymentOption,
                isCardScanned,
                accessFromScreen,
                false));
    }

    /**
     * Like trackPaymentEvent, but with the method fixed to "onSuccess" and empty collector and
     * code fields.
     */
    private void trackSuccessEvent(PaymentMethodOption paymentOption, String functionName, String lastFourDigits, boolean isCommuterBenefit, String result, String voucherCode) {
        RiderAnalytics.trackEvent(new AddPaymentCardEvent(
                false,
                isCommuterBenefit,
                result,
                "onSuccess",
                "",
                "",
                lastFourDigits,
                voucherCode,
                "Billing",
                activePaymentMethods,
                paymentOption,
                isCardScanned,
                accessFromScreen,
                false));
    }

    // Events

    @Override
    protected void onCardScanned(CreditCard scannedCard) {
        // The base class handles the scan first; the flag is set only when a card view exists to
        // receive the result.
        super.onCardScanned(scannedCard);
        final CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
            isCardScanned = true;
            creditCardView.setScannedCardResults(scannedCard);
        }
        // Tracked even when no card view exists; the flag then keeps its earlier value, which is
        // false unless a previous scan landed.
        RiderAnalytics.trackEvent(new AddCcCameraResultEvent(isCardScanned));
    }


    /**
     * Binds the input view of the selected payment method, or saves methods that need no input right away.
     *
     * @param paymentMethod the option that was selected or deselected
     */
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodOption paymentMethod, boolean isSelected) {
        logger.debug("PaymentMethods: onPaymentMethodSelected: " + paymentMethod.getPaymentMethodType().name() + " isActive = " + isSelected);
        // Read before any branch runs, so the deselect branch hides the keyboard only if it was
        // already open at callback time.
        boolean isKeyboardVisible = KeyboardVisibilityUtils.isKeyboardVisible(this);

        if (isSelected) {
            final CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
            final VoucherInputView voucherInputView = paymentMethodsView.getVoucherView();

            switch (paymentMethod.getPaymentMethodType()) {
                // These options need no form input, so they save immediately as new methods
                // without setting selectedPaymentMethod.
                case OPAL_CONNECT:
                case PAYPAL:
                    savePaymentMethod(false, paymentMethod, null, null, null);
                    break;
                case CREDIT_CARD:
                    selectedPaymentMethod = paymentMethod;
                    if (creditCardView != null) {
                        creditCardView.focusNumberIfEnabled();
                        // The initial state comes from whatever the form already holds, so
                        // re-selecting a completed card enables save right away.
                        paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isComplete());
                        bindCreditCardView(paymentMethod, creditCardView, voucherInputView);
                    }
                    break;
                case VOUCHER:
                    selectedPaymentMethod = paymentMethod;
                    if (voucherInputView != null) {
                        voucherInputView.focusVoucherInput();
                        // A code typed before deselection counts too: a non-empty code enables
                        // save on re-selection.
                        paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherInputView.getVoucherCode()));
                        bindVoucherView(paymentMethod, creditCardView, voucherInputView);
                    }
                    break;
                // Like PayPal, these options save immediately with no input and without touching
                // selectedPaymentMethod.
                case GOOGLE_PAY:
                case CASH:
                case OPAL_PAY:
                    savePaymentMethod(false, paymentMethod, null, null, null);
                    break;
            }
        } else {
            // Deselecting any option hides the keyboard and disables save until another selection
            // re-enables it.
            if (isKeyboardVisible) {
                KeyboardUtils.hideKeyboard(this);
            }
            // This also covers the case where the selection view deselects one option before
            // selecting another.
            paymentMethodsView.setSaveButtonEnabled(false);
        }
    }

    /**
     * Mirror of bindVoucherView: it detaches the voucher listener, then wires scanning, commuter
     * benefit bins and the save button to the card form.
     */
    private void bindCreditCardView(PaymentMethodOption paymentOption, @Nullable CreditCardView cardView, @Nullable VoucherInputView voucherView) {
        if (voucherView != null) {
            voucherView.setCodeChangeListener(null);
        }
        if (cardView != null) {

            // starts the card scanner
            cardView.setScanCardClickListener(view -> startCardScan());

            // bins used to detect commuter benefit cards
            cardView.setCommuterBenefitBins(commuterBenefitBins);

            // enables the save button based on the input
            cardView.setCardFilledListener(cardFilledListener);
            // Done or Enter on the CVV field submits the card, using the screen's edit mode, but
            // only while the save button is enabled.
            cardView.setOnEditListenerToCvv((view, actionId, keyEvent) -> {
                final boolean isEnterButton = keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                final boolean isEnterAction = actionId == EditorInfo.IME_ACTION_DONE;

                if (isEnterButton || isEnterAction) {
                    if (paymentMethodsView != null && paymentMethodsView.hasEnabledSaveButton()) {
                        // saves the entered card
                        savePaymentMethod(isEditingCard(), paymentOption, cardView.getCreditCard(), null, null);
                    }
                    // The event is consumed even when the save button is disabled, so the IME does
                    // not run its default action on the CVV field.
                    return true;
                } else {
                    return false;
                }
            });

        }
    }

    // Configuration

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_credit_card_info_activity;
    }

    /**
     * A repository key rather than a resource id; the base class resolves the toolbar title from
     * it.
     */
    @Override
    protected String getTitleKey() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }
}
