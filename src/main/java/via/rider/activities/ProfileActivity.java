/*
 * Shows and edits the signed-in rider's account: name, phone, email, password link, default
 * payment method, the list of profiles, an email-subscription switch and a WAV switch. When the
 * location client connects or fails, requestLocationCity leads to handleRequestFailure, which
 * fetches the account; ProfileResponseListener stores the response app-wide, fills the views and
 * applies the server's disabled and hidden field lists. Results from editor screens are not
 * applied at once: onActivityResult keeps them in pendingPaymentIntent or pendingEditIntent, and
 * the next account response consumes them and shows the matching dialog. Both switches share
 * onCheckedChanged, and their setters detach that listener so programmatic changes send no
 * request.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.callbacks.MailingListListener;
import via.rider.adapter.CardListAdapter;
import via.rider.access.ScreenName;
import via.rider.analytics.preference.WavToggleEvent;
import via.rider.analytics.signup.LogoutButtonClickEvent;
import via.rider.bus.AppConfig;
import via.rider.bus.HeartBeatManager;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.config.CountryInfo;
import via.rider.dialog.AnnouncementDialog3;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.account.AccountField;
import via.rider.frontend.account.AccountFieldWithExplanation;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.account.WavSettings;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.request.PaymentMethodsRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.frontend.response.EmailVerificationResponse;
import via.rider.frontend.response.LogOutResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ApiClientCallback;
import via.rider.model.PersonaChoice;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.util.DialogUtils;
import via.rider.util.CountryUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.RtlUtils;
import via.rider.util.UserNameFormatter;
import via.rider.util.WavToggle;

public class ProfileActivity extends AvatarPickerActivity
    implements CompoundButton.OnCheckedChangeListener {

  private static final ViaLogger logger = ViaLogger.getLogger(ProfileActivity.class);
  private View profileForm;
  private View nameRow;
  private View phoneRow;
  private View emailRow;
  private CustomTextView nameText;
  private CustomTextView phoneText;
  private CustomTextView emailText;
  private View changePasswordLink;
  private CustomTextView cardNameText;
  private CustomTextView cardDigitsText;
  private ImageView cardLogo;
  private View dotsLayout;
  private ImageView defaultLogo;
  private RecyclerView profilesList;
  private View bottomImage;
  private CustomTextView profilesTitle;
  private View progressLayout;
  private CustomTextView countryPhoneCode;
  private ImageView countryFlag;
  private View logoutButton;
  private LinearLayout paymentMethodLayout;
  private LinearLayout subscribeEmailContainer;
  private Switch subscribeEmailToggle;
  private CustomTextView subscribeEmailAcknowledgement;
  private RelativeLayout wavToggleContainer;
  private CustomTextView wavToggleDescription;
  private Switch wavToggle;
  private EmailVerificationResendView resendEmailView;
  /**
   * Starts with an empty list in onCreate and is filled or cleared by startCrop from
   * ProfilePaymentUtils persona choices.
   */
  private CardListAdapter profilesAdapter;
  /**
   * Profile from the latest account response or update response. It is null until the first
   * account fetch returns, and it is what the edit screens receive and what the mailing-list
   * switch mutates before sending.
   */
  private ProfileForm riderProfile;
  /**
   * Created in onCreate before resendEmailView reads its resent flag, and shared by the resend,
   * edit-announcement and account-response paths.
   */
  private EmailVerificationRepository emailVerificationRepository;
  private LinearLayout countryCodeLayout;
  /**
   * Result of the payment-method screen (request 23), held until the next account response applies
   * it, then set back to null so its dialog shows only once.
   */
  private Intent pendingPaymentIntent = null;
  /**
   * Result of the account editor (request 25), held until the next account response shows its
   * announcement or message, then set back to null.
   */
  private Intent pendingEditIntent = null;
  /**
   * Shared by the name, email and phone rows; the clicked view's id picks the edit type, and any
   * other id sends the profile with no edit type. Request code 25 is the one onActivityResult
   * keeps in pendingEditIntent.
   */
  private View.OnClickListener editClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent =
              new Intent(ProfileActivity.this, EditAccountInfoActivity.class);
          intent.putExtra(
              "via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", riderProfile);
          int layoutId = view.getId();
          if (layoutId == R.id.llName) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE",
                EditAccountInfoActivity.EditType.NAME);
          } else if (layoutId == R.id.llEmail) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE",
                EditAccountInfoActivity.EditType.EMAIL);
          } else if (layoutId == R.id.llPhoneNumber) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE",
                EditAccountInfoActivity.EditType.PHONE);
          }
          startSlideActivityForResult(intent, 25);
        }
      };
  /**
   * Tapping a profile in the list opens the profile editor through ProfilePaymentUtils with the
   * flag set to true.
   */
  private CardListAdapter.CardSelectionListener profileSelectListener =
      persona -> {
        ProfilePaymentUtils.openProfileEditor(this, persona, true);
      };

  private void hideProgress() {
    progressLayout.setVisibility(View.GONE);
  }

  /**
   * Logs the resend analytics event, shows the progress overlay and sends the resend request only
   * when credentials are stored. On success the returned verification state is copied into the
   * cached rider account, the repository is marked as resent and the resend view is refreshed; on
   * error a dialog shows the API error.
   */
  private void resendVerificationEmail() {
    EventsLogger.logCustomProperty(
        "email_validation_resend_email",
        "origin",
        "account",
        MParticle.EventType.Transaction);
    Optional credentialsOptional = credentialsRepository.getCredentials();
    // The overlay is made transparent so the form stays visible under it; both listeners set the
    // background back to white when they hide it.
    progressLayout.setBackgroundColor(
        ContextCompat.getColor(ProfileActivity.this, R.color.transparent));
    progressLayout.setVisibility(View.VISIBLE);
    if (credentialsOptional.isPresent()) {
      new ResendVerificationEmailRequest(
          (Credentials2) credentialsOptional.get(),
          getCityId2(),
          createRequestHeaders(),
          new ResponseListener<EmailVerificationResponse>() {
            @Override
            public void onResponse(EmailVerificationResponse response) {
              logger.error("requestResendVerificationEmail SUCCEED");

              ViaRiderApplication app = ViaRiderApplication.getInstance();

              // The verification state is copied only when the cached account holds a rider
              // account.
              if (app.getDataComponent()
                  .getAccount()
                  .getRiderAccount()
                  != null) {
                ViaRiderApplication.getInstance()
                    .getDataComponent()
                    .getAccount().getRiderAccount()
                    .setEmailVerificationState(response.getEmailVerificationState());
              }
              progressLayout.setVisibility(View.GONE);
              progressLayout.setBackgroundColor(
                  ContextCompat.getColor(ProfileActivity.this, R.color.white));
              // Saving the flag in the repository keeps the resend view in its resent state on
              // later refreshes until an account response or a new edit announcement clears it.
              emailVerificationRepository.setEmailResent(true);
              resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());
            }
          },
          new ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
              logger.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
              progressLayout.setVisibility(View.GONE);
              progressLayout.setBackgroundColor(
                  ContextCompat.getColor(ProfileActivity.this, R.color.white));
              showErrorDialog(error, null);
            }
          })
          .send();
    } else {
      logger.warning("requestResendVerificationEmail was called while user is not logged in");
    }
  }

  /**
   * The logout request's response and error are only logged; the logging-out flag on
   * MainActionsRepository is set right away without waiting for the server, and the caller then
   * finishes with RESULT_OK.
   */
  private void logout() {
    logger.debug("logout button clicked");
    progressLayout.setVisibility(View.VISIBLE);
    new LogoutRequest(getCredentials(), getCityId2(), createRequestHeaders(),
        new ResponseListener<LogOutResponse>() {
          @Override
          public void onResponse(LogOutResponse logOutResponse) {
            logger.debug("Logout: response received");
          }
        }, new ErrorListener() {
      @Override
      public void onErrorResponse(APIError error) {
        logger.debug("Logout: error received");
      }
    }).send();
    MainActionsRepository.getInstance(getApplicationContext()).setInLogOutFlow(true);
  }

  /**
   * Rethrowing the error lets the catch clauses dispatch on its type: an AuthError is checked
   * first and goes to AuthErrorHandler, any other APIError shows the error dialog. The progress
   * overlay is hidden in both cases.
   */
  private class ProfileErrorListener implements ErrorListener {

    @Override
    public void onErrorResponse(APIError error) {
      hideProgress();
      try {
        throw error;
      } catch (AuthError e) {
        AuthErrorHandler.handleAuthError(ProfileActivity.this, e);
      } catch (APIError e) {
        showErrorDialog(error, null);
      }
    }
  }

  /**
   * Handles every account fetch: caches and broadcasts the response, fills the views, applies
   * pending editor results, verification state and field rules, then sets up the subscribe switch.
   */
  private class ProfileResponseListener implements ResponseListener<AccountResponse> {

    @Override
    public void onResponse(AccountResponse response) {
      // The response becomes the app-wide account before startCrop runs below, since startCrop
      // reads its data from that cache.
      ViaRiderApplication.getInstance().getDataComponent().setAccount(response);
      ViaRiderApplication.getInstance().getServiceComponent().post(response);
      updateWavToggle(response.getWavInfo());
      riderProfile = response.getRiderAccount().getRiderProfile();
      // The flag and dialling code come from the ISO country of the saved phone number, replacing
      // the current-country guess set in onCreate.
      setCountryCode(
        CountryUtils.findCountryByIso(
            ProfileActivity.this, riderProfile.getContact().getPhoneDetails().getISOCountryCode()));
      String name = UserNameFormatter
          .formatUserName(ProfileActivity.this, getRiderConfigurationRepository(),
              riderProfile.getName());
      nameText.setText(name);
      ContactDetails contactDetails = riderProfile.getContact();
      String phone = contactDetails.getPhone();
      String cellPhone = phoneText.getText().toString();
      // The phone text is set only when it differs from the shown text.
      if (!cellPhone.equals(phone)) {
        phoneText.setText(phone);
      }

      // The password link gets its click handler only here, so it does nothing until the first
      // account response arrives.
      changePasswordLink.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent =
                  new Intent(ProfileActivity.this, ChangePasswordActivity.class);
              intent.putExtra(
                  "via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
              startSlideActivity(intent);
            }
          });
      hideProgress();
      profileForm.setVisibility(View.VISIBLE);
      // Refreshes the profile list and payment row now that the cached account holds the new
      // response.
      startCrop();

      // Only one pending result is handled per response: a payment result wins, and an edit result
      // stays pending for the following response.
      if (pendingPaymentIntent != null) {
        // The -1 default cannot be reached here, because request 23 is stored only when both this
        // extra and the announcement extra are present.
        long newPersonaId =
            pendingPaymentIntent.getLongExtra(
                "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1L);
        Announcement announcement =
            (Announcement)
                pendingPaymentIntent.getSerializableExtra(
                    "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");
        switchPersona(newPersonaId);
        ProfilePaymentUtils.showAnnouncementDialog(ProfileActivity.this, announcement, null);

        pendingPaymentIntent = null;
      } else if (pendingEditIntent != null) {
        // An announcement is preferred over a plain message when the editor returned both.
        if (pendingEditIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
          // A new announcement from the editor resets the resent flag, so the resend button is
          // offered again.
          emailVerificationRepository.setEmailResent(false);
          AnnouncementDialog3 announcementDialog3 =
              new AnnouncementDialog3(
                  ProfileActivity.this,
                  (Announcement)
                      pendingEditIntent.getSerializableExtra(
                          "via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"),
                  null,
                  null,
                  action -> {
                    // The dialog's buttons either open a mail app or resend the verification
                    // email; other actions do nothing here.
                    if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                      EmailIntentBuilder.openMailApp(ProfileActivity.this);
                    } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                      resendVerificationEmail();
                    }
                  });
          announcementDialog3.show();
        } else if (pendingEditIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
          DialogUtils.showAlert(
              ProfileActivity.this,
              pendingEditIntent.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"));
        }
        pendingEditIntent = null;
      }

      // The resent flag is cleared only when a verification state exists and is anything but
      // NOT_VERIFIED; a null state leaves the flag as it was.
      if (response.getRiderAccount().getEmailVerificationState() != null
          && !VerificationState.NOT_VERIFIED.equals(
          response
              .getRiderAccount()
              .getEmailVerificationState()
              .getState())) {
        emailVerificationRepository.setEmailResent(false);
      }
      resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());

      // Posted after every account response, whatever the verification state.
      ViaRiderApplication.getInstance().getServiceComponent().post(new EmailVerifiedEvent());

      // Each disabled field attaches its explanation text to its row through trackTouchAction;
      // first_name and last_name share the name row, and unknown keys are ignored.
      List<AccountFieldWithExplanation> disabledFields =
          response.getRiderAccount().getRiderProfile().getDisabledAccountFields();

      if (!ListUtils.isEmpty(disabledFields)) {
        for (AccountFieldWithExplanation accountField : disabledFields) {
          switch (accountField.getKey()) {
            case "email":
              trackTouchAction(emailRow, accountField.getExplanationText());
              break;
            case "first_name":
            case "last_name":
              trackTouchAction(nameRow, accountField.getExplanationText());
              break;
            case "phone":
              trackTouchAction(phoneRow, accountField.getExplanationText());
              break;
            case "password":
              trackTouchAction(changePasswordLink, accountField.getExplanationText());
              break;
            default:
              break;
          }
        }
      }

      // Each hidden field hides its row; as above, either name key hides the whole name row and
      // unknown keys are ignored.
      List<AccountField> hiddenFields =
          response.getRiderAccount().getRiderProfile().getHiddenAccountFields();

      if (!ListUtils.isEmpty(hiddenFields)) {
        for (AccountField accountField : hiddenFields) {
          switch (accountField.getKey()) {
            case "email":
              emailRow.setVisibility(View.GONE);
              break;
            case "first_name":
            case "last_name":
              nameRow.setVisibility(View.GONE);
              break;
            case "phone":
              phoneRow.setVisibility(View.GONE);
              break;
            case "password":
              changePasswordLink.setVisibility(View.GONE);
              break;
            default:
              break;
          }
        }
      }
      // Runs after riderProfile is assigned, since the subscribe switch reads its state from that
      // profile.
      setupSubscribeEmail(riderProfile);
    }
  }

  /**
   * Refreshes the profile list, email row and payment row from the cached account; it runs on
   * every resume and after every account response.
   */
  public void startCrop() {
    ArrayList<PersonaChoice> personaChoices = ProfilePaymentUtils.buildPersonaChoices(true);

    if (personaChoices != null && !personaChoices.isEmpty()) {
      profilesAdapter.setItems(personaChoices);
      // The title shows only with more than one choice; with exactly one, the list shows that item
      // without a title.
      profilesTitle.setVisibility(personaChoices.size() > 1 ? View.VISIBLE : View.GONE);
    } else {
      profilesAdapter.clearItems();
      profilesTitle.setVisibility(View.GONE);
    }

    // When the profile switcher can be shown, the email row and the payment row are both hidden;
    // otherwise the payment row also needs a paid billing type.
    emailRow.setVisibility(ProfilePaymentUtils.canShowProfileSwitcher() ? View.GONE : View.VISIBLE);
    paymentMethodLayout.setVisibility(AppConfig.AccountConfig.hasPaidBillingType() && !ProfilePaymentUtils.canShowProfileSwitcher() ? View.VISIBLE : View.GONE);

    AccountResponse accountResponse =
        ViaRiderApplication.getInstance().getDataComponent().getAccount();
    // Before the first fetch the cache may be empty, in which case the email and payment views
    // keep their current content.
    if (accountResponse != null
        && accountResponse.getRiderAccount() != null) {
      if (accountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
        emailText.setText(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
      }
      StoredPaymentMethod defaultPaymentMethod =
          ProfilePaymentUtils.getDefaultPaymentMethod(accountResponse.getRiderAccount());
      if (defaultPaymentMethod != null) {
        // Credit cards show a brand name or dots plus the last four digits, PayPal shows its
        // email, and any other method shows its display name without digits.
        switch (defaultPaymentMethod.getPaymentMethod()) {
          case CREDIT_CARD:
            if (defaultPaymentMethod.getViewableCardDetails() != null) {
              ViewableCardDetails viewableCardDetails =
                  defaultPaymentMethod.getViewableCardDetails();
              // Corporate-only cards show the card name and no digits.
              if (viewableCardDetails.isCorporateOnly()) {
                cardNameText.setText(viewableCardDetails.getCCName());
                cardDigitsText.setVisibility(View.GONE);
              } else {
                // Without a known card type, the dots replace the brand name.
                if (viewableCardDetails.getCreditCardType() != null) {
                  cardNameText.setText(getString(viewableCardDetails.getCreditCardType().getCardNameId()));
                  dotsLayout.setVisibility(View.GONE);
                  cardNameText.setVisibility(View.VISIBLE);
                } else {
                  dotsLayout.setVisibility(View.VISIBLE);
                  cardNameText.setVisibility(View.GONE);
                }
                cardDigitsText.setText(viewableCardDetails.getLastFourDigits());
                cardDigitsText.setVisibility(View.VISIBLE);
              }
            }
            break;
          case PAYPAL:
            cardNameText.setText(defaultPaymentMethod.getEmail());
            cardNameText.setVisibility(View.VISIBLE);
            cardDigitsText.setVisibility(View.GONE);
            break;
          default: {
            cardNameText.setText(ProfilePaymentUtils.getPaymentMethodDisplayName(defaultPaymentMethod));
            cardNameText.setVisibility(View.VISIBLE);
            cardDigitsText.setVisibility(View.GONE);
          }
        }
      }
      // The icon is first taken from ProfilePaymentUtils, then overridden: no default method shows
      // the no-card icon and the "none" label, and cash shows the cash logo.
      cardLogo.setImageResource(ProfilePaymentUtils.getPaymentMethodIconRes(defaultPaymentMethod, true, false));
      if (defaultPaymentMethod == null) {
        cardLogo.setImageResource(R.drawable.ic_no_card_small);
        cardNameText.setText(R.string.none);
      } else {
        switch (defaultPaymentMethod.getPaymentMethod()) {
          case CASH:
            cardLogo.setImageResource(R.drawable.ic_cash_btn_logo_blue);
            break;
          default:
            break;
        }
        // The logo is made visible only when a default method exists.
        cardLogo.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Request 14 shows the message of an already stored card, 23 and 25 only store the result for
   * the next account response, and every result, including code 9000 from connection resolution,
   * is also passed to the base class.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    logger.debug("onActivityResult()");
    switch (requestCode) {
      case 14:
        boolean existingCreditCard =
            resultCode == RESULT_OK
            && data != null
            && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
        if (existingCreditCard) {
          final AddCreditCardResponse existingCard =
              (AddCreditCardResponse)
                  data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
          DialogUtils.showAlert(ProfileActivity.this, existingCard.getMessage());
        }
        break;
      case 23:
        boolean canSet =
            resultCode == RESULT_OK
            && data != null
            && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA")
            && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA");

        // The announcement and persona switch are applied later by ProfileResponseListener, not
        // here.
        if (canSet) pendingPaymentIntent = data;
        break;
      case 25:
        // True for any edit type that returned OK with a message or an announcement.
        boolean emailWasChanged =
            resultCode == RESULT_OK
            && (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")
            || data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"));

        if (emailWasChanged) pendingEditIntent = data;
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected int getAppsFlyerId() {
    return R.drawable.ic_keyboard_arrow_left_white_24dp;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.profile;
  }

  @Override
  public int getToolbarRes() {
    return R.id.toolbar_profile;
  }

  @Override
  protected String getScreenName() {
    // Screen name reported by the base activity.
    return "edit_account";
  }

  /**
   * Both switches route here. The mailing-list case updates riderProfile before sending; on error
   * the switch is set back to the old state through setSubscribeEmailChecked so no second request
   * fires. The WAV case hands the change to WavToggle with confirmation.
   */
  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    switch (compoundButton.getId()) {
      case R.id.subcribeEmailToggle:
        // The profile is changed in place before the request, so the request carries the new
        // subscription state.
        riderProfile.getContact().setSubscribedToMailingList(isChecked);
        ProfilePaymentUtils.sendRequestWithCallbacks(this, riderProfile, new MailingListListener() {
          @Override
          public void onSuccess(UpdateProfileResponse response) {
            logger.debug("MailingList Subscription: state changed");
            // A successful reply replaces riderProfile with the server's profile.
            riderProfile = response.getRiderProfile();
            DialogUtils.showAlert(ProfileActivity.this, response.getMessage());
            EventsLogger.logCustomEvent(
                "communication_opt_in_out",
                MParticle.EventType.UserPreference,
                new HashMap<String, String>() {{
                  put("status", isChecked ? "opt_in" : "opt_out");
                }});
          }

          @Override
          public void onError(APIError error) {
            logger.error("MailingList: can't change state", error);
            // An announcement with a body is shown first, then a plain frontend error; with
            // neither, the switch is reverted without a dialog. With a dialog, the revert runs
            // when its button is pressed.
            if (error.getAnnouncement() != null && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
              String buttonTitle = ProfileActivity.this.getString(R.string.ok);
              // The button label defaults to the OK string; when several buttons have the DISMISS
              // action, the last one's label is used.
              if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty())
                for (AnnouncementButton button : error.getAnnouncement().getButtons())
                  if (AnnouncementButtonAction.DISMISS.equals(button.getAction()))
                    buttonTitle = button.getLabel();
              DialogUtils.showAlert(ProfileActivity.this, error.getAnnouncement().getBody(), buttonTitle, (dialog, which) -> setSubscribeEmailChecked(!isChecked));
            } else if (!TextUtils.isEmpty(error.getFrontendError())) {
              DialogUtils.showAlert(ProfileActivity.this, error.getFrontendError(), (dialog, which) -> setSubscribeEmailChecked(!isChecked));
            } else setSubscribeEmailChecked(!isChecked);
          }
        });
        break;
      case R.id.wavToggle:
        // The lambdas, in order: replace riderProfile and track the event, refresh the WAV views
        // from returned settings, send errors to ProfileErrorListener, and set the switch back to
        // its old state.
        boolean newState = compoundButton.isChecked();
        WavToggle.toggleWavWithConfirmation(
            this,
            wavToggle,
            riderProfile,
            progressLayout,
            newState,
            response -> {
              riderProfile = response.getRiderProfile();
              RiderAnalytics.trackEvent(new WavToggleEvent(compoundButton.isChecked(), false));
            },
            response -> updateWavToggle(response.getWavInfo()),
            error -> new ProfileErrorListener().onErrorResponse(error),
            () -> setWavToggleChecked(!newState),
            WavToggle.ToggleSource.ACCOUNT,
            false);
        break;
    }
  }

  /**
   * Binds the views and listeners only; the account itself is loaded later, from the location
   * client callbacks.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before resendEmailView reads the resent flag at the end of this method.
    emailVerificationRepository = new EmailVerificationRepository(this);

    profileForm = findViewById(R.id.profile_form);
    nameRow = findViewById(R.id.llName);
    nameRow.setOnClickListener(editClickListener);
    emailRow = findViewById(R.id.llEmail);
    emailRow.setOnClickListener(editClickListener);
    phoneRow = findViewById(R.id.llPhoneNumber);
    phoneRow.setOnClickListener(editClickListener);

    nameText = (CustomTextView) findViewById(R.id.tvName);
    profilesTitle = (CustomTextView) findViewById(R.id.tvProfilesTitle);
    phoneText = (CustomTextView) findViewById(R.id.cell_phone);
    countryCodeLayout = (LinearLayout) findViewById(R.id.llCountryCode);

    // In right-to-left layouts the country-code row is aligned to the end and centred vertically;
    // in left-to-right ones only centred vertically.
    int countryLayoutGravity =
        RtlUtils.chooseByDirection(
            this,
            new RtlUtils.RtlChoice<Integer>() {
              @Override
              public Integer onRtl() {
                return Gravity.END | Gravity.CENTER_VERTICAL;
              }

              @Override
              public Integer onLtr() {
                return Gravity.CENTER_VERTICAL;
              }
            });
    ((LinearLayout) countryCodeLayout.getParent()).setGravity(countryLayoutGravity);

    emailText = (CustomTextView) findViewById(R.id.tvEmail);
    changePasswordLink = findViewById(R.id.change_password_link);
    bottomImage = findViewById(R.id.ivBottom);
    bottomImage.setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);
    cardNameText = (CustomTextView) findViewById(R.id.tvCardName);
    cardDigitsText = (CustomTextView) findViewById(R.id.tvCardDigits);
    cardLogo = (ImageView) findViewById(R.id.ivCardLogo);
    dotsLayout = findViewById(R.id.llDots);
    progressLayout = findViewById(R.id.progress_layout);

    paymentMethodLayout = (LinearLayout) findViewById(R.id.llPaymentMethod);
    paymentMethodLayout.setOnClickListener(view -> ProfilePaymentUtils.openAddPaymentMethodScreen(
        this,
        ScreenName.Account,
        false,
        progressLayout));
    // Initial visibility depends only on the billing type; startCrop later also hides the row when
    // the profile switcher can be shown.
    paymentMethodLayout.setVisibility(AppConfig.AccountConfig.hasPaidBillingType() ? View.VISIBLE : View.GONE);

    countryPhoneCode = (CustomTextView) findViewById(R.id.country_phone_code);
    countryFlag = (ImageView) findViewById(R.id.ivCountryCode);

    // The device's current country is shown until an account response sets the country of the
    // saved phone.
    setCountryCode(CountryUtils.getCurrentCountry(this));

    logoutButton = findViewById(R.id.btnLogout);
    // The layout may have no logout button, in which case no handler is set.
    if (logoutButton != null) {
      logoutButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              RiderAnalytics.trackEvent(new LogoutButtonClickEvent());
              DialogUtils.showAlert(
                  ProfileActivity.this,
                  getString(R.string.logout_message),
                  getString(R.string.logout_yes),
                  (dialog, which) -> {
                    // Confirming logs out, returns RESULT_OK to the caller and closes the screen.
                    logout();
                    setResult(RESULT_OK);
                    finish();
                  },
                  getString(R.string.logout_no),
                  null,
                  false);
            }
          });
    }

    // The overridden setupAvatar binds defaultLogo before the base setup runs.
    setupAvatar(savedInstanceState);

    // Callers can ask for the photo options to open right away through this extra.
    if (getIntent().getBooleanExtra("profile.activity.edit.photo.action", false)) {
      showPhotoOptions();
    }

    profilesList = (RecyclerView) findViewById(R.id.rvProfiles);
    profilesList.setNestedScrollingEnabled(false);
    LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
    profilesList.setLayoutManager(recyclerLayoutManager);
    DividerItemDecoration dividerItemDecorator =
        new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    dividerItemDecorator.setDrawable(
        ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
    profilesList.addItemDecoration(dividerItemDecorator);

    profilesAdapter =
        new CardListAdapter(this, new ArrayList<PersonaChoice>(), true, profileSelectListener);
    profilesList.setAdapter(profilesAdapter);

    wavToggleContainer = findViewById(R.id.rlWavToggleContainer);
    wavToggleDescription = findViewById(R.id.tvWavToggleDescription);
    wavToggle = findViewById(R.id.wavToggle);
    resendEmailView = findViewById(R.id.resendEmailView);
    resendEmailView.setResendButtonClickListener(view -> resendVerificationEmail());
    // Shows the stored resent state before any account response arrives.
    resendEmailView.updateResendState(emailVerificationRepository.isEmailResent());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's home button closes the screen.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redraws from the cached account, so changes made on other screens show on return, before any
    // new fetch.
    startCrop();
  }

  /**
   * Detaching the listener while setting the state keeps onCheckedChanged from firing and sending
   * a WAV request for a programmatic change.
   */
  private void setWavToggleChecked(boolean checked) {
    wavToggle.setOnCheckedChangeListener(null);
    wavToggle.setChecked(checked);
    wavToggle.setOnCheckedChangeListener(this);
  }

  /**
   * Views are looked up on each call. The block shows only when the feature is enabled and the
   * trimmed toggle text is not empty; text of only spaces trims to empty and hides it.
   */
  private void setupSubscribeEmail(ProfileForm riderProfile) {
    subscribeEmailAcknowledgement = findViewById(R.id.tvSubscribeEmailAcknowledgement);
    subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
    subscribeEmailToggle = findViewById(R.id.subcribeEmailToggle);
    String marketingToggleText = riderProfile.getMarketingToggleText().trim();
    boolean isTextEmpty = marketingToggleText.isEmpty();
    if (riderProfile.getContact().isMailingListSubscriptionFeatureEnabled() && !isTextEmpty) {
      setSubscribeEmailChecked(riderProfile.getContact().isSubscribedToMailingList());
      // The listener is attached after the saved state is set, so loading the state sends no
      // request.
      subscribeEmailToggle.setOnCheckedChangeListener(this);
      subscribeEmailAcknowledgement.setText(marketingToggleText);
      subscribeEmailContainer.setVisibility(View.VISIBLE);
      // When the subscribe block is shown, the WAV container gets the profile field background.
      wavToggleContainer.setBackgroundResource(R.drawable.profile_et_bg);
    } else {
      subscribeEmailContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Swaps the default logo and the avatar; nothing changes while either view is still unbound.
   */
  @Override
  protected void setPhotoSelected(boolean isPhotoSelected) {
    super.setPhotoSelected(isPhotoSelected);
    if (defaultLogo != null && avatarView != null) {
      defaultLogo.setVisibility(isPhotoSelected ? View.GONE : View.VISIBLE);
      avatarView.setVisibility(isPhotoSelected ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * The CountryInfo is also stored as the code view's tag, next to its dialling code and flag.
   */
  private void setCountryCode(CountryInfo countryInfo) {
    countryPhoneCode.setText(countryInfo.getPhoneCode());
    countryPhoneCode.setTag(countryInfo);
    countryFlag.setImageResource(countryInfo.getFlagResId());
  }

  /**
   * defaultLogo is bound and given the photo click handler before delegating to the base setup.
   */
  @Override
  protected void setupAvatar(Bundle savedInstanceState) {
    defaultLogo = (ImageView) findViewById(R.id.ivDefaultLogo);
    defaultLogo.setOnClickListener(photoClickListener);
    super.setupAvatar(savedInstanceState);
  }

  /**
   * Starts the account fetch with this screen's response and error listeners, passing the
   * investigation through.
   */
  protected void handleRequestFailure(RequestFailureInvestigation requestFailureInvestigation) {
    fetchAccount(new ProfileResponseListener(), new ProfileErrorListener(), requestFailureInvestigation);
  }

  /**
   * Shows progress, logs the switch from the active persona to the target one, then requests
   * payment methods for that persona. On success the personas are saved and progress hidden; the
   * views are not redrawn here. Errors are handled as in ProfileErrorListener.
   */
  public void switchPersona(Long personaId) {
    progressLayout.setVisibility(View.VISIBLE);

    ProfilePaymentUtils.logProfileSwitch(
        ProfilePaymentUtils.getActivePersona2(),
        ProfilePaymentUtils.getPersonaById(personaId),
        ScreenName.Account,
        HeartBeatManager.getInstance().getCurrentRideStatus());

    new PaymentMethodsRequest(
        getCredentials(),
        getCityId2(),
        createRequestHeaders(),
        personaId,
        response -> {
          ProfilePaymentUtils.savePersonas(response);
          hideProgress();
        },
        new ErrorListener() {
          @Override
          public void onErrorResponse(final APIError error) {
            hideProgress();
            try {
              throw error;
            } catch (AuthError e) {
              AuthErrorHandler.handleAuthError(ProfileActivity.this, e);
            } catch (APIError e) {
              showErrorDialog(error, null);
            }
          }
        }).send();
  }

  /**
   * Null settings hide the WAV block; otherwise its title and state come from the settings, with
   * the state set without triggering a request.
   */
  private void updateWavToggle(@Nullable WavSettings updatedConfiguration) {
    if (updatedConfiguration != null) {
      wavToggleContainer.setVisibility(View.VISIBLE);
      wavToggleDescription.setText(updatedConfiguration.getWavTitle());
      setWavToggleChecked(updatedConfiguration.isWav());
    } else {
      wavToggleContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Same listener detach and reattach as the WAV switch, so reverts and loading send no
   * mailing-list request.
   */
  private void setSubscribeEmailChecked(boolean state) {
    subscribeEmailToggle.setOnCheckedChangeListener(null);
    subscribeEmailToggle.setChecked(state);
    subscribeEmailToggle.setOnCheckedChangeListener(this);
  }

  /**
   * Shows progress and resolves the city; once that completes, the account is fetched whether or
   * not the lookup succeeded.
   */
  @Override
  public void onApiClientConnected2(Bundle bundle) {
    super.onApiClientConnected2(bundle);
    logger.debug("onConnected()");
    progressLayout.setVisibility(View.VISIBLE);
    requestLocationCity(
        new ApiClientCallback() {
          @Override
          public void onResult(boolean isSuccess) {
            handleRequestFailure(new RequestFailureInvestigation(this.getClass(),
                "onApiClientConnected"));
          }
        },
        new RequestFailureInvestigation(ProfileActivity.class, "onApiClientConnected"));
  }

  /**
   * A resolvable failure starts resolution with request code 9000; otherwise progress is hidden
   * and the error code logged. In both cases the city lookup and account fetch still follow.
   */
  @Override
  public void onApiClientConnectionFailed2(ConnectionResult connectionResult) {
    super.onApiClientConnectionFailed2(connectionResult);
    logger.debug("onConnectionFailed()");
    progressLayout.setVisibility(View.VISIBLE);
    if (connectionResult.hasResolution()) {
      try {
        connectionResult.startResolutionForResult(this, 9000);
      } catch (IntentSender.SendIntentException e) {
        logger.error("connection failed: " + e);
      }
    } else {
      hideProgress();
      logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
    }
    requestLocationCity(
        new ApiClientCallback() {
          @Override
          public void onResult(boolean isSuccess) {
            handleRequestFailure(new RequestFailureInvestigation(this.getClass(),
                "onApiClientConnectionFailed"));
          }
        },new RequestFailureInvestigation(ProfileActivity.class, "onApiClientConnectionFailed"));
  }
}
