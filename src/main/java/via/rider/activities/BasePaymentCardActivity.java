/*
 * Lists a rider's stored payment methods and drives adding, editing, removing and choosing the
 * default one through server requests. The first API-client connect or connect failure resolves
 * the city and fetches the profile; onProfileLoaded then sorts and filters the methods into a
 * PaymentMethodsAdapter, whose taps come back through the PaymentMethodsListener methods. Add and
 * edit screens are started with request code 4, and onActivityResult handles their results by
 * reloading the profile. A default change can chain into the auto refill prompt and then the auto
 * renew prompt. The visibility of progressLayout is the shared busy flag that finish() checks.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.access.ScreenName;
import via.rider.adapter.PaymentMethodsAdapter;
import via.rider.bus.ConfigHolder;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotDeleteCreditCardError;
import via.rider.frontend.error.CardDoesNotBelongToRiderError;
import via.rider.frontend.error.TException;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.ChangeDefaultCardRequest;
import via.rider.frontend.request.FetchCbBinsRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.RemoveCardRequest;
import via.rider.frontend.request.UpdateAutoRefillRequest;
import via.rider.frontend.request.UpdateAutoRenewRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.AutoRenewResponse;
import via.rider.frontend.response.CbBinsResponse;
import via.rider.frontend.response.ChangeDefaultCardResponse;
import via.rider.frontend.response.DefaultPaymentResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.ApiClientCallback;
import via.rider.listeners.PaymentMethodsListener;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DialogUtils;
import via.rider.util.ProfilePaymentUtils;

/**
 * Base activity for payment cards that can be shown as a list.
 * Accepts arguments:
 * - "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA" int - type of the profile flow for which we are adding / editing cards
 * - "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA" Persona - info about the persona for which we are adding / editing cards (can be null if we are not editing a certain persona's cards)
 * - "via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA" ScreenName - the name of the screen that is accessing this activity
 */
public abstract class BasePaymentCardActivity extends RiderBaseActivity implements PaymentMethodsListener {
    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentCardActivity.class);

    protected RecyclerView cardsRecyclerView;
    protected View paymentDefaultsLayout;

    /**
     * Built anew on every onProfileLoaded and null until the first profile arrives, which is why
     * askSetDefaultCard and onDefaultCardChanged check it before use.
     */
    private PaymentMethodsAdapter adapter;
    protected View createButton;
    /**
     * Made visible by onProfileLoaded once the list of methods has been filled.
     */
    private View cardShortInfoContainer;
    /**
     * Ensures that only the first of onApiClientConnected2 or onApiClientConnectionFailed2 starts
     * the city lookup and profile load; later callbacks of either kind do nothing.
     */
    private boolean firstConnect = true;
    /**
     * Filled from FetchCbBinsRequest's getCBBins(). It stays null until that request answers, and
     * also when offline or on error. It is passed to the edit screen only when non-empty.
     */
    private ArrayList<String> ccBins;
    /**
     * The flow type of the profile for which we are handling the payment methods.
     */
    protected ProfilePaymentUtils.ProfileFlowType profileFlowType;
    /**
     * The persona info for which we are handling the payment methods (if any).
     */
    protected Persona personaInfo;
    /**
     * Id of a method waiting to be shown as selected, with -1 meaning none;
     * resolveSelectedPaymentId then falls back to the persona's default. This class only reads it
     * and resets it to -1 when that method is deleted; subclasses may set it.
     */
    protected long pendingPaymentMethodId = -1;
    /**
     * Default method id before and after the last change, recorded by changeDefaultCard for the
     * changeDefaultPaymentCard analytics event; -1 is logged as "N/A".
     */
    protected long fromPaymentMethodId = -1;
    protected long toPaymentMethodId = -1;
    /**
     * Its visibility is the screen's busy flag: requests show it, their callbacks hide it, and
     * finish() does nothing while it is visible. onCreate shows it until the first profile load
     * ends.
     */
    protected RelativeLayout progressLayout;
    /**
     * onCreate sets this from the FROM_SCREEN extra, or to Billing when the extra is absent, so
     * NotAvailable only holds before onCreate.
     */
    protected ScreenName accessFromScreen = ScreenName.NotAvailable;
    /**
     * The last profile given to onProfileLoaded, passed as an extra to the edit screen and patched
     * by updateRiderAccount; null before the first load.
     */
    private AccountResponse userProfile;


    /**
     * Checks if we should show auto refill prompt for the current persona. The persona is the one of the given
     * persona info, or the active persona if there is none.
     *
     * @return boolean - true if we should show auto refill prompt, false otherwise
     */
    private boolean showAutoRefillPrompt() {
        // Reads the persona again by id instead of using personaInfo directly, so the autorefill
        // flag comes from ProfilePaymentUtils' lookup. When there is no personaInfo or the id
        // isn't found, the active persona is used.
        Persona persona = personaInfo != null ? ProfilePaymentUtils.getPersonaById(personaInfo.getPersonaId()) : null;
        if (persona == null) {
            persona = ProfilePaymentUtils.getActivePersona2();
        }
        // Only personas that already have auto refill on are asked. Either answer is sent through
        // updateAutoRefill, whose success continues to the auto renew prompt. Returning true tells
        // showDefaultPrompts not to start the renew prompt itself.
        if (persona != null && persona.isAutorefill()) {
            DialogUtils.showAlert(
                    this,
                    getString(R.string.edit_card_enable_autorefill_for_new_default),
                    getString(via.rider.infra.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.debug("enable auto refill - yes");
                            updateAutoRefill(true);
                        }
                    },
                    getString(via.rider.infra.R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.debug("enable auto refill - no");
                            updateAutoRefill(false);
                        }
                    },
                    false);
            return true;
        }
        return false;
    }

    /**
     * Asks whether to keep auto renew on for the new default, the same way showAutoRefillPrompt
     * does for auto refill. It runs directly from showDefaultPrompts, after the auto refill update
     * succeeds, or when that update's error dialog is dismissed; the answer is sent by
     * updateAutoRenew.
     */
    private boolean showAutoRenewPrompt() {
        Persona persona = personaInfo != null ? ProfilePaymentUtils.getPersonaById(personaInfo.getPersonaId()) : null;
        if (persona == null) {
            persona = ProfilePaymentUtils.getActivePersona2();
        }
        if (persona != null && persona.isAutorenew()) {
            DialogUtils.showAlert(
                    this,
                    getString(R.string.edit_card_enable_autorenew_viapass_for_new_default, ViaRiderApplication.getInstance().getDataComponent().getPassName()),
                    getString(via.rider.infra.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.debug("enable auto renew - yes");
                            updateAutoRenew(true);
                        }
                    },
                    getString(via.rider.infra.R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.debug("enable auto renew - no");
                            updateAutoRenew(false);
                        }
                    },
                    false);
            return true;
        } else {
            // With no prompt to show, a ChangePaymentMethodActivity closes here, which ends the
            // chain that started with the default change; other subclasses stay open. finish() is
            // skipped if progressLayout is still visible.
            if(this instanceof ChangePaymentMethodActivity) {
                finish();
            }
        }
        return false;
    }

    /**
     * Loads the list handed to the edit screen as EXTRA_CC_BINS. When offline it returns quietly
     * and leaves ccBins null; errors go to DefaultErrorListener, which also hides progressLayout.
     */
    private void fetchCbBins() {
        if (!ConnectivityUtils.isConnected(this)) {
            return;
        }

        new FetchCbBinsRequest(
                getCredentials(),
                getCityId2(),
                createRequestHeaders(),
                new ResponseListener<CbBinsResponse>() {
                    @Override
                    public void onResponse(CbBinsResponse cbBinsResponse) {
                        // Copies into a new ArrayList because putStringArrayListExtra takes an
                        // ArrayList.
                        ccBins = new ArrayList<>(cbBinsResponse.getCBBins());
                    }
                },
                new DefaultErrorListener()).send();
    }

    /**
     * Chooses the id to mark as selected. A pending id wins. Otherwise, only in the edit-profile
     * and edit-payment-methods flows with a persona given, that persona's default is used; in all
     * other cases the result is -1. Example: pending -1, edit flow and persona default 42 give 42;
     * pending 7 gives 7 in any flow.
     */
    private long resolveSelectedPaymentId() {
        long id = -1;
        if (pendingPaymentMethodId == -1) {
            if (ProfilePaymentUtils.isEditProfileFlow(profileFlowType)
                    || ProfilePaymentUtils.isEditPaymentMethodsFlow(profileFlowType)) {
                if (personaInfo != null) {
                    id = ProfilePaymentUtils.getDefaultPaymentMethodIdForPersona(personaInfo.getPersonaId());
                }
            }
        } else {
            id = pendingPaymentMethodId;
        }
        return id;
    }

    /**
     * Native add path, used when the web payment processor is off. It sends the loaded profile,
     * the list from fetchCbBins when non-empty, and the source screen. Persona id and type are
     * added only when both a flow type and a persona are known; otherwise a
     * ChangePaymentMethodActivity sends SELF_BUSINESS as the persona type.
     */
    private void openAddPaymentMethod() {
        AnalyticsTracker.track(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", userProfile);
        if (ccBins != null && !ccBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ccBins);
        }
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", accessFromScreen);
        if (profileFlowType != null && personaInfo != null) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaInfo.getPersonaId());
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", personaInfo.getPersonaType());
        } else if (this instanceof ChangePaymentMethodActivity) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.SELF_BUSINESS);
        }
        // Request code 4 routes the result to onActivityResult, which handles add and edit results
        // through the same path.
        startSlideActivityForResult(
                intent,
                4);
    }

    /**
     * Sends the rider's answer to the auto refill prompt. When offline it shows the connection
     * dialog, whose button calls finish(), and sends nothing, so the auto renew prompt is skipped
     * as well.
     */
    private void updateAutoRefill(final boolean value) {
        if (!ConnectivityUtils.isConnected(this)) {
            // offline popup
            DialogUtils.showConnectionDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        // ride_id is the current ride id only when the screen was started in a ride and the
        // repository holds one; otherwise it is the literal string "NULL".
        EventsLogger.logCustomProperty(
                value ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
                MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id",
                            isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "NULL");
                }});
        progressLayout.setVisibility(View.VISIBLE);
        // A failure goes to AutoRenewErrorListener, so the auto renew prompt still follows once
        // the error dialog is dismissed.
        UpdateAutoRefillRequest request = new UpdateAutoRefillRequest(
                getCredentials(),
                getCityId2(),
                value,
                createRequestHeaders(),
                null,
                new ResponseListener<AutoRefillResponse>() {
                    @Override
                    public void onResponse(AutoRefillResponse autoRefillResponse) {
                        // Puts the server's account into the cached userProfile so it reflects the
                        // new flag; the list on screen is not rebuilt here.
                        updateRiderAccount(autoRefillResponse.getRiderAccount());

                        progressLayout.setVisibility(View.GONE);
                        // The auto renew prompt runs whatever the refill answer was. Progress is
                        // hidden first, so a finish() in that step is not blocked.
                        showAutoRenewPrompt();
                    }
                },
                new AutoRenewErrorListener());
        request.send();
    }

    /**
     * Sends the answer to the auto renew prompt, the last step of the default-change chain. On
     * success or failure, a ChangePaymentMethodActivity then closes.
     */
    private void updateAutoRenew(final boolean value) {
        if (!ConnectivityUtils.isConnected(this)) {
            // offline popup
            DialogUtils.showConnectionDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        EventsLogger.logCustomProperty(
                value ? "enable_via_pass_auto_renew" : "disable_via_pass_auto_renew",
                MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id",
                            isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "NULL");
                }});
        progressLayout.setVisibility(View.VISIBLE);
        UpdateAutoRenewRequest request = new UpdateAutoRenewRequest(
                getCredentials(),
                value,
                getCityId2(),
                createRequestHeaders(),
                new ResponseListener<AutoRenewResponse>() {
                    @Override
                    public void onResponse(AutoRenewResponse autoRenewResponse) {
                        updateRiderAccount(autoRenewResponse.getRiderAccount());

                        // Hiding progress first matters, because finish() is ignored while
                        // progressLayout is visible.
                        progressLayout.setVisibility(View.GONE);
                        if(BasePaymentCardActivity.this instanceof ChangePaymentMethodActivity){
                            finish();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        // Rethrowing the error lets the catch clauses pick a handler by its
                        // runtime type: an AuthError goes to AuthErrorHandler and any other
                        // APIError to the generic error dialog.
                        try {
                            throw error;
                        } catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, authError);
                        } catch (APIError apiError) {
                            showErrorDialog(apiError, null);
                        }

                        progressLayout.setVisibility(View.GONE);

                        if(BasePaymentCardActivity.this instanceof ChangePaymentMethodActivity){
                            finish();
                        }
                    }
                });
        request.send();
    }

    /**
     * Handles a tap on a method in the list. Outside the new-profile flow it asks for confirmation
     * and calls setDefaultCard only on yes. In the new-profile flow nothing is sent; once the
     * adapter exists, the tap just moves the selection through onDefaultCardChanged.
     */
    private void askSetDefaultCard(final StoredPaymentMethod storedPaymentMethod) {
        if (ProfilePaymentUtils.isNotNewProfileFlow(profileFlowType)) {
            String message = getString(R.string.edit_card_set_default_confirmation);

            // A method without a type counts as a credit card. For those, when the profile
            // switcher can be shown and a persona is given, the message says whether the persona
            // is personal (PERSONAL) or business (any other type).
            if (storedPaymentMethod.getPaymentMethod() == null || PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())) {
                if (ProfilePaymentUtils.canShowProfileSwitcher() && personaInfo != null) {
                    message = getString(personaInfo.getPersonaType() == PersonaType.PERSONAL ?
                            R.string.edit_card_set_default_personal_confirmation :
                            R.string.edit_card_set_default_business_confirmation);
                }
            } else {
                // For other types the message becomes a warning when the persona's auto refill or
                // auto renew is on but its feature toggle for this method is off. Auto refill is
                // checked first, so a persona with both flags on and both toggles off sees only
                // the refill warning.
                Persona persona = personaInfo != null ? ProfilePaymentUtils.getPersonaById(personaInfo.getPersonaId()) : null;
                if (persona == null) {
                    persona = ProfilePaymentUtils.getActivePersona2();
                }

                if (persona != null) {
                    String displayName = ProfilePaymentUtils.getPaymentMethodDisplayName(storedPaymentMethod);

                    if (persona.isAutorefill() && !featureToggleRepository.isAutoRefillWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorefill_ride_credit_warning, displayName);
                    } else if (persona.isAutorenew() && !featureToggleRepository.isAutoRenewWithGooglePayEnabled()) {
                        message = getString(R.string.pm_cant_autorenew_viapass_warning, displayName);
                    }
                }
            }

            DialogUtils.showAlert(this, message,
                    getString(via.rider.infra.R.string.yes), (dialog, which) -> {
                        logger.debug("askSetDefaultCard, Change default card confirmed: " + profileFlowType);
                        setDefaultCard(storedPaymentMethod);
                    },
                    getString(via.rider.infra.R.string.no), (dialog, which) -> logger.debug("Change default card denied"),
                    false);
        } else if (adapter != null) {
            onDefaultCardChanged(storedPaymentMethod);
        }
    }

    /**
     * Picks the removal confirmation text by type. A credit card without viewable details gets no
     * dialog at all, so nothing is removed; every other type uses the shared non-card text. The
     * tap is logged first in both cases.
     */
    private void confirmRemoveCard(final StoredPaymentMethod storedPaymentMethod) {
        logRemoveCardEvent(storedPaymentMethod);
        // A method with no type is taken as a credit card.
        switch (storedPaymentMethod.getPaymentMethod() != null ? storedPaymentMethod.getPaymentMethod() : PaymentMethodType.CREDIT_CARD) {
            case CREDIT_CARD:
                if (storedPaymentMethod.getViewableCardDetails() != null) {
                    confirmCardRemoval(storedPaymentMethod, getString(R.string.edit_card_remove_confirmation, storedPaymentMethod.getViewableCardDetails().getLastFourDigits()));
                }
                break;
            default:
                confirmCardRemoval(storedPaymentMethod, getString(R.string.edit_card_remove_confirmation_gpay));
        }
    }

    /**
     * Logs the remove tap with the method's type, its name and the persona types for which it is
     * the default. Example: a card that is the default of a PERSONAL and a SELF_BUSINESS persona
     * gives profile_type "PERSONAL, SELF_BUSINESS"; a card that is nobody's default gives an empty
     * string. A profile or persona list that can't be resolved counts as no personas.
     */
    private void logRemoveCardEvent(final StoredPaymentMethod storedPaymentMethod) {
        AccountResponse userProfile = ViaRiderApplication.getInstance().getDataComponent().getUserProfile();
        List<Persona> personas = ObjectUtils.resolveOrNull(() -> userProfile.getPersonas().getPersonas());
        List<String> personaTypes = new ArrayList<>();
        if (personas != null) {
            for (Persona persona : personas) {
                if (storedPaymentMethod.getId().equals(persona.getDefaultPaymentMethodId())) {
                    personaTypes.add(persona.getPersonaType().name());
                }
            }
        }
        EventsLogger.logCustomProperty("removePaymentCard_click",
                MParticle.EventType.Transaction, new HashMap<String, String>() {{
                    put("pm_type", (storedPaymentMethod.getPaymentMethod() != null ? storedPaymentMethod.getPaymentMethod() : PaymentMethodType.CREDIT_CARD).getServerName());
                    put("origin", "Billing");
                    put("display_name", storedPaymentMethod.getName());
                    put("profile_type", TextUtils.join(", ", personaTypes));
                }});
    }

    /**
     * Offers to make a newly added method the default, but only outside the new-profile flow or
     * with no flow type. With several personas and no flow type it shows a one-button notice and
     * changes nothing. With one persona, or with a flow type and a persona type, it asks yes or no
     * and calls setDefaultCard on yes.
     */
    private void showSetDefaultPrompt(final StoredPaymentMethod storedPaymentMethod) {
        if (ProfilePaymentUtils.isNotNewProfileFlow(profileFlowType) || profileFlowType == null) {
            String message = null;
            if (profileFlowType == null && ProfilePaymentUtils.getPersonaCount() > 1) {
                // The commuter-benefit wording is used only for a CREDIT_CARD whose viewable
                // details are flagged as commuter benefit; each check before isCommuterBenefit()
                // guards against null.
                DialogUtils.showAlert(this, null,
                        (storedPaymentMethod != null && PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())
                                && storedPaymentMethod.getViewableCardDetails() != null)
                                && storedPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                                getString(R.string.edit_card_set_new_as_default_cb_notification)
                                : getString(R.string.edit_card_set_new_as_default_notification), getString(via.rider.infra.R.string.got_it));
                return;
            } else if (profileFlowType == null && ProfilePaymentUtils.getPersonaCount() == 1) {
                message = storedPaymentMethod != null && PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())
                        && storedPaymentMethod.getViewableCardDetails() != null
                        && storedPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                        getString(R.string.edit_card_set_new_as_default_cb)
                        : getString(R.string.edit_card_set_new_as_default);
            } else if (profileFlowType != null && personaInfo != null && personaInfo.getPersonaType() != null) {
                // getTextId() names a string resource; its text, lower-cased, fills the format
                // slot of the chosen message.
                message = String.format(
                        getString(storedPaymentMethod != null && PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())
                                && storedPaymentMethod.getViewableCardDetails() != null
                                && storedPaymentMethod.getViewableCardDetails().isCommuterBenefit() ?
                                R.string.edit_card_set_new_as_default_cb_profile :
                                R.string.edit_card_set_new_as_default_profile),
                        getString(personaInfo.getPersonaType().getTextId()).toLowerCase());
            }

            // The message stays null with no flow type and zero personas, or with a flow type but
            // no persona or persona type; then no prompt appears.
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showAlert(this, message,
                        getString(via.rider.infra.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logger.debug("showAskSetCardToDefault, enable auto refill - yes: " + profileFlowType);
                                setDefaultCard(storedPaymentMethod);
                            }
                        },
                        getString(via.rider.infra.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logger.debug("enable auto refill - no");
                            }
                        },
                        false);
            }
        }
    }

    /**
     * Native edit path. Unlike openAddPaymentMethod, it sends no persona or source-screen extras:
     * only the card, the profile, and the list from fetchCbBins when non-empty.
     */
    private void openEditCard(StoredPaymentMethod card) {
        Intent intent = new Intent(BasePaymentCardActivity.this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", card);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", userProfile);
        if (ccBins != null && !ccBins.isEmpty()) {
            intent.putStringArrayListExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS", ccBins);
        }
        startSlideActivityForResult(intent, 4);
    }

    /**
     * Show prompts for defaults changes done for the active profile.
     */
    protected void showDefaultPrompts() {
        // At most one prompt starts here. The auto renew prompt runs directly only when no auto
        // refill prompt was shown, because a shown refill prompt leads on to the renew prompt
        // itself.
        if (!showAutoRefillPrompt()) {
            showAutoRenewPrompt();
        }
    }

    /**
     * Always passes no customBinNumber, so changeDefaultCard sends no nonce from this path.
     */
    public void setDefaultCard(StoredPaymentMethod storedPaymentMethod) {
        changeDefaultCard(storedPaymentMethod, null);
    }

    /**
     * Prevents leaving this activity while the progress is shown.
     */
    @Override
    public void finish() {
        // This is why every callback hides progressLayout before calling finish(): a finish()
        // while it is visible is only logged, and the screen stays open.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            logger.debug("Progress is shown");
        } else {
            super.finish();
        }
    }

    /**
     * Deletes the method on the server after confirmCardRemoval's yes button. When offline it only
     * shows the connection dialog and sends nothing.
     */
    protected void removeCard(final StoredPaymentMethod storedPaymentMethod) {
        if (!ConnectivityUtils.isConnected(this)) {
            // offline popup
            DialogUtils.showConnectionDialog(this);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        RemoveCardRequest request = new RemoveCardRequest(
                getCredentials(),
                storedPaymentMethod.getId(),
                getCityId2(),
                createRequestHeaders(),
                new ResponseListener<DefaultPaymentResponse>() {
                    @Override
                    public void onResponse(DefaultPaymentResponse defaultPaymentResponse) {
                        progressLayout.setVisibility(View.GONE);

                        // A pending selection that points at the deleted method is dropped, so
                        // resolveSelectedPaymentId falls back to the persona's default on the
                        // reload below.
                        if (pendingPaymentMethodId == storedPaymentMethod.getId()) {
                            pendingPaymentMethodId = -1;
                        }

                        // Analytics are sent only for methods with viewable card details; the last
                        // four digits go into the event's binnumber field.
                        if (storedPaymentMethod.getViewableCardDetails() != null) {
                            logCardEvent("removePaymentCard", storedPaymentMethod.getViewableCardDetails().getLastFourDigits(),
                                    storedPaymentMethod.getViewableCardDetails().isCommuterBenefit(), storedPaymentMethod.getName(), "Success");
                        }

                        // Reloads the list. fetchProfile shows progressLayout again, and the next
                        // line hides it while that request runs, so the dialogs below and any
                        // finish() are not blocked.
                        loadProfileDefault(new RequestFailureInvestigation(getClass(), "removeCard"));
                        progressLayout.setVisibility(View.GONE);
                        // A server message is shown first. The default prompts follow on its
                        // button, but only if the removed method had been the default.
                        if (!TextUtils.isEmpty(defaultPaymentResponse.getMessage())) {
                            DialogUtils.showAlert(
                                    BasePaymentCardActivity.this,
                                    defaultPaymentResponse.getMessage(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (storedPaymentMethod.isDefault()) {
                                                showDefaultPrompts();
                                            }
                                        }
                                    });
                        } else {
                            if (storedPaymentMethod.isDefault()) {
                                showDefaultPrompts();
                            }
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        // A Fail event is logged before the error is dispatched.
                        if (storedPaymentMethod.getViewableCardDetails() != null) {
                            logCardEvent("removePaymentCard", storedPaymentMethod.getViewableCardDetails().getLastFourDigits(),
                                    storedPaymentMethod.getViewableCardDetails().isCommuterBenefit(), storedPaymentMethod.getName(), "Fail");
                        }

                        try {
                            throw error;
                        } catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, authError);
                        } catch (CannotDeleteCreditCardError cannotDeleteCreditCardError) {
                            DialogUtils.showAlert(BasePaymentCardActivity.this, cannotDeleteCreditCardError.getMessage());
                        } catch (APIError apiError) {
                            showErrorDialog(apiError, null);
                        }

                        progressLayout.setVisibility(View.GONE);
                    }
                });
        request.send();
    }

    /**
     * Moves the selection locally. The subclass hook selectPaymentMethod gets the id first; then
     * the adapter, if one has been built, marks the same row.
     */
    protected void onDefaultCardChanged(StoredPaymentMethod storedPaymentMethod) {
        selectPaymentMethod(storedPaymentMethod.getId());
        if (adapter != null) {
            adapter.setSelectedPaymentMethodId(storedPaymentMethod.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4, used for both the add and edit screens, is handled here. Every
        // result still reaches super.onActivityResult at the end.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result without data is ignored.
                if (data != null) {
                    AddCreditCardResponse addCreditCardResponse = (AddCreditCardResponse) data
                            .getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    onEditCardResult(data, addCreditCardResponse);
                }
            } else {
                // Failure results carry the error as a serializable APIError extra; results
                // without that extra are ignored.
                if (data != null && data
                        .hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR")) {
                    APIError error = (APIError) data
                            .getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR");
                    // Rethrowing dispatches by runtime type. The first matching catch wins, so the
                    // APIError clause, which takes everything else, stays last.
                    try {
                        throw error;

                    } catch (CardDoesNotBelongToRiderError cardDoesNotBelongToRiderError) {
                        logger.error(cardDoesNotBelongToRiderError.getMessage());

                        // The edit screen may return the card it started from; without that extra,
                        // the error is only logged.
                        if (data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD")) {
                            StoredPaymentMethod originCard = (StoredPaymentMethod) data
                                    .getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");

                            if (originCard != null) {
                                // refetch the rider profile and reload it if the origin card is among its payment methods
                                fetchProfile(
                                        new ResponseListener<AccountResponse>() {
                                            @Override
                                            public void onResponse(AccountResponse accountResponse) {
                                                ViaRiderApplication.getInstance().getDataComponent().setUserProfile(accountResponse);

                                                // The refreshed profile is stored first. A returned
                                                // method matches the origin when it is a CREDIT_CARD
                                                // with the same last four digits, or when it has the
                                                // same id. The first match reloads the list and
                                                // stops the search. With no match the error message
                                                // is shown; with an empty or missing list, neither
                                                // happens.
                                                if (accountResponse.getRiderAccount().getPaymentMethodDetails() != null && !accountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
                                                    for (StoredPaymentMethod pm : accountResponse.getRiderAccount().getPaymentMethodDetails()) {
                                                        if ((PaymentMethodType.CREDIT_CARD.equals(pm.getPaymentMethod()) && pm.getViewableCardDetails() != null && originCard.getViewableCardDetails() != null
                                                                && pm.getViewableCardDetails().getLastFourDigits()
                                                                .equals(originCard.getViewableCardDetails().getLastFourDigits()))
                                                                || pm.getId().equals(originCard.getId())) {
                                                            onProfileLoaded(accountResponse);
                                                            return;
                                                        }
                                                    }

                                                    DialogUtils.showAlert(BasePaymentCardActivity.this, cardDoesNotBelongToRiderError.getMessage());
                                                }
                                            }
                                        },
                                        new RequestFailureInvestigation(getClass(), "onActivityResult")
                                );
                            }
                        }
                    } catch (AuthError ae) {
                        AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, ae);

                    } catch (TException te) {
                        // A TException shows its own message directly instead of the generic error
                        // dialog.
                        DialogUtils.showAlert(BasePaymentCardActivity.this, te.getMessage());

                    } catch (APIError ae) {
                        // Any other server created error (providing message for user)
                        showErrorDialog(ae, null);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardsRecyclerView = (RecyclerView) findViewById(R.id.rvCards);
        cardShortInfoContainer = findViewById(R.id.card_short_info_container);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        fetchCbBins();
        // fetchCbBins runs independently of the profile load. progressLayout then stays visible
        // until the first profile load succeeds or fails, and that load starts only from the
        // API-client callbacks below.
        progressLayout.setVisibility(View.VISIBLE);
        createButton = findViewById(R.id.btnCreate);
        paymentDefaultsLayout = findViewById(R.id.includePaymentDefaultsLayout);
        if (paymentDefaultsLayout != null) {
            // The payment-defaults section is shown only when another persona can be added.
            paymentDefaultsLayout.setVisibility(!ProfilePaymentUtils.canAddPersona() ? View.GONE : View.VISIBLE);
        }

        // The flow type arrives as an enum ordinal. The EDIT_PERSONAL_PROFILE default applies only
        // if the extra exists under this key without an int value.
        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA")) {
            this.profileFlowType = ProfilePaymentUtils.ProfileFlowType.fromOrdinal(
                    getIntent().getIntExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", ProfilePaymentUtils.ProfileFlowType.EDIT_PERSONAL_PROFILE.ordinal()));
        }
        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA")) {
            this.personaInfo = (Persona) getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA");
        }
        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA")) {
            accessFromScreen = (ScreenName) getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA");
        } else {
            accessFromScreen = ScreenName.Billing;
        }

        // Logged on every creation; profile_type is null when no persona was passed.
        EventsLogger.logCustomProperty("addPaymentCardPageView", MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("access_from_screen", accessFromScreen.getLabel());
                    put("profile_type", personaInfo != null ? personaInfo.getPersonaType().name() : null);
                }});

        // When no persona can be added, any flow type from the intent is dropped. The rest of the
        // class then takes its no-flow-type branches, for example in showSetDefaultPrompt and
        // openAddPaymentMethod.
        if (!ProfilePaymentUtils.canAddPersona()) {
            this.profileFlowType = null;
        }
    }

    @Override
    public void onEditCardRequested(StoredPaymentMethod storedPaymentMethod) {
        if (PaymentMethodType.APPLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
            showApplePayUnavailable(storedPaymentMethod.getPaymentMethod());
        } else if (PaymentMethodType.GOOGLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
            progressLayout.setVisibility(View.VISIBLE);
            PaymentRequestInfo paymentRequestInfo = new PaymentRequestInfo(
                    0,
                    "USD",
                    true,
                    false);

            // The nonce request runs on the io scheduler, and its result is observed on the
            // Android main thread, where views may be changed. Success and error both only hide
            // progress.
            addDisposable(requestPaymentNonce(
                    paymentRequestInfo,
                    storedPaymentMethod.getPaymentMethod(),
                    PaymentAction.ADD_PAYMENT_METHOD,
                    null,
                    storedPaymentMethod.getPaymentProviderType())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(nonce -> {
                        logger.debug("Linked to GPat card edit: nonce generated");
                        progressLayout.setVisibility(View.GONE);
                    }, (throwable) -> {
                        logger.debug("Linked to GPat card edit: error or cancel");
                        progressLayout.setVisibility(View.GONE);
                    }));
        } else if (PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())) {
            // false is the fallback passed to resolveOrElse for when the configuration lookup
            // gives no value.
            Boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);

            if (isWebPaymentProcessor) {
                progressLayout.setVisibility(View.VISIBLE);
                new AddPaymentMethodRequest(
                        createRequestHeaders(),
                        null,
                        getCityId2(),
                        "add_payment_method",
                        LocaleUtils.getLocale(this),
                        paymentUrlResponse -> {
                            progressLayout.setVisibility(View.GONE);
                            // A CardEditListener for this card is stored in the ConfigHolder
                            // singleton before the URL check, so it is set even when the error
                            // alert follows.
                            CardEditListener configurationChangedListener = new CardEditListener(this, storedPaymentMethod);
                            ConfigHolder.getInstance().setConfig(configurationChangedListener);

                            if (!TextUtils.isEmpty(paymentUrlResponse.getUrl())) {
                                WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
                                intentBuilder.setActivity(this);
                                intentBuilder.setWebPage(paymentUrlResponse);
                                // The web page is opened for the active persona, not personaInfo.
                                // Its result comes back with request code 4, like the native
                                // screen's.
                                intentBuilder.setProfileId(ProfilePaymentUtils.getActivePersona2().getPersonaId());
                                intentBuilder.setCardToEdit(storedPaymentMethod);
                                intentBuilder.acceptSource(accessFromScreen);
                                startSlideActivityForResult(
                                        intentBuilder.buildIntent(),
                                        4);
                            } else {
                                DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
                            }
                        },
                        error -> {
                            progressLayout.setVisibility(View.GONE);
                            showErrorDialog(error, null);
                            logger.error(BasePaymentCardActivity.class.getSimpleName() + " onCardEdit.onError:", error);
                        }).send();
            } else {
                openEditCard(storedPaymentMethod);
            }
        }
    }

    /**
     * Shared yes/no dialog for removal; only the yes button calls removeCard.
     */
    private void confirmCardRemoval(StoredPaymentMethod storedPaymentMethod, String message) {
        DialogUtils.showAlert(this, message,
                getString(via.rider.infra.R.string.yes), (dialog, which) -> {
                    logger.debug("Remove card confirmed");
                    removeCard(storedPaymentMethod);
                },
                getString(via.rider.infra.R.string.no), (dialog, which) -> logger.debug("Remove card denied"),
                false);
    }

    /**
     * Reload used after every change. The response goes to AccountResponseListener, which updates
     * the shared profile and rebuilds the list.
     */
    protected void loadProfileDefault(RequestFailureInvestigation failureInvestigation) {
        fetchProfile(new AccountResponseListener(this), failureInvestigation);
    }

    /**
     * Shows progress, then sends GetProfileRequest with the caller's success listener. Failures
     * always go to HideProgressErrorListener. The RequestFailureInvestigation built by each
     * caller, naming its class and step, is attached to the request.
     */
    private void fetchProfile(ResponseListener<AccountResponse> responseListener,
                                RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);

        if (!ConnectivityUtils.isConnected(this)) {
            // offline popup
            DialogUtils.showConnectionDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        // Fetch the user profile
        GetProfileRequest getProfileRequest = new GetProfileRequest(
                getCredentials(),
                getCityId2(),
                createRequestHeaders(),
                false,
                responseListener,
                new HideProgressErrorListener());
        getProfileRequest.setFailureInvestigation(failureInvestigation);
        getProfileRequest.send();
    }

    /**
     * A null response is ignored, and progress stays as it was. Otherwise the methods are sorted
     * by id, the create button is disabled when nothing is selected, the visible list is built and
     * filtered, and a fresh adapter is installed.
     */
    protected void onProfileLoaded(AccountResponse response) {
        if (response != null) {
            userProfile = response;

            if (userProfile.getRiderAccount().getPaymentMethodDetails() != null && !userProfile.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
                // Sorts the stored list in place by id, lower first. For ids 3 and 7 the
                // comparator returns -4, so 3 comes first.
                Collections.sort(userProfile.getRiderAccount().getPaymentMethodDetails(), new Comparator<StoredPaymentMethod>() {
                    @Override
                    public int compare(StoredPaymentMethod lhs, StoredPaymentMethod rhs) {
                        return Long.valueOf(lhs.getId() - rhs.getId()).intValue();
                    }
                });
            }

            // This only disables the button; nothing in this class enables it again.
            if (createButton != null && resolveSelectedPaymentId() == -1) {
                this.createButton.setEnabled(false);
            }

            List<StoredPaymentMethod> paymentMethods = new ArrayList<>();

            // With no stored methods (a null list) the list stays empty.
            if (personaInfo != null && personaInfo.getPersonaType() == PersonaType.PERSONAL && profileFlowType != null && userProfile.getRiderAccount().getPaymentMethodDetails() != null) {
                for (StoredPaymentMethod paymentMethod : userProfile.getRiderAccount().getPaymentMethodDetails()) {
                    if (paymentMethod.getViewableCardDetails() != null && paymentMethod.getViewableCardDetails().isCorporateOnly()) {
                        // do not add the corporate only credit cards!
                        continue;
                    }

                    paymentMethods.add(paymentMethod);
                }
            } else if (userProfile.getRiderAccount().getPaymentMethodDetails() != null) {
                paymentMethods.addAll(userProfile.getRiderAccount().getPaymentMethodDetails());
            }

            // The comparator returns Integer.MIN_VALUE when the left item is GOOGLE_PAY and 0 for
            // every other pair. Collections.sort is stable, so entries it ranks equal keep the id
            // order from above.
            Collections.sort(paymentMethods, (o1, o2) -> PaymentMethodType.GOOGLE_PAY.equals(o1.getPaymentMethod()) ? Integer.MIN_VALUE : 0);

            // The adapter gets the subclass's flow type, which may differ from profileFlowType,
            // and the id from resolveSelectedPaymentId. This activity receives the adapter's taps
            // as its PaymentMethodsListener.
            adapter = new PaymentMethodsAdapter(BasePaymentCardActivity.this, getProfileFlowType(), paymentMethods, resolveSelectedPaymentId(),
                    BasePaymentCardActivity.this);
            adapter.setSingleSelection(isSingleSelection());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            cardsRecyclerView.setLayoutManager(layoutManager);
            cardsRecyclerView.setAdapter(adapter);
            progressLayout.setVisibility(View.GONE);
            cardShortInfoContainer.setVisibility(View.VISIBLE);

            // Subclass hook, called only after the adapter is set and progress is hidden.
            onCardsLoaded();
        }
    }

    /**
     * Flow type given to the adapter on each rebuild.
     */
    public abstract ProfilePaymentUtils.ProfileFlowType getProfileFlowType();

    /**
     * Passed to adapter.setSingleSelection on each rebuild.
     */
    public abstract boolean isSingleSelection();

    public abstract void onCardsLoaded();

    /**
     * Called by onDefaultCardChanged with the id of the newly chosen method, before the adapter
     * updates.
     */
    public abstract void selectPaymentMethod(long id);

    /**
     * Sends the persona's new default to the server. When offline it shows the connection dialog.
     * With a null method or no persona it returns silently, without showing progress.
     */
    private void changeDefaultCard(final StoredPaymentMethod storedPaymentMethod, String customBinNumber) {
        if (!ConnectivityUtils.isConnected(this)) {
            // offline popup
            DialogUtils.showConnectionDialog(this);
            return;
        }

        // Use the persona being edited if one was provided, otherwise the active persona
        Persona persona = ProfilePaymentUtils.getActivePersona2();
        if (personaInfo != null) {
            persona = personaInfo;
        } else if (persona == null) {
            persona = null;
        }
        if (storedPaymentMethod == null || persona == null) {
            return;
        }

        // Sends null when the chosen method is already this persona's default, and its id
        // otherwise. Example: with default 12, tapping 12 sends null and tapping 15 sends 15.
        final Long selectedDefaultCardId = storedPaymentMethod.getId().equals(persona.getDefaultPaymentMethodId()) ? null : storedPaymentMethod.getId();
        progressLayout.setVisibility(View.VISIBLE);

        // Make the change
        Persona editedPersona = new Persona(
                persona.getPersonaId(),
                persona.getEmail(),
                selectedDefaultCardId,
                persona.getPersonaType(),
                persona.isAutorefill(),
                persona.isAutorenew()
        );
        // The edited persona keeps the id, email, type and both flags, and changes only the
        // default. The from and to ids are stored before sending because logCardEvent reads them
        // in both callbacks.
        fromPaymentMethodId = ProfilePaymentUtils.getDefaultPaymentMethodIdForPersona(persona.getPersonaId());
        toPaymentMethodId = storedPaymentMethod.getId();
        // A nonce is built only from a non-empty customBinNumber.
        PaymentNonce nonce = TextUtils.isEmpty(customBinNumber) ? null : new PaymentNonce(customBinNumber, storedPaymentMethod.getPaymentMethod());
        ChangeDefaultCardRequest changeDefaultCardRequest = new ChangeDefaultCardRequest(
                getCredentials(),
                getCityId2(),
                createRequestHeaders(),
                editedPersona,
                nonce,
                new ResponseListener<ChangeDefaultCardResponse>() {
                    @Override
                    public void onResponse(ChangeDefaultCardResponse changeDefaultCardResponse) {
                        // The server's persona list replaces the cached one before the selection
                        // moves, so later lookups by persona id see the new default.
                        ViaRiderApplication.getInstance().getDataComponent().setPersonas(changeDefaultCardResponse.getPersonas());
                        if (storedPaymentMethod.getViewableCardDetails() != null) {
                            logCardEvent("changeDefaultPaymentCard", storedPaymentMethod.getViewableCardDetails().getLastFourDigits(),
                                    storedPaymentMethod.getViewableCardDetails().isCommuterBenefit(), storedPaymentMethod.getName(), "Success");
                        }

                        onDefaultCardChanged(storedPaymentMethod);

                        // fetchProfile shows progress during the reload; hiding it right after
                        // keeps the prompts and finish() below from being blocked.
                        loadProfileDefault(new RequestFailureInvestigation(getClass(), "changeDefaultCard"));
                        progressLayout.setVisibility(View.GONE);

                        // Only credit cards go on to the auto refill and auto renew prompts, after
                        // any server message. Other types close a ChangePaymentMethodActivity at
                        // once.
                        if (PaymentMethodType.CREDIT_CARD.equals(storedPaymentMethod.getPaymentMethod())) {
                            if (!TextUtils.isEmpty(changeDefaultCardResponse.getMessage())) {
                                DialogUtils.showAlert(
                                        BasePaymentCardActivity.this,
                                        changeDefaultCardResponse.getMessage(),
                                        (dialog, which) -> showDefaultPrompts());
                            } else {
                                showDefaultPrompts();
                            }
                        } else if(BasePaymentCardActivity.this instanceof ChangePaymentMethodActivity){
                            finish();
                        }
                    }

                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        if (storedPaymentMethod.getViewableCardDetails() != null) {
                            logCardEvent("changeDefaultPaymentCard", storedPaymentMethod.getViewableCardDetails().getLastFourDigits(),
                                    storedPaymentMethod.getViewableCardDetails().isCommuterBenefit(), storedPaymentMethod.getName(), "Fail");
                        }

                        try {
                            throw error;
                        } catch (AuthError ae) {
                            AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, ae);
                        } catch (APIError ae) {
                            showErrorDialog(ae, null);
                        }

                        progressLayout.setVisibility(View.GONE);
                    }
                });
        changeDefaultCardRequest.send();
    }

    @Override
    public void onPromoCodesRequested() {
        startSlideActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public void onCardSelected(StoredPaymentMethod storedPaymentMethod) {
        if (PaymentMethodType.APPLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
            showApplePayUnavailable(storedPaymentMethod.getPaymentMethod());
        } else {
            askSetDefaultCard(storedPaymentMethod);
        }
    }

    /**
     * Keeps the cached profile in step with an auto refill or auto renew response. It does nothing
     * until a profile has been loaded, or when the response has no account. The id sort matches
     * the one in onProfileLoaded.
     */
    private void updateRiderAccount(RiderAccountInfo riderAccount) {
        if (userProfile != null && riderAccount != null) {
            userProfile.setRiderAccount(riderAccount);

            Collections.sort(
                    userProfile.getRiderAccount().getPaymentMethodDetails(),
                    new Comparator<StoredPaymentMethod>() {
                        @Override
                        public int compare(StoredPaymentMethod lhs, StoredPaymentMethod rhs) {
                            return Long.valueOf(lhs.getId() - rhs.getId()).intValue();
                        }
                    });
        }
    }

    /**
     * Reads the card to edit from the given activity's intent; null when the extra is absent.
     */
    private StoredPaymentMethod getCardToEdit(ViaRiderActivity activity) {
        StoredPaymentMethod card = null;
        if (activity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT")) {
            card = (StoredPaymentMethod) activity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT");
        }
        return card;
    }

    @Override
    public void onApiClientConnected2(Bundle bundle) {
        super.onApiClientConnected2(bundle);
        logger.debug("onConnected()");
        if (firstConnect) {
            firstConnect = false;
            requestLocationCity(
                    new ApiClientCallback() {
                        @Override
                        public void onResult(boolean success) {
                            loadProfileDefault(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        }
                    },
                    new RequestFailureInvestigation(getClass(), "onApiClientConnected")
            );
        }
    }

    @Override
    public void onApiClientConnectionFailed2(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed2(connectionResult);
        logger.error("onConnectionFailed()");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

        // Shares firstConnect with onApiClientConnected2, so only one of the two ever starts the
        // load.
        if (firstConnect) {
            firstConnect = false;
            requestLocationCity(
                    new ApiClientCallback() {
                        @Override
                        public void onResult(boolean success) {
                            loadProfileDefault(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
                        }
                    },
                    new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed")
            );
        }
    }

    /**
     * Builds the attributes of a card analytics event. Callers here pass the last four digits as
     * cardBin, stored under binnumber only when non-empty. For changeDefaultPaymentCard it adds
     * the persona type (Personal; Business for any other type; N/A without a persona) and the from
     * and to ids, with -1 logged as N/A.
     */
    protected void logCardEvent(String eventAction, String cardBin, boolean isCommuterBenefits, String name, String success) {
        Map<String, String> attributes = new HashMap<String, String>();
        String cardType = isCommuterBenefits ? "Commuter Benefits" : "Non Commuter Benefits";
        attributes.put("cardtype", cardType);
        attributes.put("status", success);
        if (!TextUtils.isEmpty(cardBin)) {
            attributes.put("binnumber", cardBin);
        }
        attributes.put("display_name", name);
        // add profile type and pm id logs for change_default_card
        Persona persona = personaInfo != null ? personaInfo : ProfilePaymentUtils.getActivePersona2();
        if ("changeDefaultPaymentCard".equals(eventAction)) {
            attributes.put("profile_type", persona != null ? (persona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business") : "N/A");
            attributes.put("from_payment_method_id", fromPaymentMethodId == -1 ? "N/A" : String.valueOf(fromPaymentMethodId));
            attributes.put("to_payment_method_id", toPaymentMethodId == -1 ? "N/A" : String.valueOf(toPaymentMethodId));
        }

        EventsLogger.logCustomProperty(eventAction, MParticle.EventType.UserPreference, attributes);
    }

    @Override
    public void onRemoveCardRequested(StoredPaymentMethod storedPaymentMethod) {
        // Removal always goes through confirmRemoveCard, which logs the tap and asks before
        // anything is sent.
        confirmRemoveCard(storedPaymentMethod);
    }

    /**
     * Same rule as in onCreate: the FROM_SCREEN extra when present, Billing otherwise.
     */
    public ScreenName getAccessFromScreen(ViaRiderActivity activity) {
        ScreenName screenName = ScreenName.Billing;
        if (activity.getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA")) {
            screenName = (ScreenName) activity.getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA");
        }
        return screenName;
    }

    @Override
    public void onAddCardRequested() {
        Boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);

        if (isWebPaymentProcessor) {
            progressLayout.setVisibility(View.VISIBLE);
            new AddPaymentMethodRequest(
                    createRequestHeaders(),
                    null,
                    getCityId2(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    paymentUrlResponse -> {
                        progressLayout.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(paymentUrlResponse.getUrl())) {
                            // Unlike the edit path, the ActionClickHandler is stored in
                            // ConfigHolder only when a URL came back.
                            ActionClickHandler configurationChangedListener = new ActionClickHandler(this);
                            ConfigHolder.getInstance().setConfig(configurationChangedListener);

                            WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
                            intentBuilder.setActivity(this);
                            intentBuilder.setWebPage(paymentUrlResponse);
                            // The web add page is opened for the active persona, without a card to
                            // edit.
                            intentBuilder.setProfileId(ProfilePaymentUtils.getActivePersona2().getPersonaId());
                            intentBuilder.acceptSource(accessFromScreen);
                            startSlideActivityForResult(
                                    intentBuilder.buildIntent(),
                                    4);
                        } else {
                            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
                        }
                    },
                    error -> {
                        progressLayout.setVisibility(View.GONE);
                        showErrorDialog(error, null);
                        logger.error(BasePaymentCardActivity.class.getSimpleName() + " onAddCard.onError:", error);
                    }).send();
        } else {
            openAddPaymentMethod();
        }
    }

    @CallSuper
    protected void onEditCardResult(Intent data, AddCreditCardResponse addCreditCardResponse) {
        if (data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false)) {
            loadProfileDefault(new RequestFailureInvestigation(getClass(), "onEditCardResult::RESULT_EXTRA_IS_EDIT"));
            DialogUtils.showAlert(this, addCreditCardResponse.getMessage());

        } else {
            loadProfileDefault(new RequestFailureInvestigation(getClass(), "onEditCardResult::else"));
            showSetDefaultPrompt(addCreditCardResponse.getPaymentMethodDetails());
        }
    }

    private void showApplePayUnavailable(@NonNull PaymentMethodType type) {
        DialogUtils.showAlert(this, getString(R.string.pm_cant_switch_to_apple_pay));
    }

    /**
     * Generic failure handling: auth errors go to AuthErrorHandler and others to the error dialog,
     * then progress is hidden. Used by fetchCbBins.
     */
    private class DefaultErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError ae) {
                AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, ae);
            } catch (APIError ae) {
                showErrorDialog(ae, null);
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the auto refill update. After a non-auth error, dismissing the error dialog still
     * moves on to the auto renew prompt, so the chain continues.
     */
    private class AutoRenewErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError ae) {
                AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, ae);
            } catch (APIError ae) {
                showErrorDialog(ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAutoRenewPrompt();
                    }
                });
            }
            progressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Used by every profile fetch. Progress is hidden before the error is handled, so the screen
     * isn't left busy and finish() works again.
     */
    private class HideProgressErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (AuthError ae) {
                AuthErrorHandler.handleAuthError(BasePaymentCardActivity.this, ae);
            } catch (APIError ae) {
                showErrorDialog(ae, null);
            }
        }
    }

    /**
     * Success listener of loadProfileDefault: it stores the profile in the data component, passes
     * it to the service component, then rebuilds the list through onProfileLoaded.
     */
    private class AccountResponseListener implements ResponseListener<AccountResponse> {
        public AccountResponseListener(Context context) {
        }

        @Override
        public void onResponse(AccountResponse accountResponse) {
            ViaRiderApplication.getInstance().getDataComponent().setUserProfile(accountResponse);
            ViaRiderApplication.getInstance().getServiceComponent().updateProfile(accountResponse);
            onProfileLoaded(accountResponse);
        }
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        // Layout resource this screen reports to the base activity.
        return R.layout.edit_credit_card_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }
}
