/*
 * Answers questions about the rider's personas (profiles) and stored payment methods by reading
 * the cached account response from the application's data component, and uses those answers to
 * pick icons, labels and the next screen. The lookups walk the cached lists and return null, zero,
 * -1 or a default when any level of the response is missing. The bind methods chain them: the
 * active persona's default payment method id goes through getPaymentMethodById, then
 * getPaymentMethodIconRes and getPaymentMethodDisplayName supply what the view shows. The open
 * methods choose between a web add-card request, a payment-method list screen and profile editors,
 * and pass the chosen flow as a ProfileFlowType ordinal in the intent. Apart from the logger,
 * nothing is kept here: each method that needs account data reads the response again when called,
 * so results follow whatever the data component last stored.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle.EventType;

import com.forter.mobile.fortersdk.models.TrackType;
import dc.micro_transit.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.access.ScreenName;
import via.rider.activities.AddProfileActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.callbacks.MailingListListener;
import via.rider.bus.AppConfig;
import via.rider.bus.ConfigHolder;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.components.BaseProfilePaymentView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.dialog.AnnouncementDialog;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.entity.history.HistoryItem;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.model.persona.Personas;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.PaymentMethodsSender;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.PaymentUrl;
import via.rider.frontend.response.PersonasResponse;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.PersonaChoice;
import via.rider.listeners.AnnouncementAction;
import via.rider.util.CardIconUtils.CardBrand;

import static via.rider.frontend.model.billing.PaymentMethodType.CASH;
import static via.rider.frontend.model.billing.PaymentMethodType.GOOGLE_PAY;
import static via.rider.frontend.model.billing.PaymentMethodType.OPAL_PAY;
import static via.rider.frontend.model.billing.PaymentMethodType.PAYPAL;
import static via.rider.frontend.model.billing.PaymentMethodType.VOUCHER;

/**
 * Static helpers only. Most public methods repeat the same null chain over the account response,
 * personas wrapper and persona list before looking inside.
 */
public class ProfilePaymentUtils {
    /**
     * Used for the debug traces in the bind methods and for the error path of the web add-card
     * request.
     */
    private final static ViaLogger LOGGER = ViaLogger.getLogger(ProfilePaymentUtils.class);

    /**
     * @param personaType - the type of persona to find on the list of personas.
     * @return null if there are no personas.  Otherwise it returns the persona matching the type.
     */
    public static Persona findPersonaByType(PersonaType personaType) {
        Persona result = null;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            List<Persona> personas = response.getPersonas().getPersonas();
            for (Persona persona : personas) {
                // The first persona of the requested type in server order wins. equals is called
                // on each persona's own type, so every persona in the list is assumed to carry a
                // non-null type.
                if (persona.getPersonaType().equals(personaType)) {
                    result = persona;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return null when there are no personas.  Otherwise it returns the active persona
     */
    public static Persona getActivePersona2() {
        ExceptionHandlerWrapper exceptionHandlerWrapper = ViaRiderApplication.getInstance().getExceptionHandlerWrapper();
        Persona result = null;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            // The active id may be null. In that case no persona id equals it, the loop finds
            // nothing and the method returns null.
            Long activePersonaId = response.getPersonas().getActivePersonaId();
            for (Persona persona : response.getPersonas().getPersonas()) {
                if (persona.getPersonaId().equals(activePersonaId)) {
                    result = persona;
                    break;
                } else {
                    // Runs once for each persona checked before the match. With the active persona
                    // third in the list, two messages are logged before it is returned. With no
                    // match, one message is logged per persona.
                    exceptionHandlerWrapper.logMessage(1, "Profile Utils", "getActivePersona() active persona not found");
                }
            }
        } else {
            // Reports the outermost level of the account response that is missing, so only one of
            // these three messages is logged per call.
            if (response == null) {
                exceptionHandlerWrapper.logMessage(1, "Profile Utils", "getActivePersona() GetAccountResponse is null");
            } else if (response.getPersonas() == null) {
                exceptionHandlerWrapper.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas() == null");
            } else if (response.getPersonas().getPersonas() == null) {
                exceptionHandlerWrapper.logMessage(1, "Profile Utils", "getActivePersona() response.getPersonas().getPersonas() == null");
            }

        }
        return result;
    }

    /**
     * @param personaId - the ID of the persona which identifies the object
     * @return null if there are no personas.  Otherwise it returns the persona matching the ID
     */
    public static Persona getPersonaById(Long personaId) {
        Persona result = null;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            List<Persona> personas = response.getPersonas().getPersonas();
            for (Persona persona : personas) {
                // A null personaId never equals a stored id, so it falls through to the null
                // result. Each stored persona is assumed to have a non-null id.
                if (persona.getPersonaId().equals(personaId)) {
                    result = persona;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return number of payment methods that the rider currently has defined.
     */
    public static int getPaymentMethodCount() {
        int result = 0;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getRiderAccount() != null && response.getRiderAccount().getPaymentMethodDetails() != null) {
            // Counts every stored payment method on the account, whichever persona it belongs to.
            // Any missing level of the response gives 0.
            result = response.getRiderAccount().getPaymentMethodDetails().size();
        }
        return result;
    }

    /**
     * @return for a rider it returns the persona that follows the active one in the
     * order stored on the server, or the first one. It returns null if there is only
     * one persona on the list.
     */
    public static Persona getAlternatePersona() {
        Persona result = null;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        // The size check means a rider with zero or one persona gets null here, as does a missing
        // response.
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null
                && response.getPersonas().getPersonas().size() > 1) {
            Long activePersonaId = response.getPersonas().getActivePersonaId();
            // Once the active persona is seen, the flag makes the next iteration return the
            // persona after it. Example with ids [5, 7, 9]: active 7 returns 9.
            boolean returnNext = false;
            for (Persona persona : response.getPersonas().getPersonas()) {
                if (returnNext) {
                    result = persona;
                    break;
                }
                if (persona.getPersonaId().equals(activePersonaId)) {
                    returnNext = true;
                }
            }
            // With ids [5, 7, 9], an active id of 9 or an id that is not in the list leaves result
            // null, so the first persona (5) is chosen. This wraps the rotation around.
            if (result == null) {
                // active persona is last or not found, select the first
                result = response.getPersonas().getPersonas().get(0);
            }
        }
        return result;
    }

    @Nullable
    public static StoredPaymentMethod getActivePaymentMethod() {
        // Null when there is no active persona, or when its default payment method id matches no
        // stored method.
        return getDefaultPaymentMethodForPersona(getActivePersona2());
    }

    public static boolean hasBusinessPersona() {
        boolean result = false;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            for (Persona persona : response.getPersonas().getPersonas()) {
                // Both business kinds count. PERSONAL and any other type are skipped.
                if (persona.getPersonaType() == PersonaType.CORPORATE_BUSINESS || persona.getPersonaType() == PersonaType.SELF_BUSINESS) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasMultiplePaymentMethods() {
        boolean hasMultiplePaymentOptions = false;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        List<StoredPaymentMethod> paymentMethods = response != null && response.getRiderAccount() != null ? response.getRiderAccount().getPaymentMethodDetails() : null;
        // Counts as multiple whenever any payment method exists, except for exactly one method
        // combined with a corporate persona. That single method is treated as the only option. A
        // missing account response, rider account or payment list counts as no payment method.
        if (!ListUtils.isEmpty(paymentMethods) && (paymentMethods.size() != 1 || !hasCorporatePersona())) {
            // Example: one stored card and no corporate persona gives true.
            // openAddPaymentMethodScreen then takes the chooser path instead of the web add-card
            // path.
            hasMultiplePaymentOptions = true;
        }
        return hasMultiplePaymentOptions;
    }

    public static boolean hasCorporatePersona() {
        // Uses the first-match lookup, so the result only depends on whether any persona has the
        // CORPORATE_BUSINESS type.
        return findPersonaByType(PersonaType.CORPORATE_BUSINESS) != null;
    }

    public static boolean hasPersonalDefaultPayment() {
        boolean result = false;
        Persona personal = findPersonaByType(PersonaType.PERSONAL);
        // Only checks that the personal persona names a default id. It does not check that the id
        // matches a stored payment method.
        if (personal != null && personal.getDefaultPaymentMethodId() != null) {
            result = true;
        }
        return result;
    }

    public static boolean hasMultiplePersonas() {
        boolean result = false;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        // A missing level of the response counts as a single profile, so the result is false.
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null
                && response.getPersonas().getPersonas().size() > 1) {
            result = true;
        }
        return result;
    }

    public static boolean needsPaymentChooser() {
        // Example: one persona and two stored methods gives true through the count. Two personas
        // on an account that can add personas gives true through the switcher, even with no stored
        // method.
        return canShowProfileSwitcher() || getPaymentMethodCount() > 1;
    }


    public static boolean canAddPersona() {
        boolean result = false;
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        // A non-null personas wrapper is required, even when the rider already has a business
        // persona. The || short-circuits, so hasBusinessPersona re-reads the response only when
        // the server flag is false.
        if (response != null && response.getPersonas() != null &&
                (response.getPersonas().canAddNewPersona() || hasBusinessPersona())) {
            result = true;
        }
        return result;
    }

    public static boolean isNotNewProfileFlow(ProfileFlowType profileFlowType) {
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        // isNewProfile matches exactly the two NEW_ constants, the same set as isNewProfileFlow.
        boolean isNewProfile = profileFlowType == ProfileFlowType.NEW_SELF_BUSINESS_PROFILE || profileFlowType == ProfileFlowType.NEW_CORPORATE_BUSINESS_PROFILE;
        // The chooser case only applies when no flow was given. Example: a null flow with two
        // personas gives false, a null flow with one persona gives true, and EDIT_PERSONAL_PROFILE
        // gives true whatever the persona count.
        boolean personasChooserNeeded = profileFlowType == null && response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null && response.getPersonas().getPersonas().size() > 1;
        return !isNewProfile && !personasChooserNeeded;
    }

    /**
     * Builds at most two entries, personal then business. Each pairs a persona with its default
     * payment method. A null account response gives an empty list.
     */
    public static ArrayList<PersonaChoice> buildPersonaChoices(boolean forPaymentFlow) {
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        ArrayList<PersonaChoice> personasPaymentChoices = new ArrayList<>();
        if (response != null) {
            // Placeholders carry only a type and no payment method. The list can therefore show a
            // personal or business entry even when the server has no such persona, and
            // openProfileEditor treats a business placeholder as an add-profile request.
            PersonaChoice personalChoice = new PersonaChoice(null, new Persona(null, null, null, PersonaType.PERSONAL, null, null));
            PersonaChoice businessChoice = new PersonaChoice(null, new Persona(null, null, null, PersonaType.SELF_BUSINESS, null, null));

            if (response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
                // A later persona of the same group overwrites an earlier one. With both
                // SELF_BUSINESS and CORPORATE_BUSINESS present, whichever comes last in the list
                // becomes the business entry.
                for (Persona persona : response.getPersonas().getPersonas()) {
                    // The payment may be null when the persona has no default id or the id matches
                    // no stored method.
                    StoredPaymentMethod personaPayment = getDefaultPaymentMethodForPersona(persona);
                    if (persona.getPersonaType() == PersonaType.PERSONAL) {
                        personalChoice = new PersonaChoice(personaPayment, persona);
                    } else if (persona.getPersonaType() == PersonaType.SELF_BUSINESS || persona.getPersonaType() == PersonaType.CORPORATE_BUSINESS) {
                        businessChoice = new PersonaChoice(personaPayment, persona);
                    }
                }
            }

            // Inside this branch the personal payment is null, so the rebuilt persona keeps the
            // old id, takes the contact email (payment flow only), gets a null default payment id
            // and loses its other fields.
            if (personalChoice.getPaymentMethod() == null && response.getRiderAccount() != null) {
                String email = null;
                if (forPaymentFlow && response.getRiderAccount().getRiderProfile() != null && response.getRiderAccount().getRiderProfile().getContact() != null) {
                    email = response.getRiderAccount().getRiderProfile().getContact().getEmail();
                }
                personalChoice = new PersonaChoice(
                        personalChoice.getPaymentMethod(),
                        new Persona(
                                personalChoice.getPersona().getPersonaId(),
                                email,
                                personalChoice.getPaymentMethod() != null ? personalChoice.getPaymentMethod().getId() : null,
                                PersonaType.PERSONAL,
                                null,
                                null)
                );
            }

            // In the payment flow the personal entry is listed only when the business entry has a
            // payment method. Example: payment flow, no business card, and canAddPersona true
            // gives a list holding only the business entry.
            if (!forPaymentFlow || businessChoice.getPaymentMethod() != null) {
                personasPaymentChoices.add(personalChoice);
            }
            // canAddPersona reads the account response again, so the business entry follows the
            // same rules as the switcher elsewhere.
            if (canAddPersona()) {
                personasPaymentChoices.add(businessChoice);
            }
        }
        return personasPaymentChoices;
    }

    public static int getPersonaCount() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (accountResponse != null && accountResponse.getPersonas() != null && accountResponse.getPersonas().getPersonas() != null) {
            return accountResponse.getPersonas().getPersonas().size();
        }
        // A missing response or persona list counts as one persona, which keeps
        // canShowProfileSwitcher false in that state.
        return 1;
    }

    public static boolean isEditProfileFlow(ProfileFlowType profileFlowType) {
        // Exactly the three EDIT_*_PROFILE constants. The payment-method flows are matched by
        // isEditPaymentMethodsFlow instead.
        return profileFlowType == ProfileFlowType.EDIT_CORPORATE_BUSINESS_PROFILE ||
                profileFlowType == ProfileFlowType.EDIT_PERSONAL_PROFILE ||
                profileFlowType == ProfileFlowType.EDIT_SELF_BUSINESS_PROFILE;
    }

    public static StoredPaymentMethod getPaymentMethodById(Long selectedPaymentMethodId) {
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getRiderAccount() != null && response.getRiderAccount().getPaymentMethodDetails() != null) {
            for (StoredPaymentMethod stored : response.getRiderAccount().getPaymentMethodDetails()) {
                // equals is called on the stored id, so a null argument simply finds nothing and
                // the method returns null. Each stored method is assumed to have a non-null id.
                if (stored.getId().equals(selectedPaymentMethodId)) {
                    return stored;
                }
            }
        }
        return null;
    }

    public static boolean isEditPaymentMethodsFlow(ProfileFlowType profileFlowType) {
        // The counterpart of isEditProfileFlow for the three EDIT_*_PAYMENT_METHODS constants.
        return profileFlowType == ProfileFlowType.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS ||
                profileFlowType == ProfileFlowType.EDIT_PERSONAL_PAYMENT_METHODS ||
                profileFlowType == ProfileFlowType.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
    }

    public static boolean hasPaymentMethodOfType(@NonNull PaymentMethodType paymentMethodType) {
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getRiderAccount() != null && response.getRiderAccount().getPaymentMethodDetails() != null) {
            for (StoredPaymentMethod stored : response.getRiderAccount().getPaymentMethodDetails()) {
                // equals is called on the requested type, so a stored method with a null type is
                // skipped rather than compared.
                if (paymentMethodType.equals(stored.getPaymentMethod())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPaymentMethodDisplayName(StoredPaymentMethod paymentMethod) {
        // A stored name that is null or empty falls back to the localized name of the method's
        // type. A method whose type is null would fail in that fallback.
        String ccName = paymentMethod.getName();
        if (TextUtils.isEmpty(ccName)) {
            return ViaRiderApplication.getInstance().getString(paymentMethod.getPaymentMethod().getPaymentMethodName());
        }
        return ccName;
    }

    @Nullable
    public static StoredPaymentMethod getDefaultPaymentMethod(RiderAccountInfo riderAccountInfo) {
        StoredPaymentMethod result = null;
        if (riderAccountInfo != null && riderAccountInfo.getPaymentMethodDetails() != null && !riderAccountInfo.getPaymentMethodDetails().isEmpty()) {
            for (StoredPaymentMethod stored : riderAccountInfo.getPaymentMethodDetails()) {
                if (stored.isDefault()) {
                    result = stored;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tags the view with a fixed key that identifies which of three localized profile titles it
     * shows. The comparison uses the current locale's strings from the view's own context.
     */
    public static void tagProfileNameView(@NonNull TextView textView) {
        // resolveOrNull turns a failure anywhere in the getText chain into a null, which the empty
        // check below treats as no text.
        String text = ObjectUtils.resolveOrNull(() -> textView.getText().toString());
        if (!TextUtils.isEmpty(text)) {
            if (text.equals(textView.getContext().getString(R.string.default_corporate_profile_name))) {
                textView.setTag("profile_name_corporate");
            } else if (text.equals(textView.getContext().getString(R.string.profile_business_title))) {
                textView.setTag("profile_name_business");
            } else if (text.equals(textView.getContext().getString(R.string.profile_personal_title))) {
                textView.setTag("profile_name_personal");
            } else {
                // Clearing the tag when nothing matches keeps a reused view from holding a stale
                // key.
                textView.setTag(null);
            }
        } else {
            textView.setTag(null);
        }
    }

    /**
     * Returns a primitive, with -1 meaning no persona with this id has a default payment id.
     * personaId must be non-null because equals is called on it.
     */
    public static long getDefaultPaymentMethodIdForPersona(Long personaId) {
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getPersonas() != null && response.getPersonas().getPersonas() != null) {
            for (Persona stored : response.getPersonas().getPersonas()) {
                // A matching persona with a null default id does not end the search, so a later
                // persona with the same id and a default id would still be returned.
                if (personaId.equals(stored.getPersonaId())) {
                    if (stored.getDefaultPaymentMethodId() != null) {
                        return stored.getDefaultPaymentMethodId();
                    }
                }
            }
        }
        return -1;
    }

    public static boolean isNewProfileFlow(ProfileFlowType profileFlowType) {
        // The same two constants that isNotNewProfileFlow treats as new profiles.
        return profileFlowType == ProfileFlowType.NEW_SELF_BUSINESS_PROFILE || profileFlowType == ProfileFlowType.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    /**
     * The order of checks decides the brand. The generic flag wins first, then the wallet and
     * non-card types, and only after those the card details. A null method or null type stays
     * DEFAULT.
     */
    public static CardBrand getCardBrand(StoredPaymentMethod storedPaymentMethod) {
        CardBrand cardBrand = CardBrand.DEFAULT;
        if (storedPaymentMethod != null && storedPaymentMethod.getPaymentMethod() != null) {
            if (storedPaymentMethod.isGenericPaymentMethod()) {
                cardBrand = CardBrand.GENERIC;
            } else if (GOOGLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.GPAY;
            } else if (PAYPAL.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.PAYPAL;
            } else if (OPAL_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.OPAL_PAY;
            } else if (CASH.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.CASH;
            } else if (VOUCHER.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.VOUCHER;
            } else if (PaymentMethodType.VENMO.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.VENMO;
            } else if (PaymentMethodType.APPLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.APPLE_PAY;
            } else if (PaymentMethodType.OPAL_CONNECT.equals(storedPaymentMethod.getPaymentMethod())) {
                cardBrand = CardBrand.OPAL_CONNECT;
            } else if (storedPaymentMethod.getViewableCardDetails() != null) {
                ViewableCardDetails viewableCardDetails = storedPaymentMethod.getViewableCardDetails();
                // Corporate-only beats commuter benefit, and both beat the network. Example: a
                // VISA card flagged corporate-only yields CORPORATE, not VISA.
                if (viewableCardDetails.isCorporateOnly()) {
                    cardBrand = CardBrand.CORPORATE;
                } else if (viewableCardDetails.isCommuterBenefit()) {
                    cardBrand = CardBrand.CB;
                } else if (viewableCardDetails.getCreditCardType() != null) {
                    switch (viewableCardDetails.getCreditCardType()) {
                        case AMEX:
                            cardBrand = CardBrand.AMEX;
                            break;
                        case DISCOVER:
                            cardBrand = CardBrand.DISCOVER;
                            break;
                        case MASTER_CARD:
                            cardBrand = CardBrand.MASTER_CARD;
                            break;
                        case VISA:
                            cardBrand = CardBrand.VISA;
                            break;
                        case JCB:
                            cardBrand = CardBrand.JCB;
                            break;
                        default:
                            cardBrand = CardBrand.DEFAULT;
                            break;
                    }
                } else {
                    cardBrand = CardBrand.DEFAULT;
                }
            }
        }
        return cardBrand;
    }

    /**
     * Returns a drawable resource id. paymentColorIsDark picks the dark or grey artwork.
     * darkBackground picks variants meant for a dark surface, but only for GOOGLE_PAY, PAYPAL and
     * CASH.
     */
    public static int getPaymentMethodIconRes(StoredPaymentMethod paymentMethod, boolean paymentColorIsDark, boolean darkBackground) {
        if (paymentMethod != null) {
            if (paymentMethod.isGenericPaymentMethod()) {
                return R.drawable.ic_general_payment_icon_dark;
            } else if (GOOGLE_PAY.equals(paymentMethod.getPaymentMethod())) {
                return darkBackground ? R.drawable.ic_card_google_pay_small : R.drawable.ic_card_google_pay_light;
            } else if (PAYPAL.equals(paymentMethod.getPaymentMethod())) {
                // Example: darkBackground true and paymentColorIsDark false give the small grey
                // PayPal icon. Both false give the full-size grey one.
                return darkBackground ?
                        (paymentColorIsDark ? R.drawable.ic_card_pay_pal_small_dark : R.drawable.ic_card_pay_pal_small_grey) :
                        (paymentColorIsDark ? R.drawable.ic_card_pay_pal_dark : R.drawable.ic_card_pay_pal_grey);
            } else if (CASH.equals(paymentMethod.getPaymentMethod())) {
                // On a dark background CASH always uses the type's dark logo. Otherwise a dark
                // colour request picks the type's light logo and a light one picks the dark logo.
                return darkBackground ? paymentMethod.getPaymentMethod().getPaymentMethodDarkLogo() : (paymentColorIsDark ? paymentMethod.getPaymentMethod().getPaymentMethodLightLogo() : paymentMethod.getPaymentMethod().getPaymentMethodDarkLogo());
            } else if (OPAL_PAY.equals(paymentMethod.getPaymentMethod()) || VOUCHER.equals(paymentMethod.getPaymentMethod())
                    || PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod())
                    || PaymentMethodType.OPAL_CONNECT.equals(paymentMethod.getPaymentMethod())) {
                // Unlike CASH, these types map the colour flag straight to the matching logo, with
                // dark giving the dark logo.
                return paymentColorIsDark ? paymentMethod.getPaymentMethod().getPaymentMethodDarkLogo() : paymentMethod.getPaymentMethod().getPaymentMethodLightLogo();
            } else if (paymentMethod.getViewableCardDetails() != null) {
                ViewableCardDetails viewableCardDetails = paymentMethod.getViewableCardDetails();
                // Same priority as getCardBrand: corporate-only, then commuter benefit, then
                // network, then the default card.
                if (viewableCardDetails.isCorporateOnly()) {
                    return paymentColorIsDark ? R.drawable.ic_card_buisness_payment_method_dark : R.drawable.ic_card_buisness_payment_method_grey;
                } else if (viewableCardDetails.isCommuterBenefit()) {
                    return paymentColorIsDark ? R.drawable.ic_card_cb_dark : R.drawable.ic_card_cb_grey;
                } else if (viewableCardDetails.getCreditCardType() != null) {
                    switch (viewableCardDetails.getCreditCardType()) {
                        case AMEX:
                            return paymentColorIsDark ? R.drawable.ic_card_amex_dark : R.drawable.ic_card_amex_grey;
                        case DISCOVER:
                            return paymentColorIsDark ? R.drawable.ic_card_discover_dark : R.drawable.ic_card_discover_grey;
                        case MASTER_CARD:
                            return paymentColorIsDark ? R.drawable.ic_card_master_dark : R.drawable.ic_card_master_grey;
                        case VISA:
                            return paymentColorIsDark ? R.drawable.ic_card_visa_dark : R.drawable.ic_card_visa_grey;
                        case JCB:
                            return paymentColorIsDark ? R.drawable.ic_card_jcb_dark : R.drawable.ic_card_jcb_grey;
                        default:
                            return paymentColorIsDark ? R.drawable.ic_card_default_dark : R.drawable.ic_card_default_grey;
                    }
                } else {
                    return paymentColorIsDark ? R.drawable.ic_card_default_dark : R.drawable.ic_card_default_grey;
                }
            }
        }
        // Reached for a null method, and also for a method of an unlisted type without card
        // details. Both show the add-card icon.
        return R.drawable.ic_add_card_small;
    }

    /**
     * Picks the add flow. With no payment method, or a single one on a corporate account, the
     * rider goes to addPaymentMethodFromWeb. Otherwise the rider goes to the payment-method
     * chooser when personas can be added, or to the credit card editor when they cannot.
     */
    public static void openAddPaymentMethodScreen(ViaRiderActivity activity, ScreenName fromScreen, boolean fromAddProfile, View progressBar) {
        if (activity != null && !activity.isFinishing()) {
            if (!hasMultiplePaymentMethods()) {
                addPaymentMethodFromWeb(activity, fromScreen, progressBar);
            } else {
                if (canAddPersona()) {
                    Persona persona = null;
                    // When coming from the add-profile screen, the personal persona's methods are
                    // edited rather than the active persona's.
                    if (fromAddProfile) {
                        persona = findPersonaByType(PersonaType.PERSONAL);
                    } else {
                        persona = getActivePersona2();
                    }

                    Intent cardsIntent = new Intent(activity, ChangePaymentMethodActivity.class);
                    if (persona != null && persona.getPersonaType() != null) {
                        // The switch has no default branch, so a persona type outside these three
                        // keeps EDIT_PERSONAL_PROFILE.
                        ProfileFlowType profileFlowType = ProfileFlowType.EDIT_PERSONAL_PROFILE;
                        switch (persona.getPersonaType()) {
                            case SELF_BUSINESS:
                                profileFlowType = ProfileFlowType.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                                break;
                            case CORPORATE_BUSINESS:
                                profileFlowType = ProfileFlowType.EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS;
                                break;
                            case PERSONAL:
                                profileFlowType = ProfileFlowType.EDIT_PERSONAL_PAYMENT_METHODS;
                                break;
                        }
                        // The flow travels as its ordinal and is read back with
                        // ProfileFlowType.fromOrdinal, so the constant order is part of this
                        // intent's contract.
                        cardsIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profileFlowType.ordinal());
                        // With no persona, or a persona without a type, neither the flow nor the
                        // persona is put on the intent. Only the origin screen is passed.
                        cardsIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", persona);
                    }
                    cardsIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromScreen);
                    // Request code 20 is shared with the credit card editor branch and with the
                    // non-account path of openProfileEditor, so results from these screens arrive
                    // under the same code.
                    activity.startSlideActivityForResult(cardsIntent, 20);
                } else {
                    Intent intent = new Intent(activity, EditCreditCardActivity.class);
                    activity.startSlideActivityForResult(intent, 20);
                }
            }
        }
    }

    private static void addPaymentMethodFromWeb(ViaRiderActivity activity, ScreenName fromScreen, View progressBar) {
        if (activity != null && !activity.isFinishing()) {
            // resolveOrElse yields false when any link of the configuration chain fails, which
            // sends the rider to the local edit screen instead.
            boolean isWebProcessor = ObjectUtils.resolveOrElse(() -> activity.getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);
            if (isWebProcessor) {
                // The progress bar is optional. It is shown only for the network request and
                // hidden again in the success or error callback.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                new AddPaymentMethodRequest(activity.createRequestHeaders(), null, activity.getCityId(),
                        "add_payment_method", LocaleUtils.getLocale(activity), response -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // A success reply without a URL is shown as a generic server error rather than
                    // opening an empty web page.
                    if (!TextUtils.isEmpty(response.getUrl())) {
                        launchCardAddition(activity, response, fromScreen);
                    } else {
                        DialogUtils.showAlert(activity, activity.getString(via.rider.infra.R.string.error_server));
                    }
                }, error -> {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    activity.showErrorDialog(error, null);
                    // The error is shown to the rider before it is logged with the method label.
                    LOGGER.error(ProfilePaymentUtils.class.getSimpleName() + ".addPaymentMethod.onError", error);
                }).send();
            } else {
                openEditPaymentMethodsScreen(activity, fromScreen);
            }
        }
    }

    private static void openEditPaymentMethodsScreen(ViaRiderActivity activity, ScreenName fromScreen) {
        // Records the tap before leaving, so the event is counted even if the next screen fails to
        // start.
        AnalyticsTracker.track(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(activity, EditPaymentMethodsActivity.class);
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        // Passes the whole cached account response and the active persona's id. getActivePersona2
        // must return a persona here, since its id is read directly.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", response);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", getActivePersona2().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", fromScreen);
        // Request code 14 is the same one launchCardAddition uses, so both add paths report under
        // one code.
        activity.startSlideActivityForResult(intent, 14);
    }

    private static void launchCardAddition(ViaRiderActivity activity, PaymentUrl response, ScreenName fromScreen) {
        // The listener is registered globally through ConfigHolder before the intent is built, and
        // it keeps the origin screen for its own use.
        AddCardResultListener resultListener = new AddCardResultListener(fromScreen);
        ConfigHolder.getInstance().setConfig(resultListener);
        WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
        intentBuilder.setActivity(activity);
        intentBuilder.setWebPage(response);
        // The web page is opened for the active persona, read again at this point rather than
        // taken from the caller.
        intentBuilder.setProfileId(getActivePersona2().getPersonaId());
        activity.startSlideActivityForResult(intentBuilder.buildIntent(), 14);
    }

    /**
     * A persona choice, typically one built by buildPersonaChoices, becomes a screen. A business
     * choice with no payment method means no business profile exists yet and opens
     * AddProfileActivity. Every other choice opens an editor for its flow.
     */
    public static void openProfileEditor(ViaRiderActivity activity, PersonaChoice personaPayment, boolean fromAccount) {
        if (activity != null && !activity.isFinishing() && personaPayment != null) {
            if (personaPayment.getPaymentMethod() == null && (personaPayment.getPersona().getPersonaType() == PersonaType.CORPORATE_BUSINESS || personaPayment.getPersona().getPersonaType() == PersonaType.SELF_BUSINESS)) {
                // The double-brace map is an anonymous HashMap subclass whose initializer fills
                // the two event properties.
                EventsLogger.logCustomProperty("add_profile_click", EventType.Other, new HashMap<String, String>() {{
                    put("profile_type", "Business");
                    put("access_from_screen", fromAccount ? "Account" : "Billing");
                }});
                Intent addBusinessPaymentIntent = new Intent(activity, AddProfileActivity.class);
                addBusinessPaymentIntent.putExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", fromAccount);
                activity.startSlideActivityForResult(addBusinessPaymentIntent, 23);
            } else {
                // Corporate personas always get EDIT_CORPORATE_BUSINESS_PROFILE. The other two
                // types switch between a profile flow from the account screen and a
                // payment-methods flow from billing.
                ProfileFlowType profileFlowType = ProfileFlowType.EDIT_PERSONAL_PROFILE;
                switch (personaPayment.getPersona().getPersonaType()) {
                    case SELF_BUSINESS:
                        profileFlowType = fromAccount ? ProfileFlowType.EDIT_SELF_BUSINESS_PROFILE : ProfileFlowType.EDIT_SELF_BUSINESS_PAYMENT_METHODS;
                        break;
                    case CORPORATE_BUSINESS:
                        profileFlowType = ProfileFlowType.EDIT_CORPORATE_BUSINESS_PROFILE;
                        break;
                    case PERSONAL:
                        profileFlowType = fromAccount ? ProfileFlowType.EDIT_PERSONAL_PROFILE : ProfileFlowType.EDIT_PERSONAL_PAYMENT_METHODS;
                        break;
                }
                // fromAccount picks the target screen, the origin screen name and the request code
                // together: 24 for EditProfileActivity, 20 for ChangePaymentMethodActivity.
                Intent editInfoIntent = new Intent(activity, fromAccount ? EditProfileActivity.class : ChangePaymentMethodActivity.class);
                editInfoIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", profileFlowType.ordinal());
                editInfoIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", personaPayment.getPersona());
                editInfoIntent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromAccount ? ScreenName.Account : ScreenName.Billing);
                activity.startSlideActivityForResult(editInfoIntent, fromAccount ? 24 : 20);
            }
        }
    }

    /**
     * Shows a non-cancelable announcement with a confirm action. Nothing happens for a null
     * announcement or a null or finishing activity.
     */
    public static void showAnnouncementDialog(Activity activity, Announcement announcement, AnnouncementAction action) {
        if (announcement != null && activity != null && !activity.isFinishing()) {
            String title = announcement.getTitle();
            String message = announcement.getBody();
            String yesText = activity.getString(via.rider.infra.R.string.yes);
            String noText = activity.getString(via.rider.infra.R.string.no);

            // When the announcement defines buttons, only the first one is used, as the confirm
            // label. The negative text becomes null, so only one labelled button is offered.
            if (announcement.getButtons() != null && announcement.getButtons().size() > 0) {
                yesText = announcement.getButtons().get(0).getLabel();
                noText = null;
            }

            AnnouncementDialog dialog = new AnnouncementDialog(activity, title, message, noText, yesText, new AnnouncementDialog.AnnouncementDialogListener() {
                @Override
                public void onConfirm() {
                    // A null action makes confirm only close the dialog. Dismissing runs nothing.
                    if (action != null) {
                        action.perform();
                    }
                }

                @Override
                public void onDismiss() {
                }
            });

            dialog.setCancelable(false);
            // The finishing state is checked again right before show, because the dialog is built
            // after the first check.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Displays the current profile and payment method that is active.
     *
     * @return false when the card was not bound to anything.  True when it was
     */
    public static boolean bindProfileView(Context context, BaseProfilePaymentView baseView, boolean isCompact, boolean forceBound) {
        // Riders with a business persona use the full binding, as an editable non-profile-screen
        // card. Otherwise only a toolbar view on a paid billing type is bound, with just the
        // payment name.
        if (hasBusinessPersona()) {
            return bindProfileViewWithOptions(context, baseView, isCompact, forceBound, false, true);
        } else {
            // Any other view without a business persona returns false at once, meaning it was left
            // unbound.
            if (!(baseView instanceof ToolbarProfilePaymentView && AppConfig.AccountConfig.hasPaidBillingType())) {
                return false;
            }
            AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            if (response != null) {
                Personas personas = response.getPersonas();
                // An empty persona list or a missing active persona also returns false, after a
                // debug trace.
                if (personas != null && personas.getPersonas() != null && !personas.getPersonas().isEmpty()) {
                    LOGGER.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
                    Persona activePersona = getActivePersona2();
                    if (activePersona != null) {
                        bindToolbarProfileName(context, (ToolbarProfilePaymentView) baseView, activePersona);
                        return true;
                    }
                    LOGGER.debug("RIDER_PROFILE, active persona is NULL");
                }
            }
        }
        return false;
    }

    /**
     * Binds the active persona (or the personal one on the profile screen) and its default payment
     * method into a profile view. The result is true only when a persona was found and bound.
     */
    public static boolean bindProfileViewWithOptions(Context context, BaseProfilePaymentView baseView, boolean isCompact, boolean forceBound, boolean forProfileScreen, boolean editable) {
        boolean result = false;
        // Nothing is bound unless a chooser is needed or the caller forces it. Example: one
        // persona and one payment method with forceBound false returns false.
        if (baseView != null && (needsPaymentChooser() || forceBound)) {
            // pull the active persona id from the account response
            AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            if (response != null) {
                Personas personas = response.getPersonas();
                if (personas != null && personas.getPersonas() != null && !personas.getPersonas().isEmpty()) {
                    LOGGER.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
                    Persona activePersona;
                    if (forProfileScreen) {
                        activePersona = findPersonaByType(PersonaType.PERSONAL);
                    } else {
                        activePersona = getActivePersona2();
                    }
                    if (activePersona != null) {
                        result = true;
                        StoredPaymentMethod paymentMethod = getPaymentMethodById(activePersona.getDefaultPaymentMethodId());
                        // The single-profile flag is also passed to bindProfileCard as its
                        // full-info flag, so a single profile shows card digits without the star
                        // prefix.
                        boolean singleProfile = personas.getPersonas().size() <= 1;
                        bindProfileCard(context, baseView, activePersona, singleProfile, isCompact, forProfileScreen);
                        // A personal persona is always editable, whatever the caller passes.
                        baseView.setCardEditable(editable || activePersona.getPersonaType().equals(PersonaType.PERSONAL));
                        boolean isToolbarCard = baseView instanceof ToolbarProfilePaymentView;
                        // Toolbar cards of corporate personas keep whatever icon they already
                        // show. Every other case sets it here.
                        if (!isToolbarCard || !PersonaType.CORPORATE_BUSINESS.equals(activePersona.getPersonaType())) {
                            // This icon replaces the one bindProfileCard just set, so the editable
                            // or personal rule decides the dark or grey artwork. The toolbar gets
                            // the dark-background variants.
                            baseView.setCreditCardIcon(getPaymentMethodIconRes(
                                    paymentMethod,
                                    editable || activePersona.getPersonaType().equals(PersonaType.PERSONAL), isToolbarCard)
                            );
                        }
                        baseView.setSingleProfile(singleProfile);
                        if (isToolbarCard) {
                            ((ToolbarProfilePaymentView) baseView).refreshLayout();
                        }
                    } else {
                        LOGGER.debug("RIDER_PROFILE, active persona is NULL");
                    }
                }
            }
        }
        return result;
    }

    /**
     * The toolbar shows a short payment label instead of the persona name: the card's last four
     * digits, else the card network's name, else for non-card methods the display name. A null
     * persona, view or context does nothing.
     */
    private static void bindToolbarProfileName(Context context, ToolbarProfilePaymentView profilePaymentView, Persona activePersona) {
        if (profilePaymentView != null && activePersona != null && context != null) {
            StoredPaymentMethod storedPaymentMethod = getPaymentMethodById(activePersona.getDefaultPaymentMethodId());
            String nameText = null;

            if (storedPaymentMethod != null) {
                ViewableCardDetails details = storedPaymentMethod.getViewableCardDetails();
                if (storedPaymentMethod.getPaymentMethod() == PaymentMethodType.CREDIT_CARD && details != null) {
                    if (!TextUtils.isEmpty(details.getLastFourDigits())) {
                        nameText = details.getLastFourDigits();
                    } else if (details.getCreditCardType() != null) {
                        nameText = context.getString(details.getCreditCardType().getCardNameId());
                    }
                } else {
                    nameText = getPaymentMethodDisplayName(storedPaymentMethod);
                }

                // An empty label hides the name field rather than showing a blank one.
                if (TextUtils.isEmpty(nameText)) {
                    profilePaymentView.setProfileNameVisible(false);
                } else {
                    profilePaymentView.setProfileName(nameText);
                }
            } else {
                // A persona with no resolvable default payment method shows the localized "none"
                // string and the add-card icon below.
                profilePaymentView.setProfileName(context.getResources().getString(R.string.none));
            }
            profilePaymentView.showCardLayout();
            profilePaymentView.setCardEditable(true);
            profilePaymentView.setCreditCardIcon(
                    getPaymentMethodIconRes(storedPaymentMethod, true, true)
            );
        }
    }

    /**
     * Fills the persona's title and icon, then the payment details of its default method.
     * canBinFullInfo is true for a single profile, which drops the masking prefix.
     * ProfilePaymentView gets the detailed text, and other views get only the icon.
     */
    private static void bindProfileCard(Context context, BaseProfilePaymentView baseView, Persona activePersona, boolean canBinFullInfo, boolean isCompact, boolean forProfileScreen) {
        if (baseView != null && activePersona != null && context != null) {
            baseView.setProfileName(context.getResources().getString(activePersona.getPersonaType().getTextId()));

            if (baseView instanceof ProfilePaymentView) {
                baseView.setProfileIcon(activePersona.getPersonaType().getPrimaryStatesIconId());
            } else {
                baseView.setProfileIcon(activePersona.getPersonaType().getToolbarIconId());
            }
            StoredPaymentMethod paymentMethod = getPaymentMethodById(activePersona.getDefaultPaymentMethodId());

            if (paymentMethod != null) {
                boolean isProfileView = (baseView instanceof ProfilePaymentView);
                // Branches on the method's type, so a stored method with a null type cannot pass
                // this switch.
                switch (paymentMethod.getPaymentMethod()) {
                    case CREDIT_CARD:
                        if (paymentMethod.getViewableCardDetails() != null) {
                            ViewableCardDetails details = paymentMethod.getViewableCardDetails();
                            if (isProfileView) {
                                if (!TextUtils.isEmpty(details.getLastFourDigits())) {
                                    ((ProfilePaymentView) baseView).setCreditCardInfo((canBinFullInfo ? "" : context.getResources().getString(R.string.profile_cc_star)) + details.getLastFourDigits());
                                }

                                if (details.getCreditCardType() != null) {
                                    ((ProfilePaymentView) baseView).setCreditCardName(context.getString(details.getCreditCardType().getCardNameId()));
                                    ((ProfilePaymentView) baseView).setCreditCardNameVisible(true);
                                } else {
                                    ((ProfilePaymentView) baseView).setCreditCardNameVisible(false);
                                }

                                // A card name is written only when present, so an earlier value on
                                // a reused view stays in place when this one is empty.
                                if (!TextUtils.isEmpty(details.getCCName())) {
                                    ((ProfilePaymentView) baseView).setCorporateCCName(details.getCCName());
                                }
                                ((ProfilePaymentView) baseView).updateCardVisibility(details.isCorporateOnly(), canBinFullInfo);
                            }
                            boolean isToolbarCard = baseView instanceof ToolbarProfilePaymentView;
                            if ((!isToolbarCard || !PersonaType.CORPORATE_BUSINESS.equals(activePersona.getPersonaType()))) {
                                baseView.setCreditCardIcon(
                                        getPaymentMethodIconRes(paymentMethod, true, isToolbarCard)
                                );
                            }
                        }
                        break;
                    // Non-card methods show the display name as the card name. As card info they
                    // show an empty string for a single profile and the display name again
                    // otherwise.
                    default:
                        if (isProfileView) {
                            ((ProfilePaymentView) baseView).setCreditCardName(getPaymentMethodDisplayName(paymentMethod));
                            ((ProfilePaymentView) baseView).setCreditCardNameVisible(true);
                            ((ProfilePaymentView) baseView).updateCardVisibility(false, canBinFullInfo);
                            ((ProfilePaymentView) baseView).setCreditCardInfo(canBinFullInfo ? "" : getPaymentMethodDisplayName(paymentMethod));
                        }
                        boolean isToolbarCard = baseView instanceof ToolbarProfilePaymentView;
                        if ((!isToolbarCard || !PersonaType.CORPORATE_BUSINESS.equals(activePersona.getPersonaType()))) {
                            baseView.setCreditCardIcon(
                                    getPaymentMethodIconRes(paymentMethod, true, isToolbarCard)
                            );
                        }
                        break;
                }
            }
        }
    }

    /**
     * Logs a profile switch event only when both personas are given. Every non-PERSONAL type is
     * reported as Business, a missing default id as N/A, and the ride status, when given, as its
     * ordinal. fromScreen must be non-null because its label is read.
     */
    public static void logProfileSwitch(Persona oldProile, Persona newProfile, ScreenName fromScreen, RideStatus rideStatus) {
        if (newProfile != null && oldProile != null) {
            EventsLogger.logCustomProperty("switch_selected_profile", EventType.Other, new HashMap<String, String>() {{
                put("from_profile", oldProile.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business");
                put("to_profile", newProfile.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business");
                put("from_payment_method_id", oldProile.getDefaultPaymentMethodId() == null ? "N/A" : String.valueOf(oldProile.getDefaultPaymentMethodId()));
                put("to_payment_method_id", newProfile.getDefaultPaymentMethodId() != null ? String.valueOf(newProfile.getDefaultPaymentMethodId()) : "N/A");
                put("access_from_screen", fromScreen.getLabel());
                if (rideStatus != null) {
                    put("ride_status", String.valueOf(rideStatus.ordinal()));
                }
            }});
        }
    }

    /**
     * Returns if a rider can manage a personal and business profile.
     */
    public static boolean canShowProfileSwitcher() {
        // Both conditions are needed: an account that cannot add personas hides the switcher even
        // with two personas. getPersonaCount reports 1 when data is missing.
        return canAddPersona() && getPersonaCount() > 1;
    }

    public static StoredPaymentMethod getDefaultPaymentMethodForPersona(Persona persona) {
        // A null persona gives null without touching the account response.
        return persona != null ? getPaymentMethodById(persona.getDefaultPaymentMethodId()) : null;
    }

    /**
     * Fills the ride proposal's profile and payment area. With personas, the active one is bound
     * and its profile part is shown only when there are several. Without personas, the flagged
     * default method is shown, but only when more than one method is stored.
     */
    public static void bindProposalProfileView(@NonNull Context context, @NonNull ProposalProfilePaymentView proposalProfilePaymentView) {
        if (proposalProfilePaymentView != null) {
            AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            if (response != null) {
                Personas personas = response.getPersonas();
                if (personas != null && personas.getPersonas() != null && !personas.getPersonas().isEmpty()) {
                    LOGGER.debug("RIDER_PROFILE, list of profiles: " + personas.getPersonas().size());
                    Persona activePersona = getActivePersona2();
                    if (activePersona != null) {
                        boolean oneProfile = personas.getPersonas().size() <= 1;
                        bindProposalProfile(context, proposalProfilePaymentView, activePersona, oneProfile);
                        // Example: with one persona the payment line is bound but the profile row
                        // stays hidden. With two personas it is visible.
                        proposalProfilePaymentView.setProfileVisible(!oneProfile);
                    } else {
                        LOGGER.debug("RIDER_PROFILE, active persona is NULL");
                        proposalProfilePaymentView.setProfileVisible(false);
                    }
                } else {
                    // Without personas, the flagged default method from getDefaultPaymentMethod is
                    // used instead of a persona's default id. A single stored method leaves the
                    // view untouched.
                    if (response.getRiderAccount().getPaymentMethodDetails() != null && response.getRiderAccount().getPaymentMethodDetails().size() > 1 && getDefaultPaymentMethod(response.getRiderAccount()) != null) {
                        StoredPaymentMethod storedPaymentMethod = getDefaultPaymentMethod(response.getRiderAccount());
                        if (storedPaymentMethod != null) {
                            // The single-profile flag is true for an empty persona list and false
                            // when the list itself is null.
                            proposalProfilePaymentView.setPayingWithLabel(personas != null && personas.getPersonas() != null && personas.getPersonas().size() <= 1, storedPaymentMethod.getPaymentMethod());
                            proposalProfilePaymentView.setPrimaryPaymentLogoVisible(true);
                            if (GOOGLE_PAY.equals(storedPaymentMethod.getPaymentMethod())) {
                                proposalProfilePaymentView.setPrimaryPaymentMethodLogo(R.drawable.ic_google_pay);
                                proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                                proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                            } else if (CASH.equals(storedPaymentMethod.getPaymentMethod())) {
                                proposalProfilePaymentView.setPrimaryPaymentMethodLogo(R.drawable.ic_cash_light_grey);
                                proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                                proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                            } else if (PAYPAL.equals(storedPaymentMethod.getPaymentMethod()) || OPAL_PAY.equals(storedPaymentMethod.getPaymentMethod()) || VOUCHER.equals(storedPaymentMethod.getPaymentMethod()) || PaymentMethodType.APPLE_PAY.equals(storedPaymentMethod.getPaymentMethod()) || PaymentMethodType.OPAL_CONNECT.equals(storedPaymentMethod.getPaymentMethod())) {
                                proposalProfilePaymentView.setPrimaryPaymentMethodLogo(getPaymentMethodIconRes(storedPaymentMethod, true, false));
                                proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                                proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                            } else {
                                // Card-like methods without card details leave the info and name
                                // fields as they were.
                                if (storedPaymentMethod.getViewableCardDetails() != null) {
                                    ViewableCardDetails details = storedPaymentMethod.getViewableCardDetails();
                                    if (!TextUtils.isEmpty(details.getLastFourDigits())) {
                                        proposalProfilePaymentView.setPaymentMethodInfo(details.getLastFourDigits());
                                        proposalProfilePaymentView.setPaymentMethodInfoVisible(true);
                                    } else {
                                        proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                                    }
                                    if (details.getCreditCardType() != null) {
                                        proposalProfilePaymentView.setPaymentMethodName(context.getString(details.getCreditCardType().getCardNameId()));
                                        proposalProfilePaymentView.setPaymentMethodNameVisible(true);
                                    } else {
                                        proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                                    }
                                    proposalProfilePaymentView.setPrimaryPaymentMethodLogo(getPaymentMethodIconRes(storedPaymentMethod, true, false));
                                    // A corporate card name, when present, replaces the network
                                    // name set just above.
                                    if (!TextUtils.isEmpty(details.getCCName())) {
                                        proposalProfilePaymentView.setPaymentMethodName(details.getCCName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the proposal's profile line for one persona. Corporate personas are titled by their
     * card's corporate name, or the default corporate name when that is empty, and the view is
     * switched to paid-by mode. Other types use their localized title.
     */
    private static void bindProposalProfile(Context context, ProposalProfilePaymentView proposalProfilePaymentView, Persona activePersona, boolean singleProfile) {
        if (proposalProfilePaymentView != null && activePersona != null && context != null) {
            boolean isCorporate = activePersona.getPersonaType() == PersonaType.CORPORATE_BUSINESS;
            String profileName;
            if (isCorporate) {
                StoredPaymentMethod paymentMethod = getPaymentMethodById(activePersona.getDefaultPaymentMethodId());
                profileName = paymentMethod != null && paymentMethod.getViewableCardDetails() != null ?
                        paymentMethod.getViewableCardDetails().getCCName() : null;

                if (TextUtils.isEmpty(profileName)) {
                    profileName = context.getResources().getString(R.string.default_corporate_profile_name);
                }
            } else {
                profileName = context.getResources().getString(activePersona.getPersonaType().getTextId());
            }
            proposalProfilePaymentView.setPaidByMode(isCorporate);
            proposalProfilePaymentView.setProfileName(profileName);
            proposalProfilePaymentView.setProfileIcon(PersonaType.PERSONAL.equals(activePersona.getPersonaType()) ?
                    R.drawable.ic_proposal_personal_profile_ic : R.drawable.ic_proposal_business_profile_ic);
            // The same default method is looked up again here for the payment part, independent of
            // the corporate name lookup above.
            StoredPaymentMethod paymentMethod = getPaymentMethodById(activePersona.getDefaultPaymentMethodId());

            if (paymentMethod != null) {
                proposalProfilePaymentView.setPayingWithLabel(singleProfile, paymentMethod.getPaymentMethod());
                if (GOOGLE_PAY.equals(paymentMethod.getPaymentMethod())) {
                    proposalProfilePaymentView.setPrimaryPaymentMethodLogo(R.drawable.ic_google_pay);
                    // The GOOGLE_PAY logo is shown only when the rider has several profiles. Every
                    // other branch shows its logo always.
                    proposalProfilePaymentView.setPrimaryPaymentLogoVisible(!singleProfile);
                    proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                    proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                } else if (CASH.equals(paymentMethod.getPaymentMethod())) {
                    proposalProfilePaymentView.setPrimaryPaymentMethodLogo(R.drawable.ic_cash_light_grey);
                    proposalProfilePaymentView.setPrimaryPaymentLogoVisible(true);
                    proposalProfilePaymentView.setPaymentMethodInfoVisible(true);
                    proposalProfilePaymentView.setPaymentMethodInfo(getPaymentMethodDisplayName(paymentMethod));
                    proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                } else if (PAYPAL.equals(paymentMethod.getPaymentMethod()) || OPAL_PAY.equals(paymentMethod.getPaymentMethod()) || VOUCHER.equals(paymentMethod.getPaymentMethod()) || PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod()) || PaymentMethodType.OPAL_CONNECT.equals(paymentMethod.getPaymentMethod())) {
                    proposalProfilePaymentView.setPrimaryPaymentMethodLogo(getPaymentMethodIconRes(paymentMethod, true, false));
                    proposalProfilePaymentView.setPrimaryPaymentLogoVisible(true);
                    proposalProfilePaymentView.setPaymentMethodInfoVisible(true);
                    proposalProfilePaymentView.setPaymentMethodInfo(getPaymentMethodDisplayName(paymentMethod));
                    proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                } else {
                    if (paymentMethod.getViewableCardDetails() != null) {
                        ViewableCardDetails details = paymentMethod.getViewableCardDetails();
                        if (!TextUtils.isEmpty(details.getLastFourDigits())) {
                            // Unlike bindProfileCard, the star prefix is always added here,
                            // whatever the profile count.
                            proposalProfilePaymentView.setPaymentMethodInfo(context.getResources().getString(R.string.profile_cc_star) + details.getLastFourDigits());
                            proposalProfilePaymentView.setPaymentMethodInfoVisible(true);
                        } else {
                            proposalProfilePaymentView.setPaymentMethodInfoVisible(false);
                        }
                        proposalProfilePaymentView.setPaymentMethodNameVisible(false);
                        proposalProfilePaymentView.setPrimaryPaymentMethodLogo(getPaymentMethodIconRes(paymentMethod, true, false));

                        if (!TextUtils.isEmpty(details.getCCName())) {
                            proposalProfilePaymentView.setPaymentMethodName(details.getCCName());
                        }
                    }
                }
            } else {
                // With no default method the label is built with a null type, and the no-card icon
                // and "none" name are shown.
                proposalProfilePaymentView.setPayingWithLabel(singleProfile, null);
                proposalProfilePaymentView.setPrimaryPaymentMethodLogo(R.drawable.ic_no_card_small);
                proposalProfilePaymentView.setPrimaryPaymentLogoVisible(true);
                proposalProfilePaymentView.setPaymentMethodNameVisible(true);
                proposalProfilePaymentView.setPaymentMethodName(context.getString(R.string.none));
            }
        }
    }

    /**
     * A ride counts as business when its history details name either business persona type. A
     * missing item or missing details counts as not business.
     */
    public static boolean isBusinessRide(HistoryItem item) {
        return item != null &&
                item.getRideHistoryDetails() != null &&
                (PersonaType.CORPORATE_BUSINESS.equals(item.getRideHistoryDetails().getPersonaType()) ||
                        PersonaType.SELF_BUSINESS.equals(item.getRideHistoryDetails().getPersonaType()));
    }

    /**
     * @param paymentMethodType the desired payment method
     * @return the stored name of a payment method of this type, or the type's default name.
     */
    public static String getPaymentMethodName2(PaymentMethodType paymentMethodType) {
        // Returns the first non-empty stored name among methods of this type. Otherwise it returns
        // the localized default name of the type, which is also used when the account is missing.
        AccountResponse response = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (response != null && response.getRiderAccount() != null) {
            for (StoredPaymentMethod stored : response.getRiderAccount().getPaymentMethodDetails()) {
                if (paymentMethodType.equals(stored.getPaymentMethod())) {
                    if (!TextUtils.isEmpty(stored.getName())) {
                        return stored.getName();
                    }
                }
            }
        }
        return ViaRiderApplication.getInstance().getString(paymentMethodType.getPaymentMethodName());
    }

    public static String getPaymentMethodLabel(PaymentMethodOption option) {
        // Same fallback as getPaymentMethodDisplayName, but for a payment option and through the
        // application's resources.
        String ccName = option.getName();
        if (TextUtils.isEmpty(ccName)) {
            return ViaRiderApplication.getInstance().getResources().getString(option.getPaymentMethodType().getPaymentMethodName());
        }
        return ccName;
    }

    /**
     * Stores the new personas in the data component first, so later lookups in this class see
     * them, and then notifies the service component with the same list.
     */
    public static void savePersonas(@NonNull PersonasResponse personasResponse) {
        ViaRiderApplication.getInstance().getDataComponent().setPersonas(personasResponse.getPersonas());
        ViaRiderApplication.getInstance().getServiceComponent().onPersonasUpdated(personasResponse.getPersonas());
    }

    public static void sendRequestWithCallbacks(ViaRiderActivity activity, ProfileForm profileForm, MailingListListener listener) {
        // Sends the profile form with the activity's credentials, city and headers. The listener's
        // success and error methods are passed as the request's callbacks.
        new PaymentMethodsSender(activity.getCredentials(), activity.getCityId(), profileForm, activity.createRequestHeaders(), listener::onSuccess, listener::onError).send();
    }

    /**
     * Flows are passed between screens as ordinals, so adding, removing or reordering constants
     * changes what a stored or in-flight ordinal decodes to. Every constant currently carries the
     * same text id.
     */
    public enum ProfileFlowType implements Serializable {
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_PERSONAL_PAYMENT_METHODS(PersonaType.PERSONAL, R.string.edit_cards_select_card),
        EDIT_SELF_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card),
        EDIT_CORPORATE_BUSINESS_PAYMENT_METHODS(PersonaType.SELF_BUSINESS, R.string.edit_cards_select_card);

        private PersonaType personaType;
        private int textId;

        ProfileFlowType(PersonaType personaType, int textId) {
            this.personaType = personaType;
            this.textId = textId;
        }

        public static ProfileFlowType fromOrdinal(int ordinal) {
            ProfileFlowType result = null;
            // Only the upper bound is checked: an ordinal equal to or above the number of
            // constants gives null. Example: with eight constants, 7 gives the last constant and 8
            // gives null.
            if (ordinal < ProfileFlowType.values().length) {
                result = ProfileFlowType.values()[ordinal];
            }
            return result;
        }

        public int getTextId2() {
            return textId;
        }

        public PersonaType getPersonaType2() {
            return personaType;
        }
    }
}
